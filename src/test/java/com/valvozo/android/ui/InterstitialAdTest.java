/*
 * Robolectric tests for the "interstitial" placement. After its video plays to the end, an
 * app-details screen shows the title, rating, reviews, price, description, icon and a screenshot
 * pager; its install button tracks the click and opens a store link or a web fallback. showDetails
 * drives the video with AdScreenDriver, waits for the title view, and clears recorded requests, so
 * each test sees only the traffic from its own clicks. nextStartedActivity polls Robolectric's
 * record of started activities for up to 10 s and returns the first intent it finds.
 */
package com.valvozo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.AdEvents;
import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.ui.views.InterstitialViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.StubAdServer;

/** show(placement) of an interstitial: its video, then the app details with install and close. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

  private static StubAdServer server;
  private AdEvents events;
  private ActivityController<AdActivity> controller;
  private AdActivity activity;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void tearDown() throws Exception {
    SdkTestSupport.resetSdk();
  }

  /** Shows the interstitial and plays its video to the end, which brings up the app details. */
  private void showDetails() {
    events = AdEvents.register();
    controller = AdScreenDriver.show(events, "interstitial");
    activity = controller.get();
    AdScreenDriver.finishVideo(AdScreenDriver.startVideo(activity));
    // The details appear only after the video completes, so the title view is polled for rather
    // than read at once.
    SdkTestSupport.waitFor("app details", 5000, () -> activity.findViewById(R.id.ctv_tvAppTitle) != null);
    server.clearRequests();
  }

  @Test
  public void showsAppDetailsAndScreenshotsAndCloseReportsClosed() {
    showDetails();

    assertEquals("Puzzle Garden", text(R.id.ctv_tvAppTitle));
    assertEquals("11112", text(R.id.ctv_tvAppStars));
    assertEquals("1234 Ratings", text(R.id.ctv_tvAppReviews));
    assertEquals("Free", text(R.id.ctv_tvAppPrice));
    assertEquals("Match tiles, grow a garden.", text(R.id.ctv_tvAppDescription));
    ImageView icon = activity.findViewById(R.id.ctv_ivAppIcon);
    SdkTestSupport.waitFor("icon", 5000, () -> icon.getDrawable() != null);
    InterstitialViewPager pager = activity.findViewById(R.id.ctv_vpScreenshots);
    assertEquals(200, pager.getAdapter().getCount());
    // The current page is found by a tag equal to its item position; the assertion on the next
    // line fails if no page carries that tag.
    View page = pager.findViewWithTag(pager.getCurrentItem());
    assertNotNull(page);
    ImageView screenshot = page.findViewById(R.id.ctv_ivScreenshot);
    SdkTestSupport.waitFor("screenshot", 5000, () -> screenshot.getDrawable() != null);

    activity.findViewById(R.id.ctv_ivCloseButton).performClick();
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    assertEquals("closed:interstitial:true", events.await("closed:"));
  }

  @Test
  public void installTracksTheClickAndOpensTheResolvedMarketUrl() throws Exception {
    showDetails();

    activity.findViewById(R.id.ctv_btnInstallNow).performClick();

    // The install click must report to the click tracker with body "{}". It must then follow the
    // local server's /click/{bundle} redirect to the hop route, whose redirect target is the
    // market URL the started intent carries.
    assertEquals("{}", server.await("POST", "/track/click/i1", 5000).body());
    assertNotNull(server.await("GET", "/click/com.example.puzzle/hop", 5000));
    Intent started = nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://details?id=com.example.puzzle", started.getDataString());
  }

  @Test
  public void installOpensClickFallbackWhenNothingHandlesTheMarketUrl() {
    showDetails();
    Application app = RuntimeEnvironment.getApplication();
    // With checkActivities on, Robolectric refuses to start an intent that nothing resolves, so
    // the market URL cannot be opened. The browser entry is registered only for the fallback web
    // URL.
    shadowOf(app).checkActivities(true);
    // The local server answers any GET under /web/ with a small HTML page.
    String fallback = server.getBaseUrl() + "/web/com.example.puzzle";
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "com.example.browser";
    browser.activityInfo.name = "Browser";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)), browser);

    activity.findViewById(R.id.ctv_btnInstallNow).performClick();

    assertEquals(fallback, nextStartedActivity().getDataString());
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static Intent nextStartedActivity() {
    Application app = RuntimeEnvironment.getApplication();
    Intent[] found = new Intent[1];
    // The array lets the lambda keep the intent from the call that returned it, since each
    // getNextStartedActivity call consumes one.
    SdkTestSupport.waitFor("started activity", 10000, () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
    return found[0];
  }
}
