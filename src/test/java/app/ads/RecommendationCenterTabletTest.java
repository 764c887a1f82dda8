/*
 * Opens the recommendation center under a large landscape screen qualifier and checks that the
 * grid fragment lays its tiles out in two spans. The second tile must be sized and show its own
 * title, duration, view count and thumbnail.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The recommendation center on a tablet (large-screen qualifier). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class RecommendationCenterTabletTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server only has to run, since this test reads no request from it.
        SdkTestSupport.startServer();
    }

    @Test
    public void tabletShowsTwoRowGridOfVideoTiles() {
        // The listener is needed only to wait for onLoaded inside load.
        ActivityController<ContentRecommendationActivity> activity =
                RecommendationCenterSupport.show(RecommendationCenterSupport.load(new RecordingRecommendationListener()));

        Fragment fragment = activity.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof GridRecommendationFragment);
        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        // Two spans mark the tablet grid, while the phone test reads its grid through a
        // LinearLayoutManager.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(second.getWidth() > 0 && second.getHeight() > 0);
        assertEquals("City Lights", RecommendationCenterSupport.text(second, R.id.ctv_tvTitle));
        assertEquals("00:01:30", RecommendationCenterSupport.text(second, R.id.ctv_tvDuration));
        assertEquals("2000", RecommendationCenterSupport.text(second, R.id.ctv_tvViewsCount));
        RecommendationCenterSupport.awaitThumbnail(second);
    }
}
