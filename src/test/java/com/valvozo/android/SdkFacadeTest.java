/*
 * Checks the SDK's static facade. After init it returns a bundle whose three controllers have the
 * expected types. Before init, every call logs an error under the ColorTV tag and sends no session
 * request.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adserver.StubAdServer;
import app.ads.AdControllerImpl;
import app.ads.ControllerBundle;
import app.ads.RecommendationsController;
import app.ads.VideoTracker;

@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest {

  private static StubAdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void tearDown() throws Exception {
    SdkTestSupport.resetSdk();
  }

  @Test
  public void getRecommendationsHoldsTheThreeControllers() {
    ControllerBundle bundle = Sdk.getRecommendations();
    assertTrue(bundle.getAdController() instanceof AdControllerImpl);
    assertTrue(bundle.getRecommendationsController() instanceof RecommendationsController);
    assertTrue(bundle.getVideoTrackingController() instanceof VideoTracker);
  }

  @Test
  public void callsBeforeInitLogTheErrorAndDoNothing() throws Exception {
    // The application start has already initialised the SDK, so it is cleared first to reach the
    // state before init.
    SdkTestSupport.resetSdk();
    server.clearRequests();

    assertNull(Sdk.getRecommendations());
    assertNull(Sdk.getUserProfile());
    Sdk.startSession();
    Sdk.setUserId("user-1");
    Sdk.setRecordAudioEnabled(true);
    Sdk.endSession();

    int errors = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ColorTV")) {
      if (item.msg.contains("Sdk not initialized")) {
        errors++;
      }
    }
    // There are six calls above, and each must log the message exactly once.
    assertEquals(6, errors);
    // The pause lets any background request reach the server before the check that none went to
    // the session endpoint.
    Thread.sleep(200);
    assertTrue(server.find(null, "/app/sess/").isEmpty());
  }
}
