/*
 * Checks on a phone-sized Robolectric device that settings changed on the controller's config
 * object take effect the next time a recommendation center opens, and that resetToDefault undoes
 * them. One loaded controller is reused for three openings. Each opening goes through
 * showAndClose, which finishes and destroys the activity before returning its grid, so the next
 * opening builds a fresh center. The assertions read the grid's span count, left padding, first
 * tile holder and title typeface, and fling listener.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig.Device;
import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** getConfig() on a phone: each change shapes the grid of the next recommendation center. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SdkTestSupport.startServer();
    }

    @Test
    public void configChangesTheNextCenterAndResetRestoresTheDefaults() {
        ColorTvRecommendationsController controller = RecommendationCenterSupport.load(new RecordingRecommendationListener());
        // The same config object is changed between openings, so each later center must pick up
        // the settings in force when it is opened.
        ColorTvContentRecommendationConfig config = controller.getConfig();
        config.setRowCount(Device.MOBILE, 2);
        config.setGridLayout(Device.MOBILE, R.layout.color_tv_layout_grid_tablet);
        config.setFont(Device.MOBILE, Typeface.MONOSPACE);
        // Turning snap off is checked below as a grid with no fling listener.
        config.setSnapEnabled(false);

        RecyclerView grid = showAndClose(controller);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The tablet grid layout chosen above pads by 24 dp; dp scales by the test device's
        // density, so at density 2.0 this is 48 px.
        assertEquals(dp(24), grid.getPaddingLeft());
        assertSame(Typeface.MONOSPACE, title(grid).getTypeface());
        assertNull(grid.getOnFlingListener());

        // Only the item layout changes now; the row count, grid, font and snap settings from
        // before still hold.
        config.setItemLayout(Device.MOBILE, R.layout.color_tv_layout_tv_item);
        grid = showAndClose(controller);
        // A TV item layout gives a ClickableViewHolder whose tile contains the ctv_show view.
        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof ClickableViewHolder);
        assertNotNull(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ctv_show));

        config.resetToDefault();
        grid = showAndClose(controller);
        // After reset the grid is back to one span, 16 dp padding, the mobile tile holder, the
        // default typeface and a fling listener for snapping.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(dp(16), grid.getPaddingLeft());
        assertEquals(MobileTileViewHolder.class, grid.findViewHolderForAdapterPosition(0).getClass());
        assertSame(Typeface.DEFAULT, title(grid).getTypeface());
        assertNotNull(grid.getOnFlingListener());
    }

    /**
     * Only one center is alive at a time; the returned grid is detached, yet its view holders are
     * still queried afterwards.
     */
    private static RecyclerView showAndClose(ColorTvRecommendationsController controller) {
        ActivityController<ContentRecommendationActivity> activity = RecommendationCenterSupport.show(controller);
        RecyclerView grid = RecommendationCenterSupport.grid(activity);
        activity.get().finish();
        activity.pause().stop().destroy();
        return grid;
    }

    private static TextView title(RecyclerView grid) {
        return (TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ctv_tvTitle);
    }

    /**
     * Rounds the scaled value, e.g. 16 at density 1.5 gives 24.
     */
    private static int dp(int value) {
        return Math.round(value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }
}
