/*
 * Drives the ad controller's load and show through the SDK entry point against a stub ad server
 * started once for the class, with AdEvents recording callbacks as strings such as
 * "loaded:placement". Each test either uses the server's default answer for a placement or
 * overrides one request path with a status and a body. tearDown removes the overrides and resets
 * the SDK, so no loaded ad or override leaks into the next test. Several tests wait a moment at
 * the end to prove that no extra callback arrives.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvozo.android.AdEvents;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;

/** load(placement) as an app calls it, against the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {

  private static StubAdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void tearDown() throws Exception {
    server.clearOverrides();
    SdkTestSupport.resetSdk();
  }

  @Test
  public void loadReportsLoadedOnceVastChainMediaAndImagesAreFetched() throws Exception {
    AdEvents events = AdEvents.register();
    // Requests from earlier tests are dropped so the counts below cover this load only.
    server.clearRequests();

    Sdk.getRecommendations().getAdController().load("interstitial");

    events.await("loaded:interstitial");
    StubAdServer.Recorded request = server.find("GET", "/ad/req").get(0);
    assertEquals("interstitial", request.param("placement"));
    assertEquals("scanner-core-app", request.param("app"));
    // Each count is exact, so a repeated or skipped fetch in the wrapper-to-inline chain or among
    // the media and images fails the test.
    assertEquals(1, server.find("GET", "/vast/wrapper").size());
    assertEquals(1, server.find("GET", "/vast/inline").size());
    assertEquals(2, server.find("GET", "/media/video.mp4").size());
    assertEquals(1, server.find("GET", "/img/background.png").size());
    assertEquals(2, server.find("GET", "/img/screenshot.png").size());
    settle();
    // A single event means no second loaded callback and no error came after the first.
    assertEquals(1, events.events.size());
  }

  @Test
  public void serverErrorBodyReportsItsCodeAndMessage() {
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().load("error_server");
    assertEquals("error:error_server:INTERNAL_SERVER_ERROR:Internal server error", events.await("error:"));
  }

  @Test
  public void clientErrorStatusReportsNetworkError() {
    // A 404 with no body is reported as a network error, not with a server error code.
    server.override("/ad/req?app=scanner-core-app&placement=gone", 404, null);
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().load("gone");
    assertTrue(events.await("error:").startsWith("error:gone:NETWORK_ERROR:"));
  }

  @Test
  public void missingVastDocumentReportsAnErrorAndNoLoad() throws Exception {
    server.override("/ad/req?app=scanner-core-app&placement=novast", 200,
        "{\"type\":\"video\",\"placement\":\"novast\",\"ads\":[{\"id\":\"x2\",\"type\":\"appstore\","
            + "\"bundle\":\"com.example.y\",\"markupUrl\":\"{base}/vast/missing\"}]}");
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().load("novast");
    assertTrue(events.await("error:").startsWith("error:novast:INTERNAL_SERVER_ERROR:"));
    settle();
    // The failed VAST fetch must stop the load, so no loaded event may follow the error.
    assertNull(events.find("loaded:"));
  }

  @Test
  public void noAdsReportsNoAds() throws Exception {
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().load("noads");
    assertTrue(events.await("error:").startsWith("error:noads:NO_ADS:"));
    settle();
    assertNull(events.find("loaded:"));
  }

  @Test
  public void showBeforeLoadReportsNoAds() {
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().show("video");
    assertTrue(events.await("error:").startsWith("error:video:NO_ADS:"));
    // Showing with nothing loaded must not start any activity.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void validUntilAheadReportsExpiredWhenItsTimerFires() throws Exception {
    long validUntil = System.currentTimeMillis() + 6000;
    // validUntil is sent in this day, month, time, zone and year pattern, with a fixed UK locale
    // so the day and month names do not depend on the machine's locale.
    String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.UK).format(new Date(validUntil));
    server.override("/ad/req?app=scanner-core-app&placement=expiring", 200,
        "{\"type\":\"video\",\"placement\":\"expiring\",\"validUntil\":\"" + date + "\",\"ads\":[{\"id\":\"x1\","
            + "\"type\":\"appstore\",\"bundle\":\"com.example.x\",\"markupUrl\":\"{base}/vast/inline\","
            + "\"clickUrl\":\"{base}/click/com.example.x\"}]}");
    AdEvents events = AdEvents.register();
    Sdk.getRecommendations().getAdController().load("expiring");
    events.await("loaded:expiring");
    assertNull(events.find("expired:"));

    // The sleep passes validUntil in real time plus 50 ms, then the looper clock is advanced 7 s
    // so a timer posted for the 6 s window is due. Example: if 500 ms went by since validUntil was
    // computed, the sleep is 5550 ms.
    Thread.sleep(Math.max(0, validUntil - System.currentTimeMillis() + 50));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    assertNotNull(events.await("expired:expiring"));
    settle();
    // Exactly the loaded and the expired event, nothing more.
    assertEquals(2, events.events.size());
  }

  /** Lets late callbacks arrive. */
  private static void settle() throws InterruptedException {
    // Real time for background threads to finish, then every task already due on the main looper
    // is run.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
