package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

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
  public void appStartInitialisesSdkAndRegistersInstallOnce() throws Exception {
    StubAdServer.Recorded install = server.await("POST", "/app/inst/scanner-core-app", 5000);
    assertNotNull(install);
    assertNotNull(Sdk.getRecommendations());
    Thread.sleep(300);
    assertEquals(1, server.find("POST", "/app/inst/").size());
  }
}
