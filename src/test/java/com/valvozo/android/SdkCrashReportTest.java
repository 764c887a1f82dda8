/*
 * Checks that an uncaught exception is written to crash storage before the previously installed
 * handler runs. The test then checks that the crash is posted to the error endpoint with its
 * message, SDK version and timestamp, that it stays stored while the server answers 500, and that
 * it is sent again and removed after the next start succeeds. Between the starts, newProcess
 * clears the SDK and CrashReporter's static handler fields, so each init installs the handler
 * again.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;
import app.ads.CrashReporter;
import app.ads.CrashStorage;

@RunWith(RobolectricTestRunner.class)
public class SdkCrashReportTest {

  private static StubAdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Test
  public void uncaughtExceptionIsStoredAndSentAtNextStart() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    CrashStorage storage = new CrashStorage(app);
    // A 500 answer makes the send fail, so the crash must stay in storage for the second start.
    server.override("/app/err/", 500, null);
    // The platform's handler ends the process: the crash must be stored by then.
    int[] storedWhenEnded = {-1};
    newProcess();
    // This is set before init so CrashReporter saves it as its previous handler. When it is
    // reached, it records how many crashes were already stored.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> storedWhenEnded[0] = storage.readCrashes().length());
    Sdk.init(app, "scanner-core-app");
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("boom-123");
    });
    thread.start();
    thread.join();
    assertEquals(1, storedWhenEnded[0]);

    JSONObject sent = new JSONObject(server.await("POST", "/app/err/scanner-core-app", 5000).body());
    assertTrue(sent.getString("error").contains("boom-123"));
    assertEquals("4.1.0", sent.getString("version"));
    assertTrue(sent.getLong("timestamp") > 0);
    // This gives the failed send time to finish before storage is read, so the check sees the
    // state left by the 500 answer.
    Thread.sleep(300);
    JSONArray stored = storage.readCrashes();
    assertEquals(1, stored.length());
    assertTrue(stored.getJSONObject(0).getString("error").contains("boom-123"));

    // With the override gone the server answers normally, so the next start's resend succeeds and
    // the stored crash is dropped.
    server.clearOverrides();
    server.clearRequests();
    newProcess();
    Sdk.init(app, "scanner-core-app");
    assertTrue(server.await("POST", "/app/err/scanner-core-app", 5000).body().contains("boom-123"));
    SdkTestSupport.waitFor("crash dropped", 5000, () -> storage.readCrashes().length() == 0);
  }

  /** Forgets the SDK and its process-wide crash handler, as a new process start would. */
  private static void newProcess() throws Exception {
    // The handler fields are static, so they survive across inits and must be cleared by
    // reflection.
    Field installed = CrashReporter.class.getDeclaredField("installedHandler");
    Field previous = CrashReporter.class.getDeclaredField("previousHandler");
    installed.setAccessible(true);
    previous.setAccessible(true);
    // This puts back the handler that was the default before CrashReporter was installed.
    // Otherwise the old CrashReporter would stay as the default and the next init would wrap it.
    Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(null));
    installed.set(null, null);
    previous.set(null, null);
    SdkTestSupport.resetSdk();
  }
}
