package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import adserver.StubAdServer;

/** The recommendation center on a TV (television UI mode). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class RecommendationCenterTvTest {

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
    public void tvShowsFeaturedUnitAndTilesPagesAtTheEndAndChoosingClosesTheCenter() throws Exception {
        RecordingRecommendationListener listener = new RecordingRecommendationListener();
        ColorTvRecommendationsController controller = RecommendationCenterSupport.load(listener);
        // Robolectric's UiModeManager does not follow the qualifier; a TV reports this mode.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ActivityController<ContentRecommendationActivity> activity = RecommendationCenterSupport.show(controller);

        Fragment fragment = activity.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof RecommendationsFragment);
        View featured = activity.get().findViewById(R.id.ctv_featuredUnitLayout);
        SdkTestSupport.waitFor("featured unit", 10000, () -> featured.getVisibility() == View.VISIBLE);
        assertEquals("Island Hop", RecommendationCenterSupport.text(featured, R.id.ctv_tvFeaturedTitle));

        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
        assertEquals("Mountain Trail", RecommendationCenterSupport.text(tile, R.id.ctv_tvTitle));
        assertEquals("00:01:15", RecommendationCenterSupport.text(tile, R.id.ctv_tvDuration));
        assertEquals("1000", RecommendationCenterSupport.text(tile, R.id.ctv_tvViewsCount));
        RecommendationCenterSupport.awaitThumbnail(tile);

        // The grid focuses the first tile while binding it, still detached, when a detached view
        // takes the device's default touch mode: off on a TV, on here. So it is focused again.
        tile.requestFocus();
        // D-pad right to the last column loads the next page into the grid.
        for (int i = 0; i < 3; i++) {
            pressRight(activity.get(), grid);
        }
        assertNotNull(server.await("GET", "/more/recommendations-2", 5000));
        SdkTestSupport.waitFor("next page", 5000, () -> grid.getAdapter().getItemCount() > 8);

        // The first video of the new page is chosen.
        grid.scrollToPosition(8);
        SdkTestSupport.waitFor("new tile", 5000, () -> grid.findViewHolderForAdapterPosition(8) != null);
        View added = grid.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Old Town", RecommendationCenterSupport.text(added, R.id.ctv_tvTitle));
        added.performClick();
        SdkTestSupport.waitFor("content chosen", 5000, () -> !listener.chosen.isEmpty());

        assertEquals(1, listener.chosen.size());
        assertTrue(listener.chosen.get(0).startsWith("pv-10 "));
        assertEquals("pv-10", RecommendationCenterSupport.trackedVideoId());
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        SdkTestSupport.waitFor("center closed", 5000, () -> !listener.centerClosed.isEmpty());
        assertEquals("[recommendations]", listener.closed.toString());
    }

    @Test
    public void playPauseOnAFocusedVideoOfAGridWithoutFeaturedUnitKeepsTheCenterOpen() {
        ColorTvRecommendationsController controller = RecommendationCenterSupport.load(new RecordingRecommendationListener());
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // A grid layout without the featured unit's container turns the unit off. The grid reads
        // the config of the process's first SDK, which a reset SDK no longer returns.
        RecommendationFragment.config.setGridLayout(ColorTvContentRecommendationConfig.Device.TV, R.layout.color_tv_layout_grid_tablet);
        ActivityController<ContentRecommendationActivity> activity = RecommendationCenterSupport.show(controller);
        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        grid.findViewHolderForAdapterPosition(0).itemView.requestFocus();

        activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        RecommendationCenterSupport.runFor(100);

        assertTrue(!activity.get().isFinishing());
        assertNull(activity.get().findViewById(R.id.ctv_featuredUnitLayout));
    }

    /** A D-pad press as the window passes it: to the activity, then to focus navigation. */
    private static void pressRight(Activity activity, RecyclerView grid) throws InterruptedException {
        // The centre takes a left/right key at most every 350 ms of real time.
        Thread.sleep(400);
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))) {
            grid.getFocusedChild().focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT);
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        RecommendationCenterSupport.runFor(800);
    }
}
