/*
 * Counts nested session starts and ends so that only the outermost ones reach SessionManager. The
 * first startSession posts a session and increments the session statistic. Every endSession
 * releases the up-next fragment, and the one that brings the depth back to zero also ends the
 * session. It then clears the stored session id and recent ads, empties the three media caches and
 * stops location updates.
 */
package app.ads;

import com.valvozo.android.SessionManager;

public class SessionTracker {
    /**
     * Number of startSession calls not yet matched by endSession; it is package-private, so any
     * class in app.ads can read or change it.
     */
    int sessionDepth = 0;

    private final LocationProvider locationProvider;
    private final ShortVideoCache shortVideoCache;
    private final RecentAdsStore recentAds;
    private final LongVideoCache longVideoCache;
    private final ImageCache imageCache;
    private RecommendationEventHandler recommendationEvents;
    private StatsTracker analytics;
    private SessionManager sessionManager;
    private ConfigStore settingsStore;

    /**
     * Holds together all components that must be worked with when starting/ending a session.
     */
    public SessionTracker(ConfigStore settingsStore,
                          StatsTracker analytics,
                          SessionManager sessionManager,
                          LocationProvider locationProvider,
                          RecentAdsStore recentAds,
                          LongVideoCache longVideoCache,
                          ShortVideoCache shortVideoCache,
                          ImageCache imageCache,
                          RecommendationEventHandler recommendationEvents) {
        this.settingsStore = settingsStore;
        this.analytics = analytics;
        this.sessionManager = sessionManager;
        this.locationProvider = locationProvider;
        this.recentAds = recentAds;
        this.longVideoCache = longVideoCache;
        this.shortVideoCache = shortVideoCache;
        this.imageCache = imageCache;
        this.recommendationEvents = recommendationEvents;
    }

    /**
     * Does nothing outside a session; inside one it calls putSession without changing the depth.
     */
    public void flushSession() {
        if (sessionDepth > 0) {
            sessionManager.putSession();
        }
    }

    public void startSession() {
        if (sessionDepth == 0) {
            SdkLog.debug("SESSION: started");
            analytics.increment(StatsTracker.StatKey.SESSIONS_COUNT);
            sessionManager.postSession();
        }
        // The depth rises after the zero check, so two starts give depths 1 and 2 and only the
        // first one posts a session.
        ++sessionDepth;
        SdkLog.debug("SESSION: " + sessionDepth);
    }

    public void endSession() {
        --sessionDepth;
        recommendationEvents.releaseUpNextFragment();
        // Cleanup runs only at exactly zero. After two starts, the first end leaves depth 1 and
        // keeps caches and the session id.
        if (sessionDepth == 0) {
            sessionManager.endSession();
            settingsStore.setString(ConfigStore.StringKey.SESSION_ID, null);
            recentAds.clear();
            longVideoCache.clearDirectory();
            shortVideoCache.clearDirectory();
            imageCache.clearDirectory();
            locationProvider.stopUpdates();
        }
        SdkLog.debug("SESSION: " + sessionDepth);
    }
}
