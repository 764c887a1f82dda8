/*
 * Tests the session lifecycle against the stub server and the Robolectric main looper. The POST
 * body carries the profile and device details, and pings are sent as PUTs at the server's
 * pingInterval. Only the last endSession of nested starts sends the DELETE. A 404 on a ping starts
 * a new session. Failed POSTs and DELETEs are tried again after 60 seconds. Delays are read from
 * the next task scheduled on the main looper, and time is moved forward with idleFor.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.valvozo.android.api.storage.ColorTvUserProfile;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;
import app.ads.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {

  private static final String SESS = "/app/sess/scanner-core-app";

  private static StubAdServer server;

  private ConfigStore config;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Before
  public void setUp() {
    config = new ConfigStore(RuntimeEnvironment.getApplication());
    // The stub normally has no session response this test needs, so every test starts with session
    // "s-1" and a 5-second pingInterval; the first test checks that this becomes a 5000 ms delay.
    server.override("/app/sess/", 200, "{\"sessionId\":\"s-1\",\"pingInterval\":5}");
  }

  @After
  public void tearDown() throws Exception {
    server.clearOverrides();
    server.clearRequests();
    SdkTestSupport.resetSdk();
  }

  @Test
  public void sessionIsPostedWithProfilePingedAtIntervalAndDeletedAtLastEnd() throws Exception {
    Sdk.getUserProfile().setAge(30);
    Sdk.getUserProfile().setGender(ColorTvUserProfile.Gender.FEMALE);
    Sdk.getUserProfile().setKeywords("news,sport");
    Sdk.startSession();
    // Starting twice opens nested sessions; the two endSession calls below send only one DELETE.
    Sdk.startSession();

    JSONObject body = new JSONObject(server.await("POST", SESS, 5000).body());
    // The first POST creates the session, so it carries no sessionId yet.
    assertFalse(body.has("sessionId"));
    assertEquals("test-device-id", body.getString("identifierForAds"));
    assertEquals("4.1.0", body.getString("sdkVersion"));
    assertEquals("2.0.7", body.getString("appVersion"));
    assertEquals(TimeZone.getDefault().getID(), body.getString("timezone"));
    assertEquals(Locale.getDefault().getDisplayLanguage(), body.getString("language"));
    JSONObject user = body.getJSONObject("user");
    assertEquals(30, user.getInt("age"));
    assertEquals("FEMALE", user.getString("gender"));
    assertEquals("news,sport", user.getString("keywords"));

    // A pingInterval of 5 seconds becomes a delayed task of 5000 ms.
    assertEquals(5000, waitForDelayedTask());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    StubAdServer.Recorded ping = server.await("PUT", SESS, 5000);
    assertEquals("s-1", new JSONObject(ping.body()).getString("sessionId"));
    // After the ping, the next one is scheduled again 5000 ms ahead.
    assertEquals(5000, waitForDelayedTask());

    Sdk.endSession();
    Sdk.endSession();
    StubAdServer.Recorded delete = server.await("DELETE", SESS, 5000);
    assertEquals("s-1", new JSONObject(delete.body()).getString("sessionId"));
    assertEquals(1, server.find("DELETE", SESS).size());
    // Ending the last session cancels the ping task, so no further PUT follows the one already
    // sent.
    SdkTestSupport.waitFor("pings stopped", 5000, () -> nextTaskDelay() <= 0);
    assertEquals(1, server.find("PUT", SESS).size());
  }

  @Test
  public void setUserIdUpdatesTheOpenSession() throws Exception {
    Sdk.startSession();
    SdkTestSupport.waitFor("session stored", 5000,
        () -> "s-1".equals(config.getString(ConfigStore.StringKey.SESSION_ID)));
    // After the session id is stored, setUserId sends a PUT carrying both the session id and the
    // new user id.
    Sdk.setUserId("user-42");

    JSONObject body = new JSONObject(server.await("PUT", SESS, 5000).body());
    assertEquals("user-42", body.getString("thirdPartyUserId"));
    assertEquals("s-1", body.getString("sessionId"));
  }

  @Test
  public void notFoundOnPingStartsANewSession() throws Exception {
    Sdk.startSession();
    waitForDelayedTask();
    // The next ping gets a 404, which makes the SDK post a new session, so the POST count becomes
    // two.
    server.override("/app/sess/", 404, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNotNull(server.await("PUT", SESS, 5000));
    SdkTestSupport.waitFor("new session", 5000, () -> server.find("POST", SESS).size() == 2);
  }

  @Test
  public void failedSessionRequestsAreRepeatedAfterAMinute() throws Exception {
    server.override("/app/sess/", 500, null);
    Sdk.startSession();
    assertNotNull(server.await("POST", SESS, 5000));
    // After a failed request the retry is scheduled 60000 ms ahead, not at the ping interval.
    assertEquals(60000, waitForDelayedTask());
    // This answer has no pingInterval, and the new session id s-2 replaces the old one in the
    // config.
    server.override("/app/sess/", 200, "{\"sessionId\":\"s-2\"}");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    SdkTestSupport.waitFor("session stored", 5000,
        () -> "s-2".equals(config.getString(ConfigStore.StringKey.SESSION_ID)));
    assertEquals(2, server.find("POST", SESS).size());

    // The DELETE fails too and is repeated a minute later, still carrying the stored s-2.
    server.override("/app/sess/", 500, null);
    Sdk.endSession();
    assertNotNull(server.await("DELETE", SESS, 5000));
    assertEquals(60000, waitForDelayedTask());
    server.clearOverrides();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    SdkTestSupport.waitFor("delete repeated", 5000, () -> server.find("DELETE", SESS).size() == 2);
    assertEquals("s-2", new JSONObject(server.find("DELETE", SESS).get(1).body()).getString("sessionId"));
  }

  /** Waits until the main looper holds a delayed task and returns its delay in ms. */
  private static long waitForDelayedTask() {
    SdkTestSupport.waitFor("a delayed task", 5000, () -> nextTaskDelay() > 0);
    return nextTaskDelay();
  }

  /**
   * A zero Duration means no task is scheduled, giving 0. Otherwise the result is the time until
   * the task in milliseconds, so a ping scheduled 5 s ahead gives 5000.
   */
  private static long nextTaskDelay() {
    Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
    return next.isZero() ? 0 : next.toMillis() - SystemClock.uptimeMillis();
  }
}
