/*
 * Loads the sample recommendations, opens the center in the default phone configuration and
 * follows one user path. The grid fragment shows laid-out tiles with title, duration and view
 * count, scrolling to the end sends the last tile's impression, and clicking that tile reports the
 * choice, hands its id to video tracking and finishes the activity. Destroying the activity then
 * yields one center-closed and one closed callback for the placement.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.StubAdServer;

/** The recommendation center on a phone (default configuration). */
@RunWith(RobolectricTestRunner.class)
public class RecommendationCenterPhoneTest {

    private static StubAdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @Test
    public void phoneShowsVideoTilesAndChoosingOneReportsItAndClosesTheCenter() throws Exception {
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        ColorTvRecommendationsController controller = RecommendationCenterSupport.load(listener);
        ActivityController<ContentRecommendationActivity> activity = RecommendationCenterSupport.show(controller);

        Fragment fragment = activity.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof GridRecommendationFragment);
        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        // A non-zero size proves the tile was measured and laid out, not only bound.
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
        assertEquals("Mountain Trail", RecommendationCenterSupport.text(tile, R.id.ctv_tvTitle));
        // The duration text has the hh:mm:ss form.
        assertEquals("00:01:15", RecommendationCenterSupport.text(tile, R.id.ctv_tvDuration));
        assertEquals("1000", RecommendationCenterSupport.text(tile, R.id.ctv_tvViewsCount));
        RecommendationCenterSupport.awaitThumbnail(tile);

        // Swiped to the end: the snapping row settles on the last tile, whose impression is sent.
        grid.smoothScrollToPosition(7);
        // Smooth scrolling runs on main-looper frames, so the looper clock is advanced 3 s for the
        // scroll and the snap to finish.
        RecommendationCenterSupport.runFor(3000);
        assertEquals(7, ((LinearLayoutManager) grid.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        // The tile at position 7 holds the video pv-8, whose impression is expected once that tile
        // is fully visible.
        assertNotNull(server.await("POST", "/track/impression/pv-8", 5000));

        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        RecommendationCenterSupport.runFor(300);

        assertEquals(1, listener.chosen.size());
        // The chosen entry is the video id followed by its media URL on any host.
        assertTrue(listener.chosen.get(0).matches("pv-8 http://.*/media/video.mp4\\?v=8"));
        assertEquals("pv-8", listener.chosenClickParams.get("videoId"));
        assertEquals("pv-8", RecommendationCenterSupport.trackedVideoId());
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        // The closed callbacks come only after the activity is destroyed, so they are waited for.
        SdkTestSupport.waitFor("center closed", 5000, () -> !listener.centerClosed.isEmpty());
        assertEquals("[recommendations]", listener.centerClosed.toString());
        assertEquals("[recommendations]", listener.closed.toString());
    }
}
