/*
 * Handles what follows the display or click of an ad or content item. It posts impression and
 * favorite URLs with the stored session id, counts click trackers and posts them, and resolves a
 * click URL through HttpRequester before opening the result with an ACTION_VIEW intent. If nothing
 * handles that intent it tries the ad's click-fallback URL, and failing that shows a toast. It
 * also loads ad listings, with installed apps removed from ad responses, posts email or phone
 * engagement, and fetches VAST ads. Network work goes through ThreadDispatcher on NETWORK, while
 * the overlay, toasts and most callbacks are dispatched back to MAIN.
 */
package com.valvozo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdFilter;
import app.ads.ApiCallback;
import app.ads.ConfigStore;
import app.ads.ConfigStore.StringKey;
import app.ads.CurrencyCache;
import app.ads.HttpRequester;
import app.ads.HttpRequester.HttpMethod;
import app.ads.HttpRequester.ResultCallback;
import app.ads.HttpResponse;
import app.ads.OverlayHost;
import app.ads.SdkLog;
import app.ads.StatsTracker;
import app.ads.StatsTracker.StatKey;
import app.ads.ThreadDispatcher;
import app.ads.ThreadDispatcher.ThreadType;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.AdsResponse.Ad;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.ErrorResponse;
import com.valvozo.android.model.RecommendationsResponse.Video;

/**
 * Every field is assigned only in the constructor. The session and advertising ids are not cached
 * here: they are read from the ConfigStore each time a request runs, so a request uses whatever
 * value is stored at that moment.
 */
public class AdActionController {

    private SessionManager sessionManager;
    private Context context;
    private AdServerClient adApi;
    private StatsTracker metrics;
    private final HttpRequester httpClient;
    private ConfigStore storage;
    private ThreadDispatcher executor;
    /**
     * Receives the polling URL of each clicked ad that has one, through markCached.
     */
    private CurrencyCache currencyCache;

    public AdActionController(Context context, ConfigStore storage, StatsTracker metrics, ThreadDispatcher executor,
                              AdServerClient adApi, SessionManager sessionManager, HttpRequester httpClient,
                              CurrencyCache currencyCache) {
        this.context = context;
        this.storage = storage;
        this.metrics = metrics;
        this.executor = executor;
        this.adApi = adApi;
        this.sessionManager = sessionManager;
        this.httpClient = httpClient;
        this.currencyCache = currencyCache;
    }

    /**
     * Sends a POST to the item's impression URL and does not wait for it. An empty or null URL
     * sends nothing.
     */
    public void registerAdImpression(BaseResponse.ContentItem customAd) {
        requestWithMethod(customAd.getImpressionUrl(), HttpMethod.POST);
    }

    /**
     * Lets the caller choose the HTTP method. Sending is fire-and-forget: nothing is returned, and
     * failures are only logged.
     */
    public void requestWithMethod(final String url, final HttpMethod method) {
        postWithSession(url, method);
    }

    /**
     * Does nothing when the URL is null or empty. The session id is read on the network thread
     * when the task runs, not when this method is called. For session s1 and POST the body is
     * {"sessionId":"s1"}, and for GET it is {"CTV-SessionId":"s1"}. A null session id adds no key,
     * since JSONObject.put with a null value removes the mapping, so the body is {}.
     */
    private void postWithSession(final String url, final HttpMethod method) {
        if (!TextUtils.isEmpty(url)) {
            executor.dispatch(ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    try {
                        String sessionId = storage.getString(StringKey.SESSION_ID);
                        JSONObject postObj = new JSONObject();
                        // GET requests carry the session as a header-style key, other methods in the body
                        if (method.equals(HttpMethod.GET)) {
                            postObj.put("CTV-SessionId", sessionId);
                        } else {
                            postObj.put("sessionId", sessionId);
                        }

                        HttpResponse impressionResponse = httpClient.sendRequest(url, postObj.toString(), method);
                        impressionResponse.isSuccess();
                    } catch (JSONException | IOException e) {
                        SdkLog.warn("Error while registering ad impression");
                        SdkLog.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Posts the video's favorite URL with the session id, the same way as registerUrl.
     */
    public void registerVideoUrl(Video video) {
        registerUrl(video.getFavoriteUrl());
    }

    public void registerUrl(final String url) {
        postWithSession(url, HttpMethod.POST);
    }

    /**
     * Passes a null callback; every callback use below checks for null first.
     */
    public void openAd(final Activity activity, final Ad ad) {
        openAdWithCallback(activity, ad, null);
    }

    /**
     * processClick runs synchronously on this network task before followRedirect queues its own
     * task. The click counter, polling-URL marking and click-tracker POST therefore finish, or
     * fail and are logged, before the redirect is resolved.
     */
    public void openAdWithCallback(final Activity activity, final Ad ad, final RedirectCallback callback) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                // The overlay is dismissed once followRedirect has queued its own network task,
                // not once the redirect is resolved. The failure path dismisses it again on the
                // main thread. The overlay is only touched on the main thread.
                executor.dispatch(ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        OverlayHost.showOverlay(activity);
                    }
                });
                processClick(ad);
                followRedirect(activity, ad, callback);
                executor.dispatch(ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        OverlayHost.dismissOverlay(activity);
                    }
                });
            }
        });
    }

    /**
     * Records a click off the calling thread without opening anything, for items that are not
     * redirected through openAd.
     */
    public void handleClick(final BaseResponse.ContentItem item) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                processClick(item);
            }
        });
    }

    /**
     * Only items with a non-empty click tracker are counted. An IOException from the tracker POST
     * is logged and swallowed, so openAdWithCallback still goes on to followRedirect.
     */
    private void processClick(BaseResponse.ContentItem item) {
        try {
            if (!TextUtils.isEmpty(item.getClickTracker())) {
                recordClick(item);
            }
        } catch (IOException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * The counter is incremented and the polling URL marked before the POST. Both therefore happen
     * even when sendRequest throws.
     */
    private void recordClick(BaseResponse.ContentItem item) throws IOException {
        metrics.increment(StatKey.CLICKS_COUNT);
        trackAdClick(item);

        httpClient.sendRequest(item.getClickTracker(), "{}", HttpMethod.POST);
    }

    /**
     * Only Ad instances that have a non-empty polling URL are passed on; other content items are
     * ignored here.
     */
    private void trackAdClick(BaseResponse.ContentItem item) {
        if (item instanceof Ad && !TextUtils.isEmpty(((Ad) item).getPollingUrl())) {
            sendTrackingUrl((Ad) item);
        }
    }

    private void sendTrackingUrl(Ad ad) {
        currencyCache.markCached(ad.getPollingUrl());
    }

    /**
     * Queues resolution of the ad's click URL. The resolved URL reaches openRedirectUrl through
     * the ResultCallback built here, and a failure reaches notifyAppNotOpened.
     */
    public void followRedirect(final Activity activity, final Ad ad, final RedirectCallback callback) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                ResultCallback resultCallback = createRedirectCallback(activity, ad, callback);
                resolveRedirect(activity, ad.getClickUrl(), callback, resultCallback);
            }
        });
    }

    /**
     * Which thread runs onSuccess and onFailure is decided by HttpRequester.fetch.
     * notifyAppNotOpened dispatches to MAIN itself, so the failure path needs no thread of its
     * own.
     */
    private ResultCallback createRedirectCallback(final Activity activity, final Ad ad, final RedirectCallback callback) {
        return new ResultCallback() {
            @Override
            public void onSuccess(final String url) {
                SdkLog.debug("redirectionUrl: " + url);
                openRedirectUrl(activity, url, ad, callback);
            }

            @Override
            public void onFailure(String reason) {
                notifyAppNotOpened(activity, callback);
            }
        };
    }

    /**
     * When a session id is stored it is appended as a query parameter. For example, a click URL
     * whose query is id=7, with session s1, becomes one whose query is id=7&sessionId=s1. An empty
     * or null session leaves the URL unchanged. Any exception thrown while building or fetching
     * ends in the failure toast and onRedirectFailed.
     */
    private void resolveRedirect(final Activity activity, String url, final RedirectCallback callback, ResultCallback resultCallback) {
        try {
            String sessionId = storage.getString(StringKey.SESSION_ID);
            String newUrl = !TextUtils.isEmpty(sessionId) ? Uri.parse(url).buildUpon().appendQueryParameter("sessionId", sessionId).build().toString() : url;

            httpClient.fetch(newUrl, resultCallback, sessionId);
        } catch (Exception e) {
            executor.dispatch(ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    notifyAppNotOpened(activity, callback);
                }
            });
        }
    }

    /**
     * onRedirected is called only after startActivity returned without throwing. When no installed
     * app handles the resolved URL, the ad's click fallback is tried instead.
     */
    private void openRedirectUrl(Activity activity, String url, Ad ad, RedirectCallback callback) {
        try {
            openUrl(url, activity);
            if (callback != null) callback.onRedirected();
        } catch (ActivityNotFoundException e) {
            SdkLog.debug("Application which could handle " + ad.getClickUrl() + " url is not installed" +
                    "Redirecting to app store");
            openAppOrFallback(activity, ad, callback);
        }
    }

    /**
     * Throws ActivityNotFoundException when no activity can handle the URL; callers here catch it
     * to choose the fallback or failure path.
     */
    public void openUrl(String url, Context context) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * This is the second and last attempt to open something. An empty fallback, or a fallback no
     * app can handle, ends in notifyAppNotOpened. clickFallback is preset to an empty string so
     * the catch block can name it in the log.
     */
    private void openAppOrFallback(Activity activity, Ad ad, RedirectCallback callback) {
        String clickFallback = "";
        try {
            clickFallback = ad.getClickFallback();
            if (!TextUtils.isEmpty(clickFallback)) {
                openUrl(clickFallback, activity);
                if (callback != null) {
                    callback.onRedirected();
                }
            } else {
                notifyAppNotOpened(activity, callback);
            }
        } catch (ActivityNotFoundException e) {
            SdkLog.debug("Application which could handle " + clickFallback + " url is not installed");
            notifyAppNotOpened(activity, callback);
        }
    }

    /**
     * Can be called from any thread because all its work is dispatched to MAIN. It also dismisses
     * the overlay that openAdWithCallback showed, which covers the case where the redirect fails
     * after that overlay was shown.
     */
    private void notifyAppNotOpened(final Activity activity, final RedirectCallback callback) {
        executor.dispatch(ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "App could not be opened", Toast.LENGTH_SHORT).show();
                OverlayHost.dismissOverlay(activity);
                if (callback != null) {
                    callback.onRedirectFailed();
                }
            }
        });
    }

    /**
     * Only marks the ad's polling URL, on the calling thread. It neither increments the click
     * counter nor posts the click tracker, unlike handleClick.
     */
    public void handleAdClick(Ad ad) {
        trackAdClick(ad);
    }

    /**
     * Has four outcomes, each reported on MAIN. A successful response parsed as ErrorResponse goes
     * to onErrorResponse. Any other successful model goes to onModelLoaded, after an AdsResponse
     * has had installed apps removed on the network thread, so the callback sees the filtered
     * list. A non-success status is logged and sent to onErrorResponse. A JSON or IO exception
     * goes to onException.
     */
    public void requestAds(final String url, final ApiCallback callback) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = adApi.fetchUrl(url, storage.getString(StringKey.ADVERTISING_ID));
                    if (response.isSuccess()) {
                        final BaseResponse model = BaseResponse.fromJson(response.getJson());
                        if (model instanceof ErrorResponse) {
                            executor.dispatch(ThreadType.MAIN, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onErrorResponse(response);
                                }
                            });
                        } else {
                            if (model instanceof AdsResponse) {
                                AdsResponse adsResponse = (AdsResponse) model;
                                AdFilter.removeInstalledApps(context, sessionManager, adsResponse);
                            }
                            executor.dispatch(ThreadType.MAIN, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onModelLoaded(model);
                                }
                            });
                        }
                    } else {
                        SdkLog.error("Error while loading more ads, status code: " + response.getResponseCode());
                        executor.dispatch(ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                callback.onErrorResponse(response);
                            }
                        });
                    }
                } catch (JSONException | IOException e) {
                    SdkLog.error("Error while loading more ads");
                    SdkLog.logException(e);
                    executor.dispatch(ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the overlay on the calling thread, then queues two independent network tasks. One
     * posts the engagement to the click tracker and ignores the result. The other posts it to the
     * click URL and reports back. Their relative order depends on the dispatcher. The key is email
     * or phone, so a phone entry 555 gives the body {"phone":"555"}.
     */
    public void subscribeToEngagement(final Activity activity, Ad ad, boolean isEmail, String entity, ApiCallback callback) {
        OverlayHost.showOverlay(activity);
        String key = isEmail ? "email" : "phone";
        postEngagementInBackground(ad.getClickTracker(), key, entity);
        queueSubscription(activity, ad.getClickUrl(), entity, callback, key);
    }

    /**
     * Failures of this tracker post are only logged; they never reach the ApiCallback or dismiss
     * the overlay.
     */
    private void postEngagementInBackground(final String url, final String key, final String value) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    postEngagement(url, key, value);
                } catch (JSONException | IOException e) {
                    SdkLog.logException(e);
                }
            }
        });
    }

    /**
     * Parses the URL and rebuilds it through Uri.Builder without adding any parameters.
     */
    private String normalizeUrl(String clickUrl) {
        return Uri.parse(clickUrl).buildUpon().build().toString();
    }

    private void queueSubscription(final Activity activity, String clickUrl, final String entity, final ApiCallback callback, final String key) {
        final String url = normalizeUrl(clickUrl);
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                performSubscription(activity, url, key, entity, callback);
            }
        });
    }

    /**
     * JSON and IO failures follow the same path, which dismisses the overlay and calls
     * onException. Only the logged message differs.
     */
    private void performSubscription(final Activity activity, String url, String key, String value, ApiCallback callback) {
        try {
            final HttpResponse response = postEngagement(url, key, value);
            handleSubscriptionResponse(activity, response, callback);
        } catch (JSONException e) {
            SdkLog.warn("Error while subscribing to engagement, could not parse JSON");
            notifySubscriptionError(activity, callback, e);
        } catch (IOException e) {
            SdkLog.warn("Error while subscribing to engagement, error connecting to server");
            notifySubscriptionError(activity, callback, e);
        }
    }

    /**
     * The body is a JSON object with a single key, whose value is the given value.
     */
    private HttpResponse postEngagement(String url, String key, String value) throws JSONException, IOException {
        JSONObject object = new JSONObject();
        object.put(key, value);
        return httpClient.sendRequest(url, object.toString(), HttpMethod.POST);
    }

    /**
     * onResponse is always called first, then either onRedirect or onErrorResponse, depending on
     * the status. If either of those throws IOException, the dismissal in this block is skipped.
     * notifySubscriptionError then dismisses the overlay and calls onException in a later MAIN
     * task, so onResponse and onException can both fire for one request.
     */
    private void handleSubscriptionResponse(final Activity activity, final HttpResponse response, final ApiCallback callback) {
        executor.dispatch(ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
                try {
                    if (response.isSuccess()) {
                        callback.onRedirect(response);
                    } else {
                        callback.onErrorResponse(response);
                    }
                    OverlayHost.dismissOverlay(activity);
                } catch (IOException e) {
                    notifySubscriptionError(activity, callback, e);
                    SdkLog.warn("Error while subscribing to engagement, error connecting to server");
                }

            }
        });
    }

    /**
     * Dismisses the overlay before calling onException, so the callback runs with the overlay
     * already gone.
     */
    private void notifySubscriptionError(final Activity activity, final ApiCallback callback, final Exception error) {
        executor.dispatch(ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                OverlayHost.dismissOverlay(activity);
                callback.onException(error);
                SdkLog.logException(error);
            }
        });
    }

    /**
     * Sends a GET with no body. Unlike requestAds, it calls every callback directly on the network
     * task rather than dispatching it to MAIN, and it passes the raw response to onResponse
     * without parsing it.
     */
    public void fetchVastAd(final String url, final ApiCallback callback) {
        executor.dispatch(ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.sendRequest(url, null, HttpMethod.GET);
                    if (response.isSuccess()) {
                        callback.onResponse(response);
                    } else {
                        SdkLog.error("Error while fetching VAST ad, status code: " + response.getResponseCode());
                        callback.onErrorResponse(response);
                    }
                } catch (IOException e) {
                    SdkLog.error("Error while fetching VAST ad, could not connect to server");
                    SdkLog.logException(e);
                    callback.onException(e);
                }
            }
        });
    }

    /**
     * onRedirected fires after an intent has been started for either the resolved URL or the
     * fallback URL. onRedirectFailed fires on MAIN, after the toast and the overlay dismissal,
     * when resolving or opening fails.
     */
    public interface RedirectCallback {
        void onRedirected();

        void onRedirectFailed();
    }

}
