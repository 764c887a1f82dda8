/*
 * Loads, shows and rewards ad placements. load and show are gated on deviceInfo.isEnabled and then
 * run the base class flow, which asks isLoaded, fetch, bindModel and display. fetch sends the
 * request with an AdLoadCallback. bindModel wraps the response in an AdItemHolder, which starts
 * the asset loads for its item type, counts them in pendingCount and calls tryFinish as each one
 * ends. Closing an ad triggers a throttled currency poll. The poll requests each path cached in
 * CurrencyCache and reports earned rewards to the registered listeners on the main thread.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.android.R;
import com.valvozo.android.SessionManager;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.listener.ColorTvAdListener;
import com.valvozo.android.api.listener.ColorTvOnCurrencyEarnedListener;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.CurrencyReward;
import com.valvozo.android.model.ItemType;
import com.valvozo.android.ui.AdActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdControllerImpl extends AdLoadController<ColorTvAdListener> implements ColorTvAdController, AdPresenter {
    private static final long SHOW_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Minimum gap between currency polls, 2000 ms; isWithinPollInterval checks against it.
     */
    private static final long POLL_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Kept here as well as passed to the base constructor; isLoaded reads it.
     */
    private RecentAdsStore recentAds;
    private HttpRequester apiService;
    /**
     * Holds the request paths that are polled for rewards; a path is dropped once its reward has
     * been reported.
     */
    private CurrencyCache currencyCache;
    /**
     * Listeners are called in insertion order on the MAIN dispatcher thread. Duplicates are
     * allowed, so a listener added twice is notified twice.
     */
    private List<ColorTvOnCurrencyEarnedListener> currencyListeners;

    public AdControllerImpl(Context context, ThreadDispatcher dispatcher, ConfigStore dataStore,
                            SessionManager sessionManager, ImageLoader imageLoader, AdPrefetcher prefetcher,
                            RecentAdsStore recentAds, DeviceInfo deviceInfo, ResourceHelper resources,
                            HttpRequester apiService, CurrencyCache currencyCache) {
        super(context, dispatcher, dataStore, sessionManager, imageLoader, prefetcher, recentAds, deviceInfo, resources);
        this.currencyListeners = new ArrayList<>();
        this.recentAds = recentAds;
        this.apiService = apiService;
        this.currencyCache = currencyCache;
    }

    @Override
    public void load(String placementId) {
        // When deviceInfo.isEnabled() is false, load returns silently and the listener gets no callback.
        if (!deviceInfo.isEnabled()) {
            return;
        }

        super.load(placementId);
    }

    @Override
    protected boolean isLoaded(String placementId) {
        // A placement counts as loaded only while RecentAdsStore holds an entry whose validUntil
        // is set and still in the future. Entries with an empty validUntil do not count.
        return recentAds.contains(placementId);
    }

    @Override
    protected void fetch(String placementId) {
        // AdLoadCallback validates the response and reports any problem through this controller's
        // fail.
        sessionManager.fetchAd(placementId, "", new AdLoadCallback(this, placementId));
    }

    @Override
    protected PendingLoad bindModel(BaseResponse response) {
        // Only an AdsResponse can be bound here, and AdLoadCallback.validateModel fails every
        // other response type.
        return new AdItemHolder((AdsResponse) response);
    }

    @Override
    public void show(String placementId) {
        if (!deviceInfo.isEnabled()) {
            return;
        }
        super.show(placementId);
    }

    @Override
    protected void display(BaseResponse response) {
        AdsResponse adsResponse = (AdsResponse) response;
        // The activity is started from the controller's context, with the item type and placement
        // taken from the response.
        AdActivity.start(adsResponse.getItemType(), adsResponse.getPlacement(), this.context);
    }

    @Override
    public void addOnCurrencyEarnedListener(ColorTvOnCurrencyEarnedListener listener) {
        currencyListeners.add(listener);
    }

    @Override
    public void removeOnCurrencyEarnedListener(ColorTvOnCurrencyEarnedListener listener) {
        currencyListeners.remove(listener);
    }

    @Override
    public void clearOnCurrencyEarnedListeners() {
        currencyListeners.clear();
    }

    @Override
    public List<ColorTvOnCurrencyEarnedListener> getOnCurrencyEarnedListeners() {
        // Returns the live list, not a copy, so changes made through it change who gets notified.
        return currencyListeners;
    }

    @Override
    public void notifyAdClosed(String placementId, final boolean adWatched) {
        // Every close first tries a currency poll, which pollCurrencyRewards throttles. Then onClosed is
        // sent.
        pollCurrencyRewards();
        // listener may be null when no ad listener was set; the close is then not reported, though
        // the poll above still runs.
        if (listener != null) {
            // onClosed runs on the MAIN dispatcher thread, whatever thread called notifyAdClosed.
            dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    listener.onClosed(placementId, adWatched);
                }
            });
        }
    }

    /**
     * Load job for one response: itemType is read once from the model and decides which asset
     * loads doLoad starts.
     */
    protected class AdItemHolder extends PendingLoad<AdsResponse> {
        private ItemType itemType;

        public AdItemHolder(AdsResponse model) {
            super(model);
            itemType = model.getItemType();
        }

        @Override
        protected void doLoad() {
            // The ad or featured request starts first, then the background, then the type-specific
            // asset. Examples: DISCOVERY_CENTER gets the featured request, background and icon.
            // INTERSTITIAL gets a VAST load only when its ad type is known, plus background and
            // screenshots. VIDEO gets a VAST load and background.
            prepareLoad();
            loadBackground();
            if (itemType == ItemType.INTERSTITIAL) {
                loadInterstitial();
            }
            if (itemType == ItemType.DISCOVERY_CENTER) {
                loadIcon();
            }
        }

        private void prepareLoad() {
            // && binds tighter than ||, so this reads as VIDEO, or (not DISCOVERY_CENTER and the
            // ad type is known). Example: an INTERSTITIAL with an unknown ad type gives false,
            // and no VAST load is made.
            boolean shouldLoadAd = itemType.equals(ItemType.VIDEO) || !itemType.equals(ItemType.DISCOVERY_CENTER) && model.getAd().getType() != null;
            // DISCOVERY_CENTER always takes the featured path, whatever shouldLoadAd says.
            if (itemType == ItemType.DISCOVERY_CENTER) {
                loadFeatured();
            } else if (shouldLoadAd) {
                loadVastAd();
            }
        }

        private void loadInterstitial() {
            // The count is raised on the calling thread before the NEW-thread job is queued, so
            // the image load is already counted when doLoad returns.
            pendingCount.incrementAndGet();
            dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
                @Override
                public void run() {
                    // Screenshots are requested at the longer screen side, with assetCallback
                    // passed for the result under this holder's key.
                    assetLoader.loadImages(key, model.getAd().getScreenshotUrls(), assetCallback, resourceHelper.getLongerScreenSide());
                }
            });
        }

        private void loadIcon() {
            // The icon size comes from the app icon width dimension resource, in pixels.
            loadAsset("iconUrl", model, context.getResources().getDimensionPixelSize(R.dimen.color_tv_app_icon_width));
        }

        private void loadBackground() {
            loadAsset("backgroundUrl", model, resourceHelper.getLongerScreenSide());
        }

        private void loadVastAd() {
            pendingCount.incrementAndGet();
            sessionManager.loadVastAd(model, new AdListener() {
                @Override
                public void onAdLoaded(AdsResponse response) {
                    // prefetchVideo raises the count before the tryFinish below. Finishing the VAST
                    // load therefore cannot complete the holder while images are still pending.
                    scheduleExpiry(key, model);
                    if (preloadAssets) {
                        prefetchVideo();
                    }
                    tryFinish();
                }

                @Override
                public void onError(ColorTvError.ErrorCode errorCode, String message) {
                    // The error branch calls fail and never tryFinish.
                    fail(key, errorCode, message);
                }
            });
        }

        private void prefetchVideo() {
            pendingCount.incrementAndGet();
            dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
                @Override
                public void run() {
                    prefetcher.prefetchOffer(model.getAd(), new VideoCache.VideoDownloadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // A failed download still calls tryFinish, so a broken video never
                            // keeps the load waiting.
                            tryFinish();
                        }

                        @Override
                        public void onError(String url) {
                            tryFinish();
                        }
                    });
                }
            });
        }

        private void loadFeatured() {
            // Every path through onResponse reaches tryFinish, so this request is always released
            // from the count. That includes a failed response, a body of another type and a parse
            // error.
            pendingCount.incrementAndGet();
            sessionManager.fetchRecommendations(key, ItemType.FEATURED.toRemoteName(), new ApiCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        if (response.isSuccess()) {
                            // A successful response that parses to some other BaseResponse type is
                            // ignored, and the model gets no featured ad.
                            BaseResponse fetchedUnit = BaseResponse.fromJson((response.getJson()));
                            if (fetchedUnit instanceof AdsResponse) {
                                AdsResponse featuredUnit = (AdsResponse) fetchedUnit;
                                if (preloadAssets) {
                                    preloadBackground(featuredUnit);
                                }
                                // The featured ad is set only when AdFilter reports its app as not
                                // installed; its background may already have been preloaded either
                                // way.
                                if (!AdFilter.isAppInstalled(context, sessionManager, featuredUnit.getAd())) {
                                    model.setFeaturedAd(featuredUnit.getAd());
                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        SdkLog.logException(e);
                    }
                    tryFinish();
                }

                private void preloadBackground(AdsResponse response) {
                    // Sized to the featured unit width resource, not to the screen side used for
                    // the holder's own background.
                    loadAsset("backgroundUrl", response, context.getResources().getDimensionPixelSize(R.dimen.color_tv_featured_unit_width));
                }
            });
        }
    }

    private boolean isWithinPollInterval() {
        // Example: with the last poll stored at 10,000 ms, now = 11,500 gives 1,500 < 2,000, so
        // true; at 12,000 the gap equals 2,000 and the result is false. An unset timestamp reads
        // as 0, so the first poll always runs.
        return (System.currentTimeMillis() - dataStore.getLong(ConfigStore.LongKey.LAST_POLL_TIMESTAMP)) < POLL_INTERVAL_MILLIS;
    }

    @Override
    public void pollCurrencyRewards() {
        if (!isWithinPollInterval()) {
            // The timestamp is saved before the requests are queued, so a second call within 2 s
            // is skipped even while the first poll is still running.
            dataStore.setLong(ConfigStore.LongKey.LAST_POLL_TIMESTAMP, System.currentTimeMillis());
            dispatcher.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    // Each path is requested on its own, and an exception is logged before the
                    // loop moves on to the next path. Only a 200 response is processed. A path
                    // whose reply has status false stays cached for later polls until its entry
                    // expires.
                    for (String path : currencyCache.getCachedKeys()) {
                        try {
                            HttpResponse response = apiService.sendRequest(path, null, HttpRequester.HttpMethod.GET);
                            if (response.getResponseCode() == 200) {
                                processResponse(currencyCache, path, response);
                            }
                        } catch (JSONException | IOException e) {
                            SdkLog.logException(e);
                        }
                    }
                }

                private void processResponse(CurrencyCache currencyCache, String path, HttpResponse response) throws JSONException, IOException {
                    JSONObject jsonResponse = response.getJson();
                    // getBoolean throws JSONException when status is missing or not a boolean, and
                    // the caller logs that.
                    if (jsonResponse.getBoolean("status")) {
                        final CurrencyReward reward = new CurrencyReward(jsonResponse);
                        // The path is removed before the listeners hear of the reward, so later
                        // polls do not request it again.
                        currencyCache.removeCached(path);
                        dispatchReward(reward);
                    }
                }

                private void dispatchReward(final CurrencyReward reward) {
                    dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            notifyCurrencyEarned(reward.getPlacement(), reward.getType(), reward.getAmount());
                        }
                    });
                }

                private void notifyCurrencyEarned(String placement, String type, int amount) {
                    for (ColorTvOnCurrencyEarnedListener listener : currencyListeners) {
                        // The helper takes type before amount, but listeners receive amount before
                        // type.
                        listener.onCurrencyEarned(placement, amount, type);
                    }
                }
            });
        }
    }
}
