/*
 * Checks that starting the application initialises the SDK. It stores the app id, advertising id
 * and version, installs CrashReporter as the default handler, and posts the install registration
 * once. Later tests restart the SDK by clearing it and calling init again. The
 * REGISTERED_INSTALLATION flag decides whether init posts the install: it stays off after a
 * failure and is set after a 200. Another test checks that an empty app id throws before anything
 * is built.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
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
public class SdkInitTest {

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
    // The app start's own install registration ends first, so it does not mix with the test's.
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
  public void appStartInitialisesSdkAndRegistersInstallOnce() throws Exception {
    StubAdServer.Recorded install = server.await("POST", "/app/inst/scanner-core-app", 5000);
    // TestScannerApplication puts "test-device-id" into ANDROID_ID, which is the value sent when
    // no advertising_id setting exists.
    assertEquals("test-device-id", install.param("deviceid"));
    JSONObject body = new JSONObject(install.body());
    assertEquals("4.1.0", body.getString("sdkVersion"));
    assertEquals("2.0.7", body.getString("appVersion"));

    assertEquals("scanner-core-app", config.getString(ConfigStore.StringKey.APP_ID));
    assertEquals("test-device-id", config.getString(ConfigStore.StringKey.ADVERTISING_ID));
    assertEquals("2.0.7", config.getString(ConfigStore.StringKey.APP_VERSION));
    assertNotNull(Sdk.getRecommendations());
    assertNotNull(Sdk.getUserProfile());
    // The check is by class-name prefix, so it also accepts a nested or anonymous class of
    // CrashReporter.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("app.ads.CrashReporter"));
    // The pause gives any second registration time to arrive, so the count of one is meaningful.
    Thread.sleep(300);
    assertEquals(1, server.find("POST", "/app/inst/").size());
  }

  @Test
  public void installIsRetriedOnNextInitUntilA200() throws Exception {
    // Clearing the flag makes the next init post the install again.
    config.setFlag(ConfigStore.FlagKey.REGISTERED_INSTALLATION, false);
    server.clearRequests();
    server.override("/app/inst/", 500, null);
    restart();
    // After the 500 the flag stays off, which is why the next restart posts again.
    SdkTestSupport.waitFor("install refused", 5000, () -> logged("status code: 500"));
    server.clearOverrides();

    restart();
    SdkTestSupport.waitFor("install registered", 5000,
        () -> config.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_INSTALLATION));
    // This third restart finds the flag set and posts nothing, so the total is two: the refused
    // post and the accepted one.
    restart();
    Thread.sleep(300);
    assertEquals(2, server.find("POST", "/app/inst/scanner-core-app").size());
  }

  @Test
  public void advertisingIdFallbackPrefersTheAdvertisingIdSetting() throws Exception {
    // With both settings present, the advertising_id value wins over ANDROID_ID, both in the
    // request and in the stored config.
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", "fire-ad-id");
    config.setFlag(ConfigStore.FlagKey.REGISTERED_INSTALLATION, false);
    server.clearRequests();
    restart();

    StubAdServer.Recorded install = server.await("POST", "/app/inst/", 5000);
    assertEquals("fire-ad-id", install.param("deviceid"));
    assertEquals("fire-ad-id", config.getString(ConfigStore.StringKey.ADVERTISING_ID));
  }

  @Test
  public void emptyAppIdIsRejectedAndNothingInitialised() throws Exception {
    SdkTestSupport.resetSdk();
    // The graph and the facade stay empty, showing the app id is checked before anything is built.
    assertThrows(IllegalArgumentException.class, () -> Sdk.init(app, ""));
    assertNull(SdkGraph.Holder.get());
    assertNull(Sdk.getRecommendations());
  }

  /** A new process start: the SDK forgotten, then initialised as the app does. */
  private void restart() throws Exception {
    SdkTestSupport.resetSdk();
    Sdk.init(app, "scanner-core-app");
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
