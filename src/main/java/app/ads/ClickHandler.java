/*
 * Routes a tap on a recommendation or ad item. Videos are recorded, tracked, announced to the
 * video-select handler and may open their URL; app-store and content ads go to the action
 * controller; other ads go to the caller's listener. Items of any other class are ignored.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.AdActionController;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;
import com.valvozo.android.model.AdType;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.ContentRecommendationActivity;

public class ClickHandler {

    private RecentRecommendationsStore recentRecommendations;

    private RecommendationEventHandler videoSelectNotifier;

    private AdActionController actionHandler;

    private ColorTvVideoTrackingController videoTracker;

    public ClickHandler(RecentRecommendationsStore recentRecommendations,
                        RecommendationEventHandler videoSelectNotifier,
                        AdActionController actionHandler,
                        ColorTvVideoTrackingController videoTracker) {
        this.recentRecommendations = recentRecommendations;
        this.videoSelectNotifier = videoSelectNotifier;
        this.actionHandler = actionHandler;
        this.videoTracker = videoTracker;
    }

    /**
     * The listener may be null. It is only consulted for ads whose type is neither APPSTORE nor
     * CONTENT, which includes a null type.
     */
    public void onItemClicked(Activity activity, View view, String key, BaseResponse.ContentItem item, ClickListener listener) {
        AdType type = item.getType();
        if (item instanceof RecommendationsResponse.Video) {
            handleContentClick(activity, key, (RecommendationsResponse.Video) item);
        } else if (item instanceof AdsResponse.Ad) {
            // Ads of other types are dropped without effect when no listener is given.
            if (type == AdType.APPSTORE || type == AdType.CONTENT)
                handleAdClick(activity, (AdsResponse.Ad) item);
            else if (listener != null)
                listener.onAdClicked(view, (AdsResponse.Ad) item);
        }
    }

    private void handleContentClick(Activity activity, String key, RecommendationsResponse.Video video) {
        SdkLog.debug("Content with video id: " + video.getPartnerVideoId() + " has been clicked");
        recentRecommendations.setLastKey(key);
        videoTracker.setVideoIdForPlayerTracking(video.getPartnerVideoId());
        videoSelectNotifier.onVideoChosen(video);

        // Only URLs that do not start with "http" are opened here, so http and https links are not
        // opened by this method, and an empty URL opens nothing.
        if (!TextUtils.isEmpty(video.getUrl()) && !video.getUrl().startsWith("http"))
            actionHandler.openUrl(video.getUrl(), activity);

        // The recommendation screen closes after a video is chosen, while other activities stay
        // open.
        if (activity != null && activity instanceof ContentRecommendationActivity) {
            activity.finish();
        }
    }

    private void handleAdClick(Activity activity, AdsResponse.Ad ad) {
        actionHandler.openAd(activity, ad);
    }

    public interface ClickListener {
        void onAdClicked(View view, AdsResponse.Ad ad);
    }
}
