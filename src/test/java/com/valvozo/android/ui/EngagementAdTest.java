/*
 * Robolectric tests for the engagement placements, which after their video show a full-screen
 * image with an action button, a close timer and a subscribe form. showEngagement plays the video
 * to the end through AdScreenDriver, waits for the image to get a drawable, and clears recorded
 * requests, so later server checks see only what the test's own clicks cause. openFormAndEnter
 * opens the form through the action button and fills one field; the email and phone tests then
 * submit and compare the JSON bodies that the local server recorded. Main-looper time is advanced
 * to run out the close timer, and SDK switches such as the session or audio recording are set
 * before showing.
 */
package com.valvozo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvozo.android.AdEvents;
import com.valvozo.android.R;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import adserver.StubAdServer;

/** show(placement) of an engagement ad: after its video, the full-screen image, its button, close timer and form. */
@RunWith(RobolectricTestRunner.class)
public class EngagementAdTest {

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

  /** Shows the ad and plays its video to the end, which brings up the full-screen engagement part. */
  private void showEngagement(String placement) {
    // Registers before showing so the closed event sent at the end can be awaited.
    events = AdEvents.register();
    controller = AdScreenDriver.show(events, placement);
    activity = controller.get();
    AdScreenDriver.finishVideo(AdScreenDriver.startVideo(activity));
    // Both the view and its drawable are checked, because the image view can exist before the
    // image has loaded.
    SdkTestSupport.waitFor("full-screen image", 5000, () -> activity.findViewById(R.id.ctv_ivFullscreen) != null
        && ((ImageView) activity.findViewById(R.id.ctv_ivFullscreen)).getDrawable() != null);
    server.clearRequests();
  }

  /** Opens the form through the action button and enters the text. */
  private void openFormAndEnter(int field, String text) {
    activity.findViewById(R.id.ctv_layoutActionButton).performClick();
    // The form layout is polled for before the field is looked up, since it only appears after the
    // click.
    SdkTestSupport.waitFor("form", 5000, () -> activity.findViewById(R.id.ctv_layoutForm) != null);
    ((EditText) activity.findViewById(field)).setText(text);
  }

  @Test
  public void showsImageAndActionButtonAndClosesOnceTheCloseTimerRanOut() {
    showEngagement("engagement");

    Button button = activity.findViewById(R.id.ctv_layoutActionButton);
    assertEquals(View.VISIBLE, button.getVisibility());
    assertEquals("Subscribe", button.getText().toString());
    View closeTimer = activity.findViewById(R.id.ctv_layoutCloseTimer);
    // A click while the timer is still running must leave the activity open.
    closeTimer.performClick();
    assertFalse(activity.isFinishing());

    // Advancing the main looper by 4 s runs out the close timer, after which the same click
    // finishes the activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    closeTimer.performClick();
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    assertEquals("closed:engagement:true", events.await("closed:"));
  }

  @Test
  public void recreatedScreenKeepsTheCloseTimer() {
    // The host app's session keeps the ad while its screen is recreated.
    Sdk.startSession();
    // The session started on the line above keeps the ad through controller.recreate. The rebuilt
    // screen must still enforce the timer rather than close on the first click.
    showEngagement("engagement");

    controller.recreate();
    // recreate builds a new activity instance, so the field is refreshed before any view lookups.
    activity = controller.get();
    SdkTestSupport.waitFor("full-screen image", 5000, () -> activity.findViewById(R.id.ctv_ivFullscreen) != null
        && ((ImageView) activity.findViewById(R.id.ctv_ivFullscreen)).getDrawable() != null);
    View closeTimer = activity.findViewById(R.id.ctv_layoutCloseTimer);
    closeTimer.performClick();
    assertFalse(activity.isFinishing());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    closeTimer.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void validEmailIsPostedToTheClickUrlAndThankYouShows() throws Exception {
    showEngagement("engagement");
    openFormAndEnter(R.id.ctv_etEmail, "reader@example.com");

    activity.findViewById(R.id.ctv_btnFindOutMore).performClick();

    assertEquals("{\"email\":\"reader@example.com\"}", server.await("POST", "/subscribe/e1", 5000).body());
    // The click tracker gets the same JSON body as the subscribe endpoint.
    assertEquals("{\"email\":\"reader@example.com\"}", server.await("POST", "/track/click/e1", 5000).body());
    SdkTestSupport.waitFor("thank-you panel", 5000,
        () -> activity.findViewById(R.id.ctv_layoutThankYou).getVisibility() == View.VISIBLE);
  }

  @Test
  public void invalidEmailShowsTheErrorToastAndSendsNothing() throws Exception {
    showEngagement("engagement");
    openFormAndEnter(R.id.ctv_etEmail, "reader@");

    activity.findViewById(R.id.ctv_btnFindOutMore).performClick();

    // Robolectric records shown toasts, so the latest toast text is compared with the SDK's
    // invalid-address string.
    assertEquals(activity.getString(R.string.color_tv_invalid_email_address), ShadowToast.getTextOfLatestToast());
    // await cannot prove that something is absent, so the code sleeps 300 ms and then checks that
    // no subscribe POST was recorded at all.
    Thread.sleep(300);
    assertTrue(server.find("POST", "/subscribe/").isEmpty());
  }

  @Test
  public void phoneAdAsksForAPhoneNumberAndOffersVoiceInput() throws Exception {
    // A recognition service is registered before showing, because the voice button is expected
    // only when one resolves.
    addRecognitionService();
    showEngagement("engagement_phone");
    openFormAndEnter(R.id.ctv_etPhoneNumber, "+1 555 0100");

    assertEquals(View.GONE, activity.findViewById(R.id.ctv_etEmail).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ctv_btnRecognizeSpeech).getVisibility());
    activity.findViewById(R.id.ctv_btnFindOutMore).performClick();
    // The number entered as "+1 555 0100" must be posted with its spaces removed, as "+15550100".
    assertEquals("{\"phone\":\"+15550100\"}", server.await("POST", "/subscribe/e2", 5000).body());
  }

  @Test
  public void voiceButtonIsHiddenWhenRecordAudioIsDisabled() {
    addRecognitionService();
    // With record audio turned off, the voice button must stay hidden even though a recogniser is
    // registered.
    Sdk.setRecordAudioEnabled(false);
    showEngagement("engagement_phone");
    // Empty text is enough here; the form only has to be open.
    openFormAndEnter(R.id.ctv_etPhoneNumber, "");

    assertEquals(View.GONE, activity.findViewById(R.id.ctv_btnRecognizeSpeech).getVisibility());
  }

  /** A speech recogniser on the device, so voice input can be offered. */
  private static void addRecognitionService() {
    // Adds a ResolveInfo to Robolectric's package manager for the RecognitionService interface
    // intent, so a query for that intent finds one service.
    ResolveInfo info = new ResolveInfo();
    info.serviceInfo = new ServiceInfo();
    info.serviceInfo.packageName = "com.example.speech";
    info.serviceInfo.name = "com.example.speech.Recognizer";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
  }
}
