/*
 * Checks that a referrer is reported as a GET to the conversion path with the app and device id.
 * It is reported at init when set before init, and at once when set after. The REGISTERED_REFERRER
 * flag is set only after a 200. Once it is set, later referrers send nothing; after a failure, the
 * next setReferrer tries again.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import adserver.StubAdServer;
import app.ads.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class SdkReferrerTest {

  private static StubAdServer server;

  private Application app;
  private ConfigStore config;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    config = new ConfigStore(app);
    // The app start's registrations are done once its install is.
    SdkTestSupport.waitFor("install registered", 5000,
        () -> config.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_INSTALLATION));
  }

  @After
  public void tearDown() throws Exception {
    server.clearOverrides();
    server.clearRequests();
    SdkTestSupport.resetSdk();
  }

  @Test
  public void referrerSetBeforeInitIsReportedAtInitAndNotAgainAfterA200() throws Exception {
    // Clearing the SDK makes setReferrer run before init, when it can only keep the referrer for
    // later.
    SdkTestSupport.resetSdk();
    Sdk.setReferrer(app, "ref-1");
    // Nothing may be sent before init; the request comes only once init runs.
    assertTrue(server.find("GET", "/ad/cnv/").isEmpty());
    Sdk.init(app, "scanner-core-app");

    StubAdServer.Recorded conversion = server.await("GET", "/ad/cnv/ref-1", 5000);
    assertEquals("scanner-core-app", conversion.param("app"));
    assertEquals("test-device-id", conversion.param("deviceid"));
    SdkTestSupport.waitFor("referrer registered", 5000,
        () -> config.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_REFERRER));
    // The flag is already set, so a different referrer is not sent, and after the pause the count
    // stays at one.
    Sdk.setReferrer(app, "ref-2");
    Thread.sleep(300);
    assertEquals(1, server.find("GET", "/ad/cnv/").size());
  }

  @Test
  public void referrerSetAfterInitIsReportedAndRetriedAfterAFailure() throws Exception {
    // A 500 answer leaves REGISTERED_REFERRER off, so calling setReferrer again sends the request
    // again.
    server.override("/ad/cnv/", 500, null);
    Sdk.setReferrer(app, "ref-1");
    SdkTestSupport.waitFor("referrer refused", 5000, () -> logged("server response code 500"));
    server.clearOverrides();

    Sdk.setReferrer(app, "ref-1");
    SdkTestSupport.waitFor("referrer registered", 5000,
        () -> config.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_REFERRER));
    // Two requests: the refused one and the one that set the flag.
    assertEquals(2, server.find("GET", "/ad/cnv/ref-1").size());
  }

  private static boolean logged(String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ColorTV")) {
      if (item.msg.contains(text)) {
        return true;
      }
    }
    return false;
  }
}
