/*
 * Injects the fields of ContentRecommendationActivity. accept first hands the instance to the
 * BaseActivity injector, then sets the key repeat filter, recommendations store, session tracker,
 * event handler and device info from their suppliers. create is a static factory that forwards to
 * the constructor.
 */
package com.valvozo.android.ui;

import app.ads.Consumer;
import app.ads.DeviceInfo;
import app.ads.KeyRepeatFilter;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationEventHandler;
import app.ads.SessionTracker;
import app.ads.Supplier;

public final class ContentRecommendationActivityMembersInjector implements Consumer<ContentRecommendationActivity> {

    private final Consumer<BaseActivity> baseInjector;
    private final Supplier<KeyRepeatFilter> keyRepeatFilterProvider;
    private final Supplier<RecentRecommendationsStore> recommendationsStoreProvider;
    private final Supplier<SessionTracker> lifecycleProvider;
    private final Supplier<RecommendationEventHandler> eventProvider;
    private final Supplier<DeviceInfo> deviceInfoProvider;

    public ContentRecommendationActivityMembersInjector(
            Consumer<BaseActivity> baseInjector,
            Supplier<KeyRepeatFilter> keyRepeatFilterProvider,
            Supplier<RecentRecommendationsStore> recommendationsStoreProvider,
            Supplier<SessionTracker> lifecycleProvider,
            Supplier<RecommendationEventHandler> eventProvider,
            Supplier<DeviceInfo> deviceInfoProvider) {

        // These null checks only run with assertions enabled; a null supplier otherwise fails
        // later when accept calls get.
        assert baseInjector != null;
        this.baseInjector = baseInjector;

        assert keyRepeatFilterProvider != null;
        this.keyRepeatFilterProvider = keyRepeatFilterProvider;

        assert recommendationsStoreProvider != null;
        this.recommendationsStoreProvider = recommendationsStoreProvider;

        assert lifecycleProvider != null;
        this.lifecycleProvider = lifecycleProvider;

        assert eventProvider != null;
        this.eventProvider = eventProvider;

        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;

    }

    @Override
    public void accept(ContentRecommendationActivity instance) {
        // Rejects a null instance explicitly so the failure names the cause instead of surfacing
        // on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base members go in first so the BaseActivity-level fields are set before this subclass's
        // own fields.
        baseInjector.accept(instance);
        instance.keyRepeatFilter = keyRepeatFilterProvider.get();
        instance.recommendationsStore = recommendationsStoreProvider.get();
        instance.lifecycle = lifecycleProvider.get();
        instance.eventHandler = eventProvider.get();
        // deviceInfo is filled from deviceInfoProvider.
        instance.deviceInfo = deviceInfoProvider.get();

    }

    /**
     * Takes the same arguments in the same order as the constructor.
     */
    public static Consumer<ContentRecommendationActivity> create(
            Consumer<BaseActivity> baseInjector,
            Supplier<KeyRepeatFilter> keyRepeatFilterProvider,
            Supplier<RecentRecommendationsStore> recommendationsStoreProvider,
            Supplier<SessionTracker> lifecycleProvider,
            Supplier<RecommendationEventHandler> eventProvider,
            Supplier<DeviceInfo> deviceInfoProvider) {

        return new ContentRecommendationActivityMembersInjector(
                baseInjector,
                keyRepeatFilterProvider,
                recommendationsStoreProvider,
                lifecycleProvider,
                eventProvider,
                deviceInfoProvider);

    }

}
