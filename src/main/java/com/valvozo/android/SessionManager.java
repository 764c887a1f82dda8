package com.valvozo.android;

import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.MediaRendition;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import app.ads.AdListener;
import app.ads.ApiCallback;
import app.ads.ConfigStore;
import app.ads.CrashStorage;
import app.ads.HttpRequester;
import app.ads.HttpResponse;
import app.ads.LanDeviceScanner;
import app.ads.LocationProvider;
import app.ads.ResolutionSelector;
import app.ads.SdkLog;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;
import app.ads.VastAd;
import app.ads.VastParser;

public class SessionManager {

    /**
     * Delay before a failed session request is repeated: 60000 ms.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private ConfigStore settings;
    private CrashStorage crashStore;
    private UserProfileStore userInfo;
    private LanDeviceScanner lanDeviceScanner;
    private AdServerClient api;
    private ThreadDispatcher executor;
    private Handler handler;
    private HttpRequester httpClient;
    private LocationProvider locationProvider;
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            pingSession();
        }
    };

    public SessionManager(
            ThreadDispatcher executor,
            AdServerClient api,
            ConfigStore settings,
            CrashStorage crashStore,
            LanDeviceScanner lanDeviceScanner,
            UserProfileStore userInfo,
            HttpRequester httpClient,
            LocationProvider locationProvider
    ) {
        this.settings = settings;
        this.executor = executor;
        this.api = api;
        this.crashStore = crashStore;
        this.userInfo = userInfo;
        this.lanDeviceScanner = lanDeviceScanner;
        // The Handler binds to the Looper of the thread running the constructor, so that thread
        // needs a Looper. Pings and retries are posted there, and each one dispatches its request
        // back to the NETWORK thread.
        this.handler = new Handler();
        this.httpClient = httpClient;
        this.locationProvider = locationProvider;
    }

    /**
     * Sends nothing once REGISTERED_INSTALLATION is set, and that flag is set only after an HTTP
     * 200. A missing app or advertising id also skips the call. Any failure leaves the flag unset,
     * so the next call tries again.
     */
    void registerSdk() {
        final String appId = settings.getString(ConfigStore.StringKey.APP_ID);
        final String advertisingId = settings.getString(ConfigStore.StringKey.ADVERTISING_ID);
        if (TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(advertisingId) ||
                settings.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_INSTALLATION)) {
            return;
        }

        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("sdkVersion", "4.1.0");
                    params.put("appVersion", settings.getString(ConfigStore.StringKey.APP_VERSION));
                    HttpResponse response = api.requestInstall(appId, advertisingId, params.toString());
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        SdkLog.info("SERVER: Registered SDK");
                        settings.setFlag(ConfigStore.FlagKey.REGISTERED_INSTALLATION, true);
                    } else {
                        SdkLog.warn("Error while registering SDK, status code: " + response.getResponseCode());
                    }
                } catch (IOException e) {
                    SdkLog.warn("Error while registering SDK because of server connection exception");
                    SdkLog.logException(e);
                } catch (JSONException e) {
                    SdkLog.logException(e);
                }
            }
        });
    }

    /**
     * Follows the same once-only rule as registerSdk, keyed on REGISTERED_REFERRER, and is skipped
     * while no referrer is stored.
     */
    void registerReferrer() {
        final String referrer = settings.getString(ConfigStore.StringKey.REFERRER);
        final String appId = settings.getString(ConfigStore.StringKey.APP_ID);
        final String advertisingId = settings.getString(ConfigStore.StringKey.ADVERTISING_ID);
        if (TextUtils.isEmpty(referrer) ||
                TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(advertisingId) ||
                settings.isFlagEnabled(ConfigStore.FlagKey.REGISTERED_REFERRER)) {
            return;
        }

        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = api.reportConversion(appId, advertisingId, referrer);
                    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        SdkLog.debug("REFERRER: Successfully registered");
                        settings.setFlag(ConfigStore.FlagKey.REGISTERED_REFERRER, true);
                    } else {
                        SdkLog.warn("Error while registering referrer, server response code " + response.getResponseCode());
                    }
                } catch (IOException e) {
                    SdkLog.warn("Error while registering referrer because of server connection exception");
                    SdkLog.logException(e);
                }
            }
        });
    }

    public void fetchAd(final String placementId, final String adFormat, final ApiCallback callback) {
        final String appId = settings.getString(ConfigStore.StringKey.APP_ID);
        final String advertisingId = settings.getString(ConfigStore.StringKey.ADVERTISING_ID);
        final String sessionId = settings.getString(ConfigStore.StringKey.SESSION_ID);
        // Settings are read on the calling thread before dispatch. The response is delivered on
        // MAIN, but onException is called directly on the NETWORK thread.
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = api.requestAd(appId, placementId, advertisingId, adFormat, sessionId);
                    executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    SdkLog.warn("Connection timeout, request has been cancelled.");
                    callback.onException(e);
                } catch (IOException e) {
                    SdkLog.error("Error while fetching ad because of server connection exception");
                    callback.onException(e);
                    SdkLog.logException(e);
                }
            }
        });
    }

    /**
     * POST creates a session and schedules pings. putSession updates without scheduling a ping,
     * pingSession is the PUT that keeps the ping chain going, and endSession deletes the session
     * and cancels the pending ping.
     */
    public void postSession() {
        requestSession(HttpRequester.HttpMethod.POST, true);
    }

    public void putSession() {
        requestSession(HttpRequester.HttpMethod.PUT, false);
    }

    public void pingSession() {
        requestSession(HttpRequester.HttpMethod.PUT, true);
    }

    public void endSession() {
        requestSession(HttpRequester.HttpMethod.DELETE, false);
    }

    /**
     * Each stored crash is sent once per call, and those that fail or throw IOException are
     * written back for the next call. Entries that are not JSON objects are dropped. The store is
     * rewritten only when it had entries, and it becomes empty when all of them succeed.
     */
    public void sendCrashReports() {
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                JSONArray crashes = crashStore.readCrashes();
                if (crashes != null && crashes.length() != 0) {
                    JSONArray failedCrashes = new JSONArray();
                    String appId = settings.getString(ConfigStore.StringKey.APP_ID);
                    for (int i = 0; i < crashes.length(); i++) {
                        try {
                            JSONObject object = crashes.getJSONObject(i);
                            try {
                                HttpResponse response = api.sendError(appId, object);
                                if (!response.isSuccess()) {
                                    failedCrashes.put(object);
                                }
                            } catch (IOException e) {
                                failedCrashes.put(object);
                                SdkLog.logExceptionWithMessage(e, "Error while sending crash because of server connection exception");
                            }
                        } catch (JSONException e) {
                            SdkLog.logExceptionWithMessage(e, "Error while sending crash because could not parse JSON");
                        }
                    }
                    crashStore.writeCrashes(failedCrashes);
                }
            }
        });
    }

    private void requestSession(HttpRequester.HttpMethod method, boolean schedulePing) {
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, createSessionRunnable(method, schedulePing));
    }

    private Runnable createSessionRunnable(final HttpRequester.HttpMethod method, final boolean schedulePing) {
        // The session id is read when the runnable is built, while the other settings are read
        // when it runs. A retry builds a new runnable, so it picks up any id stored in the
        // meantime; a DELETE is repeated as it is, since endSession has cleared the stored id.
        final String sessionId = settings.getString(ConfigStore.StringKey.SESSION_ID);
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = settings.getString(ConfigStore.StringKey.APP_ID);
                    String advertisingId = settings.getString(ConfigStore.StringKey.ADVERTISING_ID);
                    String userId = settings.getString(ConfigStore.StringKey.USER_ID);
                    JSONObject params = buildSessionBody(sessionId, advertisingId, userId);
                    HttpResponse response = api.sendSession(appId, method, params);
                    handleResponse(response, method, schedulePing);
                    // Cancels any pending ping once the DELETE has been handled. This is skipped
                    // when the request throws IOException, since that path only schedules a retry.
                    if (method.equals(HttpRequester.HttpMethod.DELETE)) {
                        handler.removeCallbacks(pingRunnable);
                    }
                } catch (JSONException e) {
                    SdkLog.warn("Error while logging session, invalid JSON");
                    SdkLog.logException(e);
                } catch (IOException e) {
                    SdkLog.warn("Error while logging session because of server connection exception");
                    retrySession(method, schedulePing);
                    SdkLog.logException(e);
                }
            }

            @NonNull
            private JSONObject buildSessionBody(String sessionId, String advertisingId, String userId) throws JSONException {
                JSONObject body = new JSONObject();
                if (!TextUtils.isEmpty(sessionId)) {
                    body.put("sessionId", sessionId);
                }
                Location location = locationProvider.getLastLocation();
                JSONObject locationJson = locationJson(location);
                if (locationJson != null) {
                    body.put("location", locationJson);
                }
                body.put("identifierForAds", advertisingId);
                body.put("sdkVersion", "4.1.0");
                body.put("appVersion", settings.getString(ConfigStore.StringKey.APP_VERSION));
                body.put("timezone", TimeZone.getDefault().getID());
                body.put("language", Locale.getDefault().getDisplayLanguage());
                body.put("thirdPartyUserId", userId);
                addUserInfo(body);
                addDevices(body);
                return body;
            }

            private JSONObject locationJson(Location lastLocation) throws JSONException {
                JSONObject locationJson = null;
                if (lastLocation != null) {
                    locationJson = new JSONObject();
                    double lat = lastLocation.getLatitude();
                    double lon = lastLocation.getLongitude();
                    locationJson.put("lat", lat);
                    locationJson.put("lon", lon);
                }
                return locationJson;
            }

            private void addDevices(JSONObject body) throws JSONException {
                JSONArray jsonArray = new JSONArray();
                String[] devices = lanDeviceScanner.getDevices();
                for (String device : devices) {
                    jsonArray.put(device);
                }
                if (jsonArray.length() > 0) {
                    body.put("devices", jsonArray);
                }
            }

            // A 404 on PUT (update or ping) starts a fresh session with POST instead of retrying.
            // Any other failure repeats the same method and ping flag after one minute, with no
            // limit on attempts.
            private void handleResponse(HttpResponse response, HttpRequester.HttpMethod method, boolean schedulePing) throws JSONException, IOException {
                if (response.isSuccess()) {
                    storeSessionId(response);
                    if (schedulePing) {
                        schedulePing(response);
                    }
                } else if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND &&
                        method.equals(HttpRequester.HttpMethod.PUT)) {
                    postSession();
                } else {
                    retrySession(method, schedulePing);
                }
            }

            // Only POST responses carry a new session id; PUT and DELETE keep the stored one. A
            // POST success without "sessionId" throws JSONException, which is logged and not
            // retried, and no ping is scheduled.
            private void storeSessionId(HttpResponse response) throws JSONException, IOException {
                if (method == HttpRequester.HttpMethod.POST) {
                    JSONObject jsonObject = response.getJson();
                    String sessionId = jsonObject.getString("sessionId");
                    settings.setString(ConfigStore.StringKey.SESSION_ID, sessionId);
                }
            }

            // pingInterval is in seconds; a missing value gives -1 and ends the ping chain.
            // Example: 30 posts pingRunnable after 30000 ms; 0 posts it with no delay. Each ping
            // is a PUT with schedulePing true, so pings go on only while the server keeps
            // returning an interval.
            private void schedulePing(HttpResponse response) throws JSONException, IOException {
                if (method != HttpRequester.HttpMethod.DELETE) {
                    JSONObject jsonObject = response.getJson();
                    int pingInterval = jsonObject.optInt("pingInterval", -1);
                    if (pingInterval >= 0) {
                        long pingIntervalMillis = TimeUnit.SECONDS.toMillis(pingInterval);
                        handler.postDelayed(pingRunnable, pingIntervalMillis);
                    }
                }
            }

            private void retrySession(final HttpRequester.HttpMethod method, final boolean schedulePing) {
                final Runnable request = this;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (method == HttpRequester.HttpMethod.DELETE) {
                            executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, request);
                        } else {
                            requestSession(method, schedulePing);
                        }
                    }
                }, RETRY_DELAY_MILLIS);
            }
        };
    }

    /**
     * Age counts only when positive, and gender and keywords only when non-empty. The "user"
     * object is omitted when none of them qualify.
     */
    private void addUserInfo(JSONObject body) throws JSONException {
        JSONObject userJson = new JSONObject();
        int age = userInfo.getAge();
        String gender = userInfo.getGender();
        String keywords = userInfo.getKeywords();

        if (age > 0) {
            userJson.put("age", age);
        }
        if (!TextUtils.isEmpty(gender)) {
            userJson.put("gender", gender);
        }
        if (!TextUtils.isEmpty(keywords)) {
            userJson.put("keywords", keywords);
        }
        if (userJson.length() > 0) {
            body.put("user", userJson);
        }
    }

    /**
     * The response is not inspected and failures are only logged, so the info is not retried.
     */
    public void postAdInfo(final AdsResponse.Ad ad, final int events) {
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = settings.getString(ConfigStore.StringKey.APP_ID);
                    String advertisingId = settings.getString(ConfigStore.StringKey.ADVERTISING_ID);
                    String userId = settings.getString(ConfigStore.StringKey.USER_ID);

                    JSONObject params = new JSONObject();
                    params.put("identifierForAds", advertisingId);
                    params.put("sdkVersion", "4.1.0");
                    params.put("appVersion", settings.getString(ConfigStore.StringKey.APP_VERSION));
                    params.put("thirdPartyUserId", userId);
                    params.put("aid", ad.getAdvertiserId());
                    params.put("cid", ad.getCampaignId());
                    params.put("statusCode", events);

                    api.sendAdInfo(appId, params);
                } catch (JSONException e) {
                    SdkLog.warn("Error while posting ad info, invalid JSON");
                    SdkLog.logException(e);
                } catch (IOException e) {
                    SdkLog.warn("Error while posting ad info because of server connection exception");
                    SdkLog.logException(e);
                }
            }
        });
    }

    public void loadVastAd(final AdsResponse adsResponse, final AdListener listener) {
        String markupUrl = adsResponse.getAd().getMarkupUrl();
        loadVast(markupUrl, adsResponse, new LinkedList<String>(), new TreeMap<Integer, List<VastAd>>(), listener);
    }

    /**
     * history holds the XML of each wrapper followed, in order, and ends with the accepted ad.
     * fallbacks maps a history index to the untried sibling ads from that level. Both are shared
     * by every recursive load of one chain; loadVastAd starts each chain with empty ones.
     */
    private void loadVast(String vastUrl,
                          final AdsResponse adsResponse,
                          final List<String> history,
                          final TreeMap<Integer, List<VastAd>> fallbacks,
                          final AdListener listener) {
        SdkGraph.Holder.get().getAdActionController().fetchVastAd(vastUrl, new ApiCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                super.onResponse(response);
                try {
                    List<VastAd> vastList = VastParser.parseAds(response.getBody());
                    handleVastList(vastList);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    SdkLog.warn("Error while parsing VAST configuration");
                    failOrFallback(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Couldn't parse the VAST configuration", e);
                }
            }

            // Tries ads in list order. A wrapper with a tag URI is followed. An inline ad is
            // accepted only if it has media files and the chosen rendition's URL answers with 2xx.
            // Anything else moves on to the next sibling or stored fallback. The URL check waits
            // on getResponseCode for each candidate.
            private void handleVastList(List<VastAd> vastList) {
                if (vastList.isEmpty()) {
                    SdkLog.warn("VAST model is empty. Trying to get fallback VAST.");
                    vastList = nextFallback(vastList);
                }
                while (!vastList.isEmpty()) {
                    VastAd vast = vastList.get(0);
                    MediaRendition selectedMedia = ResolutionSelector.pickBestResolution(vast.getMediaFiles());
                    if (vast.hasWrapper()) {
                        if (!vast.getVastAdTagUri().isEmpty()) {
                            followWrapper(vastList, vast);
                            return;
                        } else {
                            SdkLog.warn("VAST wrapper doesn't have VastAdTagUrl. Trying to get fallback VAST.");
                        }
                    } else if (!vast.getMediaFiles().isEmpty() && isUrlAvailable(selectedMedia.getUrl())) {
                        acceptAd(vast);
                        return;
                    } else {
                        SdkLog.warn("Couldn't load ad media file. Trying to get fallback VAST.");
                    }
                    vastList = nextFallback(vastList);
                }
                // The loop only exits with an empty list, so reaching here means every ad and
                // every stored fallback was rejected.
                if (vastList.isEmpty()) {
                    SdkLog.error("No more fallback VAST models. Loading VAST ad failed.");
                    listener.onError(ColorTvError.ErrorCode.NO_ADS, "No ads are present in the VAST tag");
                }
            }

            private void followWrapper(List<VastAd> vastList, VastAd vast) {
                recordWrapperUrl(vastList);
                loadVast(vast.getVastAdTagUri(), adsResponse, history, fallbacks, listener);
            }

            private void recordWrapperUrl(List<VastAd> vastList) {
                String xml = vastList.get(0).toString();
                history.add(xml);
                storeFallbacks(vastList, history.size() - 1);
            }

            // Removes the wrapper being followed and keeps its siblings under that wrapper's
            // history index, so nextFallback can try them if the wrapped chain fails. An empty
            // remainder is not stored, so every stored list is non-empty.
            private void storeFallbacks(List<VastAd> vastList, int position) {
                vastList.remove(0);
                if (!vastList.isEmpty()) {
                    fallbacks.put(position, vastList);
                }
            }

            // The accepted ad's XML is appended last, so the ad receives the whole chain from the
            // first wrapper down to the inline ad.
            private void acceptAd(VastAd vast) {
                history.add(vast.toString());
                adsResponse.getAd().setVastResponses(history);
                listener.onAdLoaded(adsResponse);
            }

            // Drops the head of the list; once it is empty, resumes from the deepest wrapper that
            // still has untried siblings. History is cut back to that wrapper's index so its
            // sibling takes its place in the chain. Example: history [W], fallbacks {0: [B, C]};
            // when W's tag yields nothing usable, history becomes [] and [B, C] is tried next.
            private List<VastAd> nextFallback(List<VastAd> vastList) {
                if (!vastList.isEmpty()) {
                    vastList.remove(0);
                }
                if (vastList.isEmpty() && !fallbacks.isEmpty()) {
                    int fallbackPosition = fallbacks.lastKey();
                    truncateHistory(fallbackPosition);
                    vastList = popFallbacks();
                }
                return vastList;
            }

            private void truncateHistory(int position) {
                while (position < history.size()) {
                    history.remove(position);
                }
            }

            private List<VastAd> popFallbacks() {
                int lastKey = fallbacks.lastKey();
                List<VastAd> vastAdList = fallbacks.get(lastKey);
                fallbacks.remove(lastKey);
                return vastAdList;
            }

            // Called when the current response is unusable. Passing an empty list makes
            // nextFallback go straight to the stored fallbacks, and the listener gets onError only
            // when none remain.
            private void failOrFallback(ColorTvError.ErrorCode errorCode, String errorMessage, @Nullable Exception nullableCause) {
                List<VastAd> fallbackAds = nextFallback(new ArrayList<VastAd>());
                if (!fallbackAds.isEmpty()) {
                    handleVastList(fallbackAds);
                } else {
                    reportFailure(errorCode, errorMessage, nullableCause);
                }
            }

            private void reportFailure(ColorTvError.ErrorCode errorCode, String errorMessage, @Nullable Exception nullableCause) {
                SdkLog.logException(nullableCause);
                listener.onError(errorCode, errorMessage);
            }

            @Override
            public void onErrorResponse(HttpResponse response) {
                try {
                    failOrFallback(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR,
                            "Response failed with code: " + response.getResponseCode(),
                            null);
                } catch (IOException e) {
                    // ignore
                }
            }

            @Override
            public void onException(Exception exception) {
                failOrFallback(ColorTvError.ErrorCode.NETWORK_ERROR,
                        "Request failed", null);
            }
        });
    }

    /**
     * Only a 2xx status counts; 3xx, 4xx and 5xx responses and any IOException give false.
     */
    private boolean isUrlAvailable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = httpClient.openConnection(url, HttpRequester.HttpMethod.GET);
            return connection.getResponseCode() >= 200 && connection.getResponseCode() < 300;
        } catch (IOException e) {
            return false;
        } finally {
            // Only the status is read; the connection and its socket are let go.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void fetchRecommendations(final String contentId, final String category, final ApiCallback callback) {
        final String sessionId = settings.getString(ConfigStore.StringKey.SESSION_ID);
        // As in fetchAd, the session id is read at call time, and onException runs on the NETWORK
        // thread while responses go to MAIN.
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = settings.getString(ConfigStore.StringKey.APP_ID);
                    final HttpResponse response = api.fetchRecommendations(appId, contentId, category, sessionId);
                    executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    SdkLog.warn("Connection timeout, request has been cancelled.");
                    callback.onException(e);
                } catch (IOException e) {
                    SdkLog.error("Error while fetching content recommendation because of server connection exception");
                    callback.onException(e);
                    SdkLog.logException(e);
                }
            }
        });
    }

    /**
     * The session id is read at call time. The body leaves sessionId out when none is stored, and
     * a failed send is only logged.
     */
    public void trackVideoEvent(final String videoId, final String eventType, final int positionSeconds) {
        final String sessionId = settings.getString(ConfigStore.StringKey.SESSION_ID);
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = settings.getString(ConfigStore.StringKey.APP_ID);
                    JSONObject body = buildEventBody();
                    api.sendEvent(appId, videoId, body);
                } catch (JSONException e) {
                    SdkLog.logExceptionWithMessage(e, "Error while preparing body for video tracking request");
                } catch (IOException e) {
                    SdkLog.logExceptionWithMessage(e, "Error while sending video tracking event because of server connection exception");
                }
            }

            private JSONObject buildEventBody() throws JSONException {
                JSONObject body = new JSONObject();
                if (!TextUtils.isEmpty(sessionId)) {
                    body.put("sessionId", sessionId);
                }
                body.put("videoId", videoId);
                body.put("eventType", eventType);
                body.put("positionSeconds", positionSeconds);
                return body;
            }
        });
    }

}
