/*
 * Runs the recommendation center under a television-qualified Robolectric configuration and checks
 * that a focused tile starts its video preview only after a delay and stops it when focus moves
 * away. Surface callbacks are driven by hand, and the choreographer is paused so that only runFor
 * moves time. The second tile's preview and thumbnail are checked 200 ms and 600 ms after it takes
 * focus, then 50 ms after focus moves to the first tile.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.valvozo.android.ui.views.TextureVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Video previews of the tiles in the TV recommendation center. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TilePreviewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SdkTestSupport.startServer();
    }

    private static TextureVideoView preview(View tile) {
        // Each tile has its own preview view, found inside that tile's item view.
        return (TextureVideoView) tile.findViewById(R.id.ctv_tvvVideoPreview);
    }

    @Test
    public void focusedTilePlaysItsPreviewAfterTheDelayAndStopsWhenLeft() {
        // Any cached preview file is a playable 10 s video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The UI mode service is also set to television, beside the qualifiers, so code asking
        // that service sees a TV as well.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ColorTvRecommendationsController controller =
                RecommendationCenterSupport.load(new RecordingRecommendationListener());
        ActivityController<ContentRecommendationActivity> activity = RecommendationCenterSupport.show(controller);
        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // Both tiles get their surface before any focus change, so the timing below measures only
        // the focus delay.
        for (View tile : new View[] {first, second}) {
            // What the system does when a TextureView gets its window surface.
            preview(tile).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        }

        // Frames advance the clock only when the test does, so the delay can be timed.
        ShadowChoreographer.setPaused(true);

        assertTrue(second.requestFocus());
        RecommendationCenterSupport.runFor(200);
        assertFalse(preview(second).isPlaying());
        // Not playing at 200 ms but playing by 600 ms in total, so the start delay lies between
        // those two points.
        RecommendationCenterSupport.runFor(400);
        assertTrue(preview(second).isPlaying());
        // A playing preview hides the still thumbnail.
        assertEquals(View.GONE, second.findViewById(R.id.ctv_ivVideoThumbnail).getVisibility());

        assertTrue(first.requestFocus());
        // Leaving the tile stops its preview within 50 ms and shows the thumbnail again.
        RecommendationCenterSupport.runFor(50);
        assertFalse(preview(second).isPlaying());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ctv_ivVideoThumbnail).getVisibility());
    }
}
