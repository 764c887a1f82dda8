package app.ads;

import com.valvozo.android.SessionManager;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

/**
 * Keeps the id of the video chosen for player tracking; player events go through the
 * SessionManager.
 */
public class VideoTracker implements ColorTvVideoTrackingController {

    private final SessionManager sessionManager;
    private String videoId;

    public VideoTracker(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void setVideoIdForPlayerTracking(String videoId) {
        this.videoId = videoId;
    }
}
