/*
 * Shared steps for the recommendation center tests. load registers the listener and waits for
 * onLoaded; show asks the controller to open the center and builds the activity from the intent it
 * started. The remaining helpers read the grid, the tile texts and the thumbnail, advance the main
 * looper and read the tracked video id. load must run before show, which takes the controller that
 * load returns for the loaded placement.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.ui.ContentRecommendationActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Loads the sample recommendations and opens the recommendation center as an app does. */
final class RecommendationCenterSupport {

    static final String PLACEMENT = "recommendations";

    private RecommendationCenterSupport() {
    }

    static ColorTvRecommendationsController load(RecordingRecommendationListener listener) {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        // The listener is registered before load so an early onLoaded is not missed.
        controller.registerListener(listener);
        controller.load(PLACEMENT);
        SdkTestSupport.waitFor("onLoaded", 10000, () -> listener.loaded.contains(PLACEMENT));
        return controller;
    }

    /** showRecommendationCenter, then the started activity run until its grid has tiles. */
    static ActivityController<ContentRecommendationActivity> show(ColorTvRecommendationsController controller) {
        controller.showRecommendationCenter(PLACEMENT);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start the activity itself; the test takes the recorded intent,
        // checks that it targets ContentRecommendationActivity and builds the activity from it,
        // running create through resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentRecommendationActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContentRecommendationActivity> activity =
                Robolectric.buildActivity(ContentRecommendationActivity.class, intent).setup();
        // Tiles arrive after the data is bound, so the grid is polled until it has children.
        SdkTestSupport.waitFor("grid tiles", 10000, () -> grid(activity) != null && grid(activity).getChildCount() > 0);
        return activity;
    }

    static RecyclerView grid(ActivityController<ContentRecommendationActivity> activity) {
        return (RecyclerView) activity.get().findViewById(R.id.ctv_rvGrid);
    }

    static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    /** Waits until the thumbnail of the tile has its image. */
    static void awaitThumbnail(View tile) {
        ImageView thumbnail = (ImageView) tile.findViewById(R.id.ctv_ivVideoThumbnail);
        SdkTestSupport.waitFor("thumbnail", 10000, () -> thumbnail.getDrawable() != null);
    }

    static void runFor(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The id the video-tracking controller keeps for player tracking. */
    static String trackedVideoId() throws Exception {
        Object tracker = Sdk.getRecommendations().getVideoTrackingController();
        // The private field is read by reflection, so renaming it makes this throw
        // NoSuchFieldException.
        Field field = tracker.getClass().getDeclaredField("videoId");
        field.setAccessible(true);
        return (String) field.get(tracker);
    }
}
