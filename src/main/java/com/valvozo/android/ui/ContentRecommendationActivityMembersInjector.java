package com.valvozo.android.ui;

import app.ads.Consumer;
import app.ads.DeviceInfo;
import app.ads.KeyRepeatFilter;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationEventHandler;
import app.ads.SessionTracker;
import app.ads.Supplier;

/**
 * Injects ContentRecommendationActivity: BaseActivity fields through baseInjector, then its own
 * five fields from the suppliers.
 */
public final class ContentRecommendationActivityMembersInjector implements Consumer<ContentRecommendationActivity> {

    private final Consumer<BaseActivity> baseInjector;
    private final Supplier<KeyRepeatFilter> backHandlerProvider;
    private final Supplier<RecentRecommendationsStore> serviceProvider;
    private final Supplier<SessionTracker> lifecycleProvider;
    private final Supplier<RecommendationEventHandler> eventProvider;
    private final Supplier<DeviceInfo> analyticsProvider;

    public ContentRecommendationActivityMembersInjector(
            Consumer<BaseActivity> baseInjector,
            Supplier<KeyRepeatFilter> backHandlerProvider,
            Supplier<RecentRecommendationsStore> serviceProvider,
            Supplier<SessionTracker> lifecycleProvider,
            Supplier<RecommendationEventHandler> eventProvider,
            Supplier<DeviceInfo> analyticsProvider) {

        // These asserts only run with assertions enabled. Otherwise a null supplier fails at the
        // first accept.
        assert baseInjector != null;
        this.baseInjector = baseInjector;

        assert backHandlerProvider != null;
        this.backHandlerProvider = backHandlerProvider;

        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;

        assert lifecycleProvider != null;
        this.lifecycleProvider = lifecycleProvider;

        assert eventProvider != null;
        this.eventProvider = eventProvider;

        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;

    }

    @Override
    public void accept(ContentRecommendationActivity instance) {
        // A null instance is rejected before anything is injected.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base fields are injected before this class's own.
        baseInjector.accept(instance);
        instance.backHandler = backHandlerProvider.get();
        instance.service = serviceProvider.get();
        instance.lifecycle = lifecycleProvider.get();
        instance.eventHandler = eventProvider.get();
        // deviceInfo is filled from analyticsProvider.
        instance.deviceInfo = analyticsProvider.get();

    }

    public static Consumer<ContentRecommendationActivity> create(
            Consumer<BaseActivity> baseInjector,
            Supplier<KeyRepeatFilter> backHandlerProvider,
            Supplier<RecentRecommendationsStore> serviceProvider,
            Supplier<SessionTracker> lifecycleProvider,
            Supplier<RecommendationEventHandler> eventProvider,
            Supplier<DeviceInfo> analyticsProvider) {

        return new ContentRecommendationActivityMembersInjector(
                baseInjector,
                backHandlerProvider,
                serviceProvider,
                lifecycleProvider,
                eventProvider,
                analyticsProvider);

    }

}
