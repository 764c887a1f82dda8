/*
 * Shows the reward placement through AdScreenDriver, clicks the started video and checks that
 * closing the ad screen triggers a single poll of the reward endpoint. The currency from that poll
 * reaches the registered listener, and the closed callback is awaited after it.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valvozo.android.AdEvents;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.AdScreenDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.StubAdServer;

/** A clicked ad with a pollingUrl: once it closes, the reward is polled and reported. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyEarnedTest {

  private static StubAdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Test
  public void closingAClickedRewardAdReportsTheServersCurrency() throws Exception {
    AdEvents events = AdEvents.register();
    // The same recorder takes the currency callbacks, so they show up in its event list as
    // "currency:..." strings.
    Sdk.getRecommendations().getAdController().addOnCurrencyEarnedListener(events);
    ActivityController<AdActivity> controller = AdScreenDriver.show(events, "reward");

    AdScreenDriver.startVideo(controller.get()).performClick();
    Application app = RuntimeEnvironment.getApplication();
    // The click counts as done only once a store activity has been started, and by then the click
    // tracking request must have reached the server.
    SdkTestSupport.waitFor("store opened", 10000, () -> shadowOf(app).getNextStartedActivity() != null);
    assertFalse(server.find("POST", "/track/click/r1").isEmpty());
    // Taking the activity through pause, stop and destroy closes the ad, and closing is what
    // starts the poll.
    controller.pause().stop().destroy();

    assertEquals("currency:reward:10:coins", events.await("currency:"));
    assertEquals(1, server.find("GET", "/poll/reward").size());
    assertEquals("closed:reward:true", events.await("closed:"));
  }
}
