/*
 * Calls HttpRequester directly against the stub ad server, covering the synchronous sendRequest,
 * the callback-based fetch and downloadBitmap. sendRequest returns an HttpResponse or throws,
 * while fetch reports a final URL or a failure reason to a ResultCallback that the tests turn into
 * strings in results. A fresh requester is built for each test, and the SDK is reset afterwards.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.valvozo.android.SdkTestSupport;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;

/** The SDK's HTTP client against the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

  private static StubAdServer server;
  private HttpRequester requester;
  /**
   * Fetch callbacks may run on a thread other than the test's, which polls this list through
   * waitFor, hence a thread-safe list.
   */
  private final List<String> results = new CopyOnWriteArrayList<>();

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @Before
  public void setUp() {
    requester = new HttpRequester(ThreadDispatcher.create(RuntimeEnvironment.getApplication()));
  }

  @After
  public void tearDown() throws Exception {
    server.clearOverrides();
    SdkTestSupport.resetSdk();
  }

  @Test
  public void getAndPostReachTheServerWithTheirBodyAndHeaders() throws Exception {
    // For GET the second argument is a JSON object of headers: its CTV-SessionId entry must arrive
    // at the server as a request header.
    HttpResponse get = requester.sendRequest(server.getBaseUrl() + "/poll/reward",
        "{\"CTV-SessionId\":\"sid-get\"}", HttpRequester.HttpMethod.GET);
    assertTrue(get.isSuccess());
    assertEquals(10, get.getJson().getInt("currencyAmount"));
    assertEquals("sid-get", server.find("GET", "/poll/reward").get(0).header("CTV-SessionId"));

    // For POST the same argument is sent unchanged as the body, with a JSON content type.
    HttpResponse post = requester.sendRequest(server.getBaseUrl() + "/track/post-test",
        "{\"sessionId\":\"s1\"}", HttpRequester.HttpMethod.POST);
    assertEquals(200, post.getResponseCode());
    StubAdServer.Recorded sent = server.find("POST", "/track/post-test").get(0);
    assertEquals("{\"sessionId\":\"s1\"}", sent.body());
    assertTrue(sent.header("Content-Type").startsWith("application/json"));
  }

  @Test
  public void errorAnswerKeepsStatusAndErrorBody() throws Exception {
    server.override("/track/denied", 403, "{\"errorCode\":\"FORBIDDEN\"}");
    HttpResponse response = requester.sendRequest(server.getBaseUrl() + "/track/denied", null,
        HttpRequester.HttpMethod.GET);
    assertEquals(403, response.getResponseCode());
    assertFalse(response.isSuccess());
    assertTrue(response.isClientError());
    // An error status still leaves the JSON body of the answer readable.
    assertEquals("FORBIDDEN", response.getJson().getString("errorCode"));
  }

  @Test
  public void fetchFollowsClickRedirectsToMarketSendingTheSession() throws Exception {
    // The stub answers this path with redirects: two requests reach it, each carrying the session
    // id as CTV-SessionId, and the market URL at the end is reported, not requested.
    requester.fetch(server.getBaseUrl() + "/click/com.example.game", callback(), "sid-9");
    SdkTestSupport.waitFor("fetch result", 5000, () -> !results.isEmpty());
    assertEquals("ok:market://details?id=com.example.game", results.get(0));
    List<StubAdServer.Recorded> hops = server.find("GET", "/click/com.example.game");
    assertEquals(2, hops.size());
    for (StubAdServer.Recorded hop : hops) {
      assertEquals("sid-9", hop.header("CTV-SessionId"));
    }
  }

  @Test
  public void downloadBitmapDecodesServedPngAndGivesNullForMissingOne() {
    Bitmap icon = requester.downloadBitmap(server.getBaseUrl() + "/img/icon.png");
    assertNotNull(icon);
    assertEquals(64, icon.getWidth());
    assertEquals(64, icon.getHeight());
    // A path the server does not serve yields null, not an exception.
    assertNull(requester.downloadBitmap(server.getBaseUrl() + "/img/missing.png"));
  }

  @Test
  public void unreachableHostFailsRequestAndFetch() throws Exception {
    int port;
    // Binding port 0 gets a free port from the system, and closing the socket at once leaves
    // nothing listening there.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String url = "http://127.0.0.1:" + port + "/ad/req";
    // The same failure surfaces in two ways: sendRequest throws IOException on the calling thread,
    // while fetch reports it to onFailure.
    assertThrows(IOException.class, () -> requester.sendRequest(url, null, HttpRequester.HttpMethod.GET));
    requester.fetch(url, callback(), null);
    SdkTestSupport.waitFor("fetch result", 5000, () -> !results.isEmpty());
    assertTrue(results.get(0).startsWith("failed:"));
  }

  private HttpRequester.ResultCallback callback() {
    return new HttpRequester.ResultCallback() {
      @Override
      public void onSuccess(String url) {
        results.add("ok:" + url);
      }

      @Override
      public void onFailure(String reason) {
        results.add("failed:" + reason);
      }
    };
  }
}
