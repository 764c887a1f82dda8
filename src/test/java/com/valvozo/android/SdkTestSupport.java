package com.valvozo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

/**
 * Test support: the stub ad server with the sample responses, the server setting pointed at it,
 * waiting while the main looper runs, and a fresh SDK for each test.
 */
public final class SdkTestSupport {

  private static StubAdServer server;

  private SdkTestSupport() {
  }

  /** Starts the stub server once per JVM and points the SDK at it. Call from @BeforeClass. */
  public static synchronized StubAdServer startServer() throws Exception {
    if (Boolean.getBoolean("sdk.test.log")) {
      org.robolectric.shadows.ShadowLog.stream = System.out;
    }
    if (server == null) {
      server = StubAdServer.start(new File("stubs/ad-server/sample"));
      System.setProperty("com.valvozo.android.serverUrl", server.getBaseUrl());
    }
    return server;
  }

  /** Runs the main looper until the condition holds; fails after the timeout. */
  public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * Forgets the process-wide SDK and graph, so the application that Robolectric creates for the
   * next test initialises the SDK again. Call from @After.
   */
  public static void resetSdk() throws Exception {
    clear(Sdk.class, "instance");
    clear(Sdk.class, "appContext");
    clear(SdkGraph.Holder.class, "instance");
  }

  private static void clear(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }
}
