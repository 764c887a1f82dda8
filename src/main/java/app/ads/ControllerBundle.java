/*
 * Groups an ad controller, a recommendations controller and a video-tracking controller into one
 * object so they can be passed around together. The constructor stores the references it is given
 * without checks, and each getter returns the stored reference unchanged, so a null passed in
 * comes back out as null.
 */
package app.ads;

import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

public class ControllerBundle {

    private ColorTvAdController adController;
    private ColorTvRecommendationsController recommendationsController;
    private ColorTvVideoTrackingController videoTrackingController;

    public ControllerBundle(
            ColorTvAdController adController,
            ColorTvRecommendationsController recommendationsController,
            ColorTvVideoTrackingController videoTrackingController) {
        this.adController = adController;
        this.recommendationsController = recommendationsController;
        this.videoTrackingController = videoTrackingController;
    }

    public ColorTvAdController getAdController() {
        return adController;
    }

    public ColorTvRecommendationsController getRecommendationsController() {
        return recommendationsController;
    }

    public ColorTvVideoTrackingController getVideoTrackingController() {
        return videoTrackingController;
    }
}
