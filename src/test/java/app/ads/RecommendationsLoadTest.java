/*
 * Drives the recommendations controller against a stub ad server, started once per class, and
 * checks what the listener hears. After each test the server's overrides and recorded requests are
 * cleared and the SDK is reset, so every test starts with a fresh SDK and counts requests from
 * zero. The cases cover a normal load with its request parameter and preview downloads, a list
 * shorter than eight, a Turkish default locale, an empty list, and showing a center that was never
 * loaded.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;

import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StubAdServer;

/** Loading recommendations as an app does: the request, the preview prefetch, and NO_ADS. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsLoadTest {

    /**
     * Shared by all tests; per-test state on it is cleared in tearDown rather than by restarting
     * it.
     */
    private static StubAdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // A leftover override or recorded request would change the responses or request counts
        // seen by the next test.
        server.clearOverrides();
        server.clearRequests();
        SdkTestSupport.resetSdk();
    }

    @Test
    public void loadFetchesPlacementAndReportsLoadedAfterPreviewsArePrefetched() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        controller.registerListener(listener);

        // The second argument travels to the server as the videoId query parameter, which the
        // recorded request is checked for below.
        controller.load("recommendations", "pv-0");
        // waitFor polls for up to 10 s; once onLoaded has come, the request counts read next are
        // final.
        SdkTestSupport.waitFor("onLoaded", 10000, () -> !listener.loaded.isEmpty());

        // get(0) takes the first recorded GET to the placement path, which ends with the placement
        // id.
        StubAdServer.Recorded request = server.find("GET", "/ct/rec/scanner-core-app/recommendations").get(0);
        assertEquals("pv-0", request.param("videoId"));
        // All eight previews were fetched before onLoaded came, and it came once.
        assertEquals(8, server.find("GET", "/media/video.mp4").size());
        // The string form of the list checks both that onLoaded came once and for which placement.
        assertEquals("[recommendations]", listener.loaded.toString());
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void placementWithFewerThanEightItemsReportsLoaded() {
        // Builds five video items by hand, each with its own p query value on the preview URL, so
        // five distinct previews are fetched.
        StringBuilder videos = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            videos.append(i > 1 ? "," : "").append("{\"type\":\"recommendation\",\"videoId\":").append(i)
                    .append(",\"previewUrl\":\"{base}/media/video.mp4?p=").append(i).append("\"}");
        }
        server.override("/ct/rec/scanner-core-app/short", 200,
                "{\"type\":\"recommendation\",\"placement\":\"short\",\"recommendations\":[" + videos + "]}");
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        controller.registerListener(listener);

        controller.load("short");
        SdkTestSupport.waitFor("onLoaded", 10000, () -> !listener.loaded.isEmpty());

        // Five items mean five preview fetches, and onLoaded still arrives though the list is
        // shorter than the default eight.
        assertEquals(5, server.find("GET", "/media/video.mp4").size());
        assertEquals("[short]", listener.loaded.toString());
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void turkishDeviceLocaleStillReadsTheItemsAsVideos() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
            RecordingRecommendationListener listener = new RecordingRecommendationListener();
            controller.registerListener(listener);

            controller.load("recommendations");
            SdkTestSupport.waitFor("onLoaded", 10000, () -> !listener.loaded.isEmpty());

            // Only videos have previews to prefetch.
            assertEquals(8, server.find("GET", "/media/video.mp4").size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void emptyRecommendationListIsReportedAsNoAds() {
        // An empty array with a 200 status is a successful response that must still end as NO_ADS
        // rather than onLoaded.
        server.override("/ct/rec/scanner-core-app/recommendations", 200,
                "{\"type\":\"recommendation\",\"placement\":\"recommendations\",\"recommendations\":[]}");
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        controller.registerListener(listener);

        controller.load("recommendations");
        SdkTestSupport.waitFor("onError", 10000, () -> !listener.errors.isEmpty());

        // errors is keyed by placement id, so this reads the error for exactly this placement.
        ColorTvError error = listener.errors.get("recommendations");
        assertNotNull(error);
        assertEquals(ColorTvError.ErrorCode.NO_ADS, error.getErrorCode());
        assertTrue(listener.loaded.isEmpty());
    }

    @Test
    public void showingAnUnloadedPlacementReportsNoAdsAndOpensNothing() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        controller.registerListener(listener);

        // Nothing was loaded first, so the center must not open; the error arrives asynchronously
        // and is awaited for up to 5 s.
        controller.showRecommendationCenter("recommendations");
        SdkTestSupport.waitFor("onError", 5000, () -> !listener.errors.isEmpty());

        assertEquals(ColorTvError.ErrorCode.NO_ADS, listener.errors.get("recommendations").getErrorCode());
        // Robolectric records started activities; a null here means no activity intent was sent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
