/*
 * Warms video caches ahead of playback. prefetchAll and prefetchOne hand each video item's preview
 * URL to the primary loader, and prefetchOffer hands an ad's chosen rendition to the secondary
 * loader. Before any download starts, a per-placement countdown is stored in pendingCounts. Each
 * slot below index 8 decrements it once through onSlotFinished, whether it downloaded, failed, had
 * an empty URL or was not a video, and the caller's PrefetchCallback fires when it reaches zero. A
 * new prefetch for the same placement replaces that placement's counter.
 */
package app.ads;

import android.text.TextUtils;

import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.MediaRendition;
import com.valvozo.android.model.RecommendationsResponse;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdPrefetcher {

    /**
     * Remaining slot count per placement. The atomic counter makes each finish decrement it
     * exactly once, even when finishes run concurrently.
     */
    private ConcurrentHashMap<String, AtomicInteger> pendingCounts;
    /**
     * Loads preview videos for prefetchAll and prefetchOne.
     */
    private VideoCache primaryLoader;
    /**
     * Loads only the offer renditions requested by prefetchOffer.
     */
    private VideoCache secondaryLoader;

    public AdPrefetcher(VideoCache primaryLoader, VideoCache secondaryLoader) {
        this.primaryLoader = primaryLoader;
        this.secondaryLoader = secondaryLoader;
        this.pendingCounts = new ConcurrentHashMap<>();
    }

    /**
     * Downloads the rendition selected from the last VAST response of the ad through the secondary loader.
     */
    public void prefetchOffer(final AdsResponse.Ad ad, final VideoCache.VideoDownloadCallback callback) {
        final List<TrackingEventSender> trackingEventSenderList = ResolutionSelector.parseVastList(ad.getVastResponses());
        final TrackingEventSender trackingEventSender = trackingEventSenderList.get(trackingEventSenderList.size() - 1);
        final MediaRendition rendition = trackingEventSender.selectRendition();
        // The offer download bypasses pendingCounts, so it never triggers a PrefetchCallback; the
        // caller's download callback gets the result directly.
        secondaryLoader.download(rendition.getUrl(), callback);
    }

    public void prefetchAll(final BaseResponse response, final PrefetchCallback callback) {
        String placement = response.getPlacement();
        // One slot per item counts down, through onSlotFinished; only indices 0 to 7 do.
        pendingCounts.put(response.getPlacement(), new AtomicInteger(Math.min(response.getItems().size(), 8)));
        // The counter is stored before the loop because non-video slots finish synchronously
        // inside it; without a counter, onLoadFinished would fire onAllLoaded at once.
        for (int i = 0; i < response.getItems().size(); i++) {
            BaseResponse.ContentItem contentItem = response.getItems().get(i);
            if (contentItem instanceof RecommendationsResponse.Video) {
                loadFromUrl(placement, i, (RecommendationsResponse.Video) contentItem, callback);
            } else {
                // Non-video items download nothing but still count as finished, so they cannot
                // hold the countdown open.
                onSlotFinished(callback, placement, i);
            }
        }
    }

    public void prefetchOne(final String placement, final BaseResponse.ContentItem contentItem, final PrefetchCallback callback) {
        if (contentItem != null) {
            // A single item always uses slot 0, so the callback fires after exactly one finish. A
            // null item returns without touching the counter or calling back.
            pendingCounts.put(placement, new AtomicInteger(1));
            if (contentItem instanceof RecommendationsResponse.Video) {
                loadFromUrl(placement, 0, (RecommendationsResponse.Video) contentItem, callback);
            } else {
                onSlotFinished(callback, placement, 0);
            }
        }
    }

    /**
     * Slots from index 8 on are ignored here, matching the cap of 8 that prefetchAll puts on the
     * counter.
     */
    private void onSlotFinished(final PrefetchCallback callback, final String placement, final int i) {
        if (i < 8) {
            onLoadFinished(placement, callback);
        }
    }

    /**
     * Calls back only on the decrement that reaches zero. When no counter is stored for the
     * placement it calls back at once. A null callback just skips notification.
     */
    private void onLoadFinished(final String placement, final PrefetchCallback callback) {
        final AtomicInteger placementLoadCount = pendingCounts.get(placement);

        if (placementLoadCount != null) {
            final int pending = placementLoadCount.decrementAndGet();
            if (pending == 0 && callback != null) {
                callback.onAllLoaded();
            }
        } else if (callback != null){
            callback.onAllLoaded();
        }
    }

    private void loadFromUrl(final String placement, final int i, RecommendationsResponse.Video video, final PrefetchCallback callback) {
        String url = video.getPreviewUrl();
        // A null or empty preview URL is treated as an already finished slot instead of a
        // download.
        if (!TextUtils.isEmpty(url)) {
            primaryLoader.download(url, new PrefetchLoadCallback(i, placement, callback));
        } else {
            onSlotFinished(callback, placement, i);
        }
    }

    public interface PrefetchCallback {
        void onAllLoaded();
    }


    /**
     * Ties one download back to its placement and slot index. Success and error both count the
     * slot as finished, so a failed download still lets the countdown reach zero.
     */
    private class PrefetchLoadCallback implements VideoCache.VideoDownloadCallback {
        private final int i;
        private final String placement;
        private final PrefetchCallback callback;

        public PrefetchLoadCallback(int i, String placement, PrefetchCallback callback) {
            this.i = i;
            this.placement = placement;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String url) {
            onSlotFinished(callback, placement, i);
        }

        @Override
        public void onError(String url) {
            onSlotFinished(callback, placement, i);
        }
    }
}
