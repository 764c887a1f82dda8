package app.ads;

import com.valvozo.android.SessionManager;

public class SessionTracker {
    /**
     * Number of startSession calls not yet matched by endSession.
     */
    int sessionDepth = 0;

    private final LocationProvider locationProvider;
    private final ShortVideoCache reportFlusher;
    private final RecentAdsStore dataCleaner;
    private final LongVideoCache playbackCleaner;
    private final ImageCache adCanceler;
    private RecommendationEventHandler heartbeat;
    private StatsTracker analytics;
    private SessionManager sessionTimer;
    private ConfigStore settingsStore;

    /**
     * Holds together all components that must be worked with when starting/ending a session.
     */
    public SessionTracker(ConfigStore settingsStore,
                          StatsTracker analytics,
                          SessionManager sessionTimer,
                          LocationProvider locationProvider,
                          RecentAdsStore dataCleaner,
                          LongVideoCache playbackCleaner,
                          ShortVideoCache reportFlusher,
                          ImageCache adCanceler,
                          RecommendationEventHandler heartbeat) {
        this.settingsStore = settingsStore;
        this.analytics = analytics;
        this.sessionTimer = sessionTimer;
        this.locationProvider = locationProvider;
        this.dataCleaner = dataCleaner;
        this.playbackCleaner = playbackCleaner;
        this.reportFlusher = reportFlusher;
        this.adCanceler = adCanceler;
        this.heartbeat = heartbeat;
    }

    /**
     * Acts only while at least one session is open.
     */
    public void flushSession() {
        if (sessionDepth > 0) {
            sessionTimer.putSession();
        }
    }

    public void startSession() {
        // Only the outermost start counts a session and posts it. Nested starts just raise the
        // depth.
        if (sessionDepth == 0) {
            SdkLog.debug("SESSION: started");
            analytics.increment(StatsTracker.StatKey.SESSIONS_COUNT);
            sessionTimer.postSession();
        }
        ++sessionDepth;
        SdkLog.debug("SESSION: " + sessionDepth);
    }

    /**
     * Each call must pair with an earlier startSession.
     */
    public void endSession() {
        --sessionDepth;
        // Runs on every end, nested or not.
        heartbeat.applyColors();
        // Cleanup runs only when the last open session ends, and the stored session id is cleared.
        if (sessionDepth == 0) {
            sessionTimer.endSession();
            settingsStore.setString(ConfigStore.StringKey.SESSION_ID, null);
            dataCleaner.clear();
            playbackCleaner.clearDirectory();
            reportFlusher.clearDirectory();
            adCanceler.clearDirectory();
            locationProvider.stopUpdates();
        }
        SdkLog.debug("SESSION: " + sessionDepth);
    }
}
