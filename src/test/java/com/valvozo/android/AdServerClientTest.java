/*
 * Tests the SDK graph's own AdServerClient against the stub server. Each test makes real calls,
 * then reads back the last matching recorded request to check its path, query, body and session
 * header. The server is started once and its recorded requests are never cleared here, so each
 * check reads the most recent matching request.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.StubAdServer;

/** The graph's AdServerClient: each request's path, query and session header at the configured server. */
@RunWith(RobolectricTestRunner.class)
public class AdServerClientTest {

  private static final String APP = "com.example.host";
  private static StubAdServer server;
  private AdServerClient client;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Before
  public void setUp() throws Exception {
    // The graph hands its AdServerClient to the AdActionController it builds.
    Object controller = SdkGraph.Holder.get().getAdActionController();
    // The client is private to the controller, so it is read by reflection; renaming the adApi
    // field breaks this setup.
    Field field = controller.getClass().getDeclaredField("adApi");
    field.setAccessible(true);
    client = (AdServerClient) field.get(controller);
  }

  @After
  public void tearDown() throws Exception {
    SdkTestSupport.resetSdk();
  }

  @Test
  public void adAndRecommendationRequestsCarryTheSession() throws Exception {
    // The arguments map in order to the app, placement, deviceid, type and sessionId query
    // parameters checked below.
    assertEquals(200, client.requestAd(APP, "video", "dev-1", "video", "sid-1").getResponseCode());
    StubAdServer.Recorded ad = last("GET", "/ad/req");
    assertEquals(APP, ad.param("app"));
    assertEquals("video", ad.param("placement"));
    assertEquals("dev-1", ad.param("deviceid"));
    assertEquals("video", ad.param("type"));
    assertEquals("sid-1", ad.param("sessionId"));
    // The session is sent twice, as the sessionId parameter and as the CTV-SessionId header.
    assertEquals("sid-1", ad.header("CTV-SessionId"));

    assertTrue(client.fetchRecommendations(APP, "recommendations", "v9", "sid-1").isSuccess());
    StubAdServer.Recorded rec = last("GET", "/ct/rec/" + APP + "/recommendations");
    // The app and placement go into the path, so the only query parameter left is videoId.
    assertEquals("videoId=v9", rec.query());
    assertEquals("sid-1", rec.header("CTV-SessionId"));
  }

  @Test
  public void withoutSessionNoSessionIsSent() throws Exception {
    // An empty type and a null session are both left out, so the query keeps only app, placement
    // and deviceid, and no session header is sent.
    client.requestAd(APP, "video", "dev-1", "", null);
    StubAdServer.Recorded ad = last("GET", "/ad/req");
    assertEquals("app=" + APP + "&placement=video&deviceid=dev-1", ad.query());
    assertNull(ad.header("CTV-SessionId"));

    // A null videoId and an empty session leave no query at all and no header.
    client.fetchRecommendations(APP, "recommendations", null, "");
    StubAdServer.Recorded rec = last("GET", "/ct/rec/" + APP + "/recommendations");
    assertNull(rec.query());
    assertNull(rec.header("CTV-SessionId"));
  }

  @Test
  public void postRequestsSendTheirBodyToTheirPath() throws Exception {
    JSONObject body = new JSONObject().put("k", "v");
    assertTrue(client.sendError(APP, body).isSuccess());
    assertTrue(client.sendAdInfo(APP, body).isSuccess());
    // The event id "v 9" contains a space, and the recorded path below still shows it as "v 9".
    assertTrue(client.sendEvent(APP, "v 9", body).isSuccess());
    assertEquals("{\"k\":\"v\"}", last("POST", "/app/err/" + APP).body());
    assertEquals("{\"k\":\"v\"}", last("POST", "/ad/info/" + APP).body());
    assertEquals("{\"k\":\"v\"}", last("POST", "/ct/evt/" + APP + "/v 9").body());
  }

  @Test
  public void fetchUrlAddsTheDeviceIdToThePageQuery() throws Exception {
    // The page URL already has a query, so the device id is appended after it: "page=2" becomes
    // "page=2&deviceid=dev-1".
    String page = server.getBaseUrl() + "/more/recommendations-2?page=2";
    assertTrue(client.fetchUrl(page, "dev-1").getJson().has("recommendations"));
    assertEquals("page=2&deviceid=dev-1", last("GET", "/more/recommendations-2").query());
  }

  /**
   * Returns the latest request whose method matches and whose path starts with the prefix, and
   * fails with the method and prefix in the message if there is none.
   */
  private static StubAdServer.Recorded last(String method, String pathPrefix) {
    List<StubAdServer.Recorded> found = server.find(method, pathPrefix);
    assertTrue("no " + method + " " + pathPrefix, !found.isEmpty());
    return found.get(found.size() - 1);
  }
}
