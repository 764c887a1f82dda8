/*
 * Builds the SDK's dependency graph from one SdkModule. initialize chains factory suppliers so
 * that each one receives the suppliers of its dependencies, then layers member injectors and
 * getters on top. Sdk reaches this class through SdkGraph.Holder and calls injectSdk to fill its
 * fields; UI classes call the other inject methods. Several suppliers expose one object under
 * different types, because SdkModule's as* methods return their argument. For example, the ad
 * controller and the ad presenter both come from the AdControllerImpl supplier.
 */
package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;
import com.valvozo.android.ui.AdScreen;
import com.valvozo.android.ui.AdScreenMembersInjector;
import com.valvozo.android.ui.ContentRecommendationActivityMembersInjector;
import com.valvozo.android.ui.DiscoveryCenterScreen;
import com.valvozo.android.ui.DiscoveryCenterScreenMembersInjector;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.valvozo.android.ui.views.CountdownTimerLayout;
import com.valvozo.android.ui.views.CountdownTimerLayoutInjector;
import com.valvozo.android.ui.views.FeaturedUnitLayout;
import com.valvozo.android.ui.views.FeaturedUnitLayoutInjector;

import app.ads.AdControllerImpl;
import app.ads.AdItemViewHolder;
import app.ads.AdItemViewHolderInjector;
import app.ads.ContactFormControllerInjector;
import app.ads.AdPrefetcher;
import app.ads.AdSession;
import app.ads.AdSessionInjector;
import app.ads.AnimationHelper;
import app.ads.BaseAdFragment;
import app.ads.BaseAdFragment_MembersInjector;
import app.ads.ClickHandler;
import app.ads.ConfigStore;
import app.ads.Consumer;
import app.ads.ContactFormController;
import app.ads.ControllerBundle;
import app.ads.Consumers;
import app.ads.CrashReporter;
import app.ads.CrashStorage;
import app.ads.CurrencyCache;
import app.ads.DeviceInfo;
import app.ads.EngagementFragment;
import app.ads.EngagementFragmentMembersInjector;
import app.ads.GenreViewHolder;
import app.ads.GridRecommendationAdapter;
import app.ads.GridRecommendationAdapterInjector;
import app.ads.ImageCache;
import app.ads.ImageLoader;
import app.ads.InterstitialFragment;
import app.ads.InterstitialFragment_MembersInjector;
import app.ads.KeyRepeatFilter;
import app.ads.LocationProvider;
import app.ads.LongVideoCache;
import app.ads.MobileTileViewHolder;
import app.ads.OverlayTileViewHolder;
import app.ads.OverlayTileViewHolderMembersInjector;
import app.ads.RecentAdsStore;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationAdapter;
import app.ads.TvRecommendationAdapter;
import app.ads.RecommendationAdapterInjector;
import app.ads.RecommendationConfig;
import app.ads.RecommendationEventHandler;
import app.ads.RecommendationFragment;
import app.ads.GridRecommendationFragment;
import app.ads.RecommendationFragmentMembersInjector;
import app.ads.RecommendationsController;
import app.ads.RecommendationsFragment;
import app.ads.ResourceHelper;
import app.ads.ScreenshotPagerAdapter;
import app.ads.ScreenshotPagerAdapterInjector;
import app.ads.ShortVideoCache;
import app.ads.SimpleUpNextFragment;
import app.ads.SimpleUpNextFragmentMembersInjector;
import app.ads.StatsTracker;
import app.ads.SessionTracker;
import app.ads.SubscriptionFormFragment;
import app.ads.SubscriptionFormMembersInjector;
import app.ads.Supplier;
import app.ads.LazySupplier;
import app.ads.ThreadDispatcher;
import app.ads.TileViewHolder;
import app.ads.TileViewHolderInjector;
import app.ads.TrackingEventSender;
import app.ads.TrackingEventSenderInjector;
import app.ads.UpNextFragment;
import app.ads.UpNextFragmentMembersInjector;
import app.ads.UserProfileStore;
import app.ads.VastVideoPlayer;
import app.ads.VastVideoPlayerInjector;
import app.ads.VideoPlayerFragment;
import app.ads.VideoPlayerFragmentMembersInjector;
import app.ads.VideoPreview;
import app.ads.VideoPreviewMembersInjector;
import app.ads.VideoTracker;
import app.ads.HttpRequester;
import app.ads.LanDeviceScanner;
import app.ads.AdPresenter;

/**
 * Object graph for the SDK. Every supplier and member injector is built once in initialize. Each
 * inject method hands its argument to one injector, and each getter reads one supplier. The
 * generic type of each field says what it yields.
 */
public final class SdkComponentImpl implements SdkComponent {
  /**
   * Passed to the session manager, the action controller, both services and the session tracker.
   * The Sdk, contact form and subscription form injectors also take it.
   */
  private Supplier<ConfigStore> settingsProvider;

  /**
   * Taken by the HTTP requester, the three caches, the image loader and most services.
   * Sdk.fetchAdvertisingId dispatches through the instance that Sdk receives from it.
   */
  private Supplier<ThreadDispatcher> executorProvider;

  private Supplier<CrashStorage> crashStorageProvider;

  private Supplier<HttpRequester> httpRequesterProvider;

  /**
   * Built on httpRequesterProvider and used only by the session manager and the action controller.
   */
  private Supplier<AdServerClient> adServerClientProvider;

  private Supplier<LanDeviceScanner> lanDeviceScannerProvider;

  private Supplier<UserProfileStore> userProfileStoreProvider;

  private Supplier<LocationProvider> locationProviderProvider;

  private Supplier<SessionManager> sessionManagerProvider;

  private Supplier<StatsTracker> statsTrackerProvider;

  private Supplier<RecentAdsStore> recentAdsStoreProvider;

  private Supplier<LongVideoCache> longVideoCacheProvider;

  private Supplier<ShortVideoCache> shortVideoCacheProvider;

  private Supplier<ImageCache> imageCacheProvider;

  private Supplier<ImageLoader> imageLoaderProvider;

  private Supplier<AdPrefetcher> adPrefetcherProvider;

  private Supplier<RecentRecommendationsStore> recentRecommendationsStoreProvider;

  private Supplier<CurrencyCache> currencyCacheProvider;

  /**
   * Injected into ad sessions, tracking event senders, VAST players and several fragments and
   * adapters, besides the services above.
   */
  private Supplier<AdActionController> adActionControllerProvider;

  private Supplier<DeviceInfo> deviceInfoProvider;

  private Supplier<RecommendationConfig> recommendationConfigProvider;

  private Supplier<ResourceHelper> resourceHelperProvider;

  /**
   * Source of both recommendationEventHandlerProvider and the public recommendationsController.
   */
  private Supplier<RecommendationsController> recommendationsProvider;

  private Supplier<RecommendationEventHandler> recommendationEventHandlerProvider;

  private Supplier<SessionTracker> sessionTrackerProvider;

  /**
   * Source of both adController and adPresenterProvider.
   */
  private Supplier<AdControllerImpl> adControllerImpl;

  private Supplier<ColorTvAdController> adController;

  private Supplier<ColorTvRecommendationsController> recommendationsController;

  private Supplier<VideoTracker> videoTrackingImpl;

  /**
   * Passed to the click handler as well as to the controller bundle.
   */
  private Supplier<ColorTvVideoTrackingController> videoTrackingController;

  /**
   * Yields the ControllerBundle that the Sdk receives and Sdk.getRecommendations returns.
   */
  private Supplier<ControllerBundle> controllerHub;

  private Supplier<AdPresenter> adPresenterProvider;

  /**
   * Invoked through injectSdk, which Sdk.create calls.
   */
  private Consumer<Sdk> sdkMembersInjector;

  private Consumer<AdSession> adSessionInjector;

  private Consumer<AdScreen> adScreenInjector;

  private Supplier<KeyRepeatFilter> keyRepeatFilterProvider;

  private Consumer<DiscoveryCenterScreen> discoveryCenterScreenInjector;

  private Consumer<ContentRecommendationActivity> recommendationActivityInjector;

  private Supplier<ClickHandler> clickHandlerProvider;

  private Consumer<UpNextFragment> upNextFragmentInjector;

  /**
   * Backed by AnimationHelperFactory, which asks the module for a new helper on each of its own
   * get calls.
   */
  private Supplier<AnimationHelper> animationHelperProvider;

  private Consumer<RecommendationFragment> recommendationFragmentInjector;

  /**
   * Assigned from recommendationFragmentInjector, not built separately.
   */
  private Consumer<GridRecommendationFragment> gridRecommendationFragmentInjector;

  /**
   * Its only use is as the base consumer of gridRecommendationAdapterInjector.
   */
  private Consumer<RecommendationAdapter<MobileTileViewHolder>> mobileTileAdapterInjector;

  private Consumer<GridRecommendationAdapter> gridRecommendationAdapterInjector;

  private Consumer<SimpleUpNextFragment> simpleUpNextFragmentInjector;

  private Consumer<RecommendationsFragment> recommendationsFragmentInjector;

  private Consumer<RecommendationAdapter<GenreViewHolder>> genreAdapterInjector;

  /**
   * Reuses genreAdapterInjector instead of a TV-specific injector.
   */
  private Consumer<TvRecommendationAdapter> tvRecommendationAdapterInjector;

  private Consumer<VideoPreview> videoPreviewInjector;

  private Supplier<CrashReporter> crashReporterProvider;

  private Consumer<ContactFormController> contactFormControllerInjector;

  private Consumer<TrackingEventSender> trackingEventSenderInjector;

  private Consumer<VastVideoPlayer> vastVideoPlayerInjector;

  private Consumer<BaseAdFragment> baseAdFragmentInjector;

  private Consumer<InterstitialFragment> interstitialFragmentInjector;

  private Consumer<SubscriptionFormFragment> subscriptionFormInjector;

  private Consumer<EngagementFragment> engagementFragmentInjector;

  private Consumer<VideoPlayerFragment> videoPlayerFragmentInjector;

  private Consumer<ScreenshotPagerAdapter> screenshotPagerAdapterInjector;

  private Consumer<AdItemViewHolder> adItemViewHolderInjector;

  private Consumer<TileViewHolder> tileViewHolderInjector;

  private Consumer<FeaturedUnitLayout> featuredUnitInjector;

  private Consumer<OverlayTileViewHolder> overlayTileViewHolderInjector;

  private Consumer<CountdownTimerLayout> countdownTimerInjector;

  /**
   * Private; instances come only from Builder.build, which has already rejected a missing module.
   * The assert runs only with assertions enabled.
   */
  private SdkComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * A builder may build several components. Each build runs initialize again and so gets its own
   * set of suppliers.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory receives the current value of the supplier fields passed to
   * it, so a field must be assigned above every line that passes it. Moving executorProvider below
   * httpRequesterProvider, for example, would hand HttpClientFactory a null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // First in the chain because the session manager, action controller, both services and three
    // injectors take it.
    this.settingsProvider =
          LazySupplier.of(ConfigStoreFactory.create(builder.sdkModule));

    // Needs only the module. It can sit anywhere above its first user, the HTTP requester
    // supplier.
    this.executorProvider =
          LazySupplier.of(TaskExecutorFactory.create(builder.sdkModule));

    // Unlike its neighbours this one is not wrapped in LazySupplier.of, so it holds the
    // CrashStorageFactory result as is. Its type is CrashStorage, and CrashReporterFactory takes it.
    this.crashStorageProvider =
          CrashStorageFactory.create(builder.sdkModule);

    // The requester is built on the dispatcher. The ad server client, session manager, image
    // loader, action controller, ad service, tracking event sender and crash path all depend on it
    // directly or through those.
    this.httpRequesterProvider =
          LazySupplier.of(
              HttpClientFactory.create(builder.sdkModule, executorProvider));

    // The AdServerClient supplier takes httpRequesterProvider, the HttpRequester supplier, so it follows
    // it.
    this.adServerClientProvider =
          LazySupplier.of(
              AdServerClientFactory.create(builder.sdkModule, httpRequesterProvider));

    // Takes only the module. The session manager is its only user in this graph.
    this.lanDeviceScannerProvider =
          LazySupplier.of(
              LanDeviceScannerFactory.create(builder.sdkModule));

    // Shared by the session manager and the Sdk injector. Sdk.getUserProfile returns the store the
    // Sdk received from it.
    this.userProfileStoreProvider =
          LazySupplier.of(
              UserProfileStoreFactory.create(builder.sdkModule));

    // Used only by the session manager and the session tracker.
    this.locationProviderProvider =
          LazySupplier.of(
              LocationProviderFactory.create(builder.sdkModule));

    // The SessionManager supplier takes eight suppliers, all assigned above. The AdActionController,
    // recommendations, ad controller, video tracking, session tracker and crash reporter suppliers
    // all take it, so it must stay ahead of them.
    this.sessionManagerProvider =
          LazySupplier.of(
              SessionManagerFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  crashStorageProvider,
                  adServerClientProvider,
                  executorProvider,
                  lanDeviceScannerProvider,
                  userProfileStoreProvider,
                  httpRequesterProvider,
                  locationProviderProvider));

    // Only the action controller and the session tracker take it.
    this.statsTrackerProvider =
          LazySupplier.of(
              StatsTrackerFactory.create(builder.sdkModule));

    // Needed by the session tracker, the ad service, and the ad screen and video player fragment
    // injectors.
    this.recentAdsStoreProvider =
          LazySupplier.of(
              RecentAdsStoreFactory.create(builder.sdkModule));

    // Both video caches take only the module and the dispatcher, so their order between themselves
    // is free. Both must precede the prefetcher and session tracker.
    this.longVideoCacheProvider =
          LazySupplier.of(
              LongVideoCacheFactory.create(builder.sdkModule, executorProvider));

    this.shortVideoCacheProvider =
          LazySupplier.of(
              ShortVideoCacheFactory.create(builder.sdkModule, executorProvider));

    // Feeds the image loader next and later the session tracker.
    this.imageCacheProvider =
          LazySupplier.of(
              ImageCacheFactory.create(builder.sdkModule, executorProvider));

    // ImageLoader needs the image cache, the dispatcher and the HTTP requester, all assigned
    // above.
    this.imageLoaderProvider =
          LazySupplier.of(
              ImageLoaderFactory.create(
                  builder.sdkModule,
                  imageCacheProvider,
                  executorProvider,
                  httpRequesterProvider));

    // The short video cache comes before the long one, matching SdkModule.createAdPrefetcher. The
    // two types differ, so swapping them does not compile.
    this.adPrefetcherProvider =
          LazySupplier.of(
              AdPrefetcherFactory.create(
                  builder.sdkModule, shortVideoCacheProvider, longVideoCacheProvider));

    // Used by the recommendations service, the click handler, and the recommendation activity and
    // up-next injectors.
    this.recentRecommendationsStoreProvider =
          LazySupplier.of(
              RecentRecommendationsStoreFactory.create(builder.sdkModule));

    // Taken by both the action controller and the ad service.
    this.currencyCacheProvider =
          LazySupplier.of(
              CurrencyCacheFactory.create(builder.sdkModule));

    // The AdActionController supplier needs currencyCacheProvider (CurrencyCache), so that must come
    // first. Recommendations, the click handler and several injectors below take this supplier in
    // turn.
    this.adActionControllerProvider =
          LazySupplier.of(
              AdActionControllerFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  statsTrackerProvider,
                  executorProvider,
                  adServerClientProvider,
                  sessionManagerProvider,
                  httpRequesterProvider,
                  currencyCacheProvider));

    // Needed by the recommendations service, the ad service and several injectors. getDeviceInfo
    // reads it as well.
    this.deviceInfoProvider =
          LazySupplier.of(
              DeviceInfoFactory.create(builder.sdkModule));

    // Read by the recommendations service, both adapter injectors, the two tile view holder
    // injectors and getRecommendationConfig.
    this.recommendationConfigProvider =
          LazySupplier.of(
              RecommendationConfigFactory.create(builder.sdkModule));

    // Read by both services, the video preview and countdown timer injectors, and
    // getResourceHelper.
    this.resourceHelperProvider =
          LazySupplier.of(
              ResourceHelperFactory.create(builder.sdkModule));

    // The RecommendationsController supplier takes eleven dependencies, among them
    // adActionControllerProvider. recommendationEventHandlerProvider and recommendationsController both wrap it, so
    // it must come before both.
    this.recommendationsProvider =
          LazySupplier.of(
              RecommendationsServiceFactory.create(
                  builder.sdkModule,
                  executorProvider,
                  settingsProvider,
                  sessionManagerProvider,
                  imageLoaderProvider,
                  adPrefetcherProvider,
                  recentRecommendationsStoreProvider,
                  adActionControllerProvider,
                  deviceInfoProvider,
                  recommendationConfigProvider,
                  resourceHelperProvider));

    // This is the RecommendationEventHandler view of the recommendations supplier.
    // SdkModule.asRecommendationEventHandler returns the service object itself.
    this.recommendationEventHandlerProvider =
          LazySupplier.of(
              RecommendationEventHandlerFactory.create(builder.sdkModule, recommendationsProvider));

    // The SessionTracker supplier needs recommendationEventHandlerProvider, which chains back through
    // recommendationsProvider and adActionControllerProvider. It can only be built after all three.
    this.sessionTrackerProvider =
          LazySupplier.of(
              SessionTrackerFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  statsTrackerProvider,
                  sessionManagerProvider,
                  locationProviderProvider,
                  recentAdsStoreProvider,
                  longVideoCacheProvider,
                  shortVideoCacheProvider,
                  imageCacheProvider,
                  recommendationEventHandlerProvider));

    // One AdControllerImpl supplier feeds both adController (the public ColorTvAdController) and
    // adPresenterProvider (AdPresenter).
    this.adControllerImpl =
          LazySupplier.of(
              AdServiceFactory.create(
                  builder.sdkModule,
                  executorProvider,
                  settingsProvider,
                  sessionManagerProvider,
                  imageLoaderProvider,
                  adPrefetcherProvider,
                  recentAdsStoreProvider,
                  deviceInfoProvider,
                  resourceHelperProvider,
                  httpRequesterProvider,
                  currencyCacheProvider));

    // Wraps the adControllerImpl supplier. SdkModule.asAdController returns the service it is
    // given unchanged.
    this.adController =
          LazySupplier.of(
              AdControllerFactory.create(builder.sdkModule, adControllerImpl));

    // Wraps recommendationsProvider. SdkModule.asRecommendationsController also returns its
    // argument.
    this.recommendationsController =
          LazySupplier.of(
              RecommendationsControllerFactory.create(
                  builder.sdkModule, recommendationsProvider));

    // Needs only the session manager and must precede videoTrackingController.
    this.videoTrackingImpl =
          LazySupplier.of(
              VideoTrackerFactory.create(builder.sdkModule, sessionManagerProvider));

    // Must precede both controllerHub and clickHandlerProvider, which take it.
    this.videoTrackingController =
          LazySupplier.of(
              VideoTrackingControllerFactory.create(builder.sdkModule, videoTrackingImpl));

    // Requires all three public controller suppliers above.
    this.controllerHub =
          LazySupplier.of(
              ControllerBundleFactory.create(
                  builder.sdkModule,
                  adController,
                  recommendationsController,
                  videoTrackingController));

    // Second user of adControllerImpl; SdkModule.asAdPresenter returns its argument as well. The
    // Sdk, ad session, ad screen and discovery screen injectors take it, so it precedes all four.
    this.adPresenterProvider =
          LazySupplier.of(
              AdPresenterFactory.create(builder.sdkModule, adControllerImpl));

    // The arguments must follow SdkMembersInjector.create: ConfigStore, ThreadDispatcher,
    // SessionManager, SessionTracker, UserProfileStore, ControllerBundle, AdPresenter. It needs
    // controllerHub and adPresenterProvider, so it comes after both.
    this.sdkMembersInjector =
        SdkMembersInjector.create(
            settingsProvider,
            executorProvider,
            sessionManagerProvider,
            sessionTrackerProvider,
            userProfileStoreProvider,
            controllerHub,
        adPresenterProvider);

    // Both suppliers it takes are assigned above: the action controller and the presenter.
    this.adSessionInjector =
        AdSessionInjector.create(adActionControllerProvider, adPresenterProvider);

    // Takes the recent ads store, the presenter and the session tracker, all assigned above.
    this.adScreenInjector =
        AdScreenMembersInjector.create(
            recentAdsStoreProvider,
            adPresenterProvider,
            sessionTrackerProvider);

    // Its only users are the two screen injectors that follow.
    this.keyRepeatFilterProvider =
          LazySupplier.of(
              KeyRepeatFilterFactory.create(builder.sdkModule));

    // The AdScreen injector fills the first slot, where most other injectors take a no-op
    // consumer. adScreenInjector must therefore be assigned above.
    this.discoveryCenterScreenInjector =
        DiscoveryCenterScreenMembersInjector.create(
            adScreenInjector, keyRepeatFilterProvider, adPresenterProvider);

    // Gets a no-op first slot plus five suppliers. recommendationEventHandlerProvider and
    // sessionTrackerProvider must already exist.
    this.recommendationActivityInjector =
        ContentRecommendationActivityMembersInjector.create(
            Consumers.noOpConsumer(),
            keyRepeatFilterProvider,
            recentRecommendationsStoreProvider,
            sessionTrackerProvider,
            recommendationEventHandlerProvider,
            deviceInfoProvider);

    // Needs videoTrackingController, so it stays below the video tracking suppliers. The up-next
    // and recommendation fragment injectors take it next.
    this.clickHandlerProvider =
          LazySupplier.of(
              ClickHandlerFactory.create(
                  builder.sdkModule,
                  recentRecommendationsStoreProvider,
                  recommendationEventHandlerProvider,
                  adActionControllerProvider,
                  videoTrackingController));

    // Receives both the event handler and the public recommendations controller. Both come from
    // the same recommendations supplier.
    this.upNextFragmentInjector =
        UpNextFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            clickHandlerProvider,
            imageLoaderProvider,
            recentRecommendationsStoreProvider,
            recommendationEventHandlerProvider,
            recommendationsController,
            adActionControllerProvider,
            deviceInfoProvider);

    // Takes just the module. Only injectors below and getAnimationHelper use it.
    this.animationHelperProvider =
          LazySupplier.of(
              AnimationHelperFactory.create(builder.sdkModule));

    // The grid fragment and recommendations fragment injectors reuse this consumer, so it must be
    // assigned before both.
    this.recommendationFragmentInjector =
        RecommendationFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            clickHandlerProvider,
            animationHelperProvider,
            adActionControllerProvider);

    // Reuses recommendationFragmentInjector through Consumers.asConsumer rather than a
    // grid-specific injector.
    this.gridRecommendationFragmentInjector =
        Consumers.asConsumer(recommendationFragmentInjector);

    // Only use is as the base of gridRecommendationAdapterInjector below.
    this.mobileTileAdapterInjector =
        RecommendationAdapterInjector.create(
            Consumers.noOpConsumer(),
            adActionControllerProvider,
            recommendationConfigProvider,
            executorProvider);

    // The grid adapter injector builds on mobileTileAdapterInjector, so that one must exist first.
    this.gridRecommendationAdapterInjector =
        GridRecommendationAdapterInjector.create(mobileTileAdapterInjector, deviceInfoProvider);

    // Takes only device info beyond its no-op first slot.
    this.simpleUpNextFragmentInjector =
        SimpleUpNextFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            deviceInfoProvider);

    // Same reuse of recommendationFragmentInjector as the grid fragment injector.
    this.recommendationsFragmentInjector =
        Consumers.asConsumer(recommendationFragmentInjector);

    // Same arguments as mobileTileAdapterInjector, but a separate instance typed for
    // GenreViewHolder adapters.
    this.genreAdapterInjector =
        RecommendationAdapterInjector.create(
            Consumers.noOpConsumer(),
            adActionControllerProvider,
            recommendationConfigProvider,
            executorProvider);

    // TvRecommendationAdapter is injected through the GenreViewHolder variant above, via
    // Consumers.asConsumer.
    this.tvRecommendationAdapterInjector =
        Consumers.asConsumer(genreAdapterInjector);

    // Takes no base consumer, only four suppliers.
    this.videoPreviewInjector =
        VideoPreviewMembersInjector.create(
            executorProvider, resourceHelperProvider, imageLoaderProvider, shortVideoCacheProvider);

    // Sdk.init reaches this supplier through getCrashReporter during startup.
    this.crashReporterProvider =
          LazySupplier.of(
              CrashReporterFactory.create(
                  builder.sdkModule,
                  crashStorageProvider,
                  sessionManagerProvider,
                  executorProvider));

    // Takes no base consumer, only the action controller and settings.
    this.contactFormControllerInjector =
        ContactFormControllerInjector.create(
            adActionControllerProvider, settingsProvider);

    this.trackingEventSenderInjector =
        TrackingEventSenderInjector.create(
            adActionControllerProvider, executorProvider, httpRequesterProvider);

    this.vastVideoPlayerInjector =
        VastVideoPlayerInjector.create(
            executorProvider, longVideoCacheProvider, adActionControllerProvider);

    // Base for the interstitial and engagement injectors, so it comes before both.
    this.baseAdFragmentInjector =
        BaseAdFragment_MembersInjector.create(
            Consumers.noOpConsumer(), animationHelperProvider);

    // Chains baseAdFragmentInjector first, so that field must be assigned above.
    this.interstitialFragmentInjector =
        InterstitialFragment_MembersInjector.create(
            baseAdFragmentInjector, adActionControllerProvider, imageLoaderProvider);

    this.subscriptionFormInjector =
        SubscriptionFormMembersInjector.create(
            Consumers.noOpConsumer(),
            settingsProvider,
            animationHelperProvider);

    // Also chains baseAdFragmentInjector, adding the dispatcher and image loader.
    this.engagementFragmentInjector =
        EngagementFragmentMembersInjector.create(
            baseAdFragmentInjector, executorProvider, imageLoaderProvider);

    this.videoPlayerFragmentInjector =
        VideoPlayerFragmentMembersInjector.create(
            Consumers.noOpConsumer(), recentAdsStoreProvider);

    this.screenshotPagerAdapterInjector =
        ScreenshotPagerAdapterInjector.create(
            Consumers.noOpConsumer(), imageLoaderProvider);

    this.adItemViewHolderInjector =
        AdItemViewHolderInjector.create(
            Consumers.noOpConsumer(), imageLoaderProvider);

    this.tileViewHolderInjector =
        TileViewHolderInjector.create(
            Consumers.noOpConsumer(), imageLoaderProvider, recommendationConfigProvider);

    this.featuredUnitInjector =
        FeaturedUnitLayoutInjector.create(
            Consumers.noOpConsumer(), imageLoaderProvider, animationHelperProvider);

    this.overlayTileViewHolderInjector =
        OverlayTileViewHolderMembersInjector.create(
            Consumers.noOpConsumer(), recommendationConfigProvider);

    // Last assignment, and nothing depends on it.
    this.countdownTimerInjector =
        CountdownTimerLayoutInjector.create(
            Consumers.noOpConsumer(), resourceHelperProvider);
  }

  @Override
  public void injectSdk(Sdk sdk) {
    // Called from Sdk.create and fills all seven Sdk fields. SdkMembersInjector throws if sdk is
    // null.
    sdkMembersInjector.accept(sdk);
  }

  @Override
  public void injectAdSession(AdSession adSession) {
    adSessionInjector.accept(adSession);
  }

  @Override
  public void injectAdScreen(AdScreen adScreen) {
    adScreenInjector.accept(adScreen);
  }

  @Override
  public void injectDiscoveryCenterScreen(DiscoveryCenterScreen discoveryCenterScreen) {
    discoveryCenterScreenInjector.accept(discoveryCenterScreen);
  }

  @Override
  public void injectRecommendationActivity(ContentRecommendationActivity recommendationActivity) {
    recommendationActivityInjector.accept(recommendationActivity);
  }

  @Override
  public void injectRecommendationFragment(RecommendationFragment recommendationFragment) {
    // Also backs the grid fragment and recommendations fragment consumers.
    recommendationFragmentInjector.accept(recommendationFragment);
  }

  @Override
  public void injectGridRecommendationAdapter(GridRecommendationAdapter adapter) {
    // Uses the grid injector, which was built on top of mobileTileAdapterInjector.
    gridRecommendationAdapterInjector.accept(adapter);
  }

  @Override
  public void injectSimpleUpNextFragment(SimpleUpNextFragment simpleUpNextFragment) {
    simpleUpNextFragmentInjector.accept(simpleUpNextFragment);
  }

  @Override
  public void injectTvRecommendationAdapter(TvRecommendationAdapter recommendationAdapter) {
    // Runs genreAdapterInjector through the asConsumer wrapper.
    tvRecommendationAdapterInjector.accept(recommendationAdapter);
  }

  @Override
  public void injectVideoPreview(VideoPreview preview) {
    videoPreviewInjector.accept(preview);
  }

  @Override
  public AdActionController getAdActionController() {
    // Getters read their supplier when called, not when the graph is built.
    return adActionControllerProvider.get();
  }

  @Override
  public CrashReporter getCrashReporter() {
    // Both Sdk.init overloads call this and discard the result.
    return crashReporterProvider.get();
  }

  @Override
  public ResourceHelper getResourceHelper() {
    return resourceHelperProvider.get();
  }

  @Override
  public AnimationHelper getAnimationHelper() {
    // The factory under this supplier makes a new helper per get. Whether callers share one
    // depends on the LazySupplier wrapper.
    return animationHelperProvider.get();
  }

  @Override
  public RecommendationConfig getRecommendationConfig() {
    return recommendationConfigProvider.get();
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    return deviceInfoProvider.get();
  }

  @Override
  public void injectContactFormController(ContactFormController contactFormController) {
    contactFormControllerInjector.accept(contactFormController);
  }

  @Override
  public void injectTrackingEventSender(TrackingEventSender trackingEventSender) {
    trackingEventSenderInjector.accept(trackingEventSender);
  }

  @Override
  public void injectVastVideoPlayer(VastVideoPlayer vastVideoPlayer) {
    vastVideoPlayerInjector.accept(vastVideoPlayer);
  }

  @Override
  public void injectBaseAdFragment(BaseAdFragment fragment) {
    // Base ad fragments receive only the animation helper.
    baseAdFragmentInjector.accept(fragment);
  }

  @Override
  public void injectInterstitialFragment(InterstitialFragment interstitialFragment) {
    interstitialFragmentInjector.accept(interstitialFragment);
  }

  @Override
  public void injectSubscriptionFormFragment(SubscriptionFormFragment fragment) {
    subscriptionFormInjector.accept(fragment);
  }

  @Override
  public void injectEngagementFragment(EngagementFragment engagementFragment) {
    engagementFragmentInjector.accept(engagementFragment);
  }

  @Override
  public void injectVideoPlayerFragment(VideoPlayerFragment videoPlayerFragment) {
    videoPlayerFragmentInjector.accept(videoPlayerFragment);
  }

  @Override
  public void injectScreenshotPagerAdapter(ScreenshotPagerAdapter adapter) {
    screenshotPagerAdapterInjector.accept(adapter);
  }

  @Override
  public void injectAdItemViewHolder(AdItemViewHolder v) {
    adItemViewHolderInjector.accept(v);
  }

  @Override
  public void injectTileViewHolder(TileViewHolder tileViewHolder) {
    tileViewHolderInjector.accept(tileViewHolder);
  }

  @Override
  public void injectFeaturedUnit(FeaturedUnitLayout layout) {
    featuredUnitInjector.accept(layout);
  }

  @Override
  public void injectOverlayTileViewHolder(OverlayTileViewHolder holder) {
    overlayTileViewHolderInjector.accept(holder);
  }

  @Override
  public void injectCountdownTimer(CountdownTimerLayout layout) {
    countdownTimerInjector.accept(layout);
  }

  @Override
  public void injectUpNextFragment(UpNextFragment fragment) {
    upNextFragmentInjector.accept(fragment);
  }

  /**
   * Obtainable only through SdkComponentImpl.builder(). Set the module, then call build.
   */
  public static final class Builder {
    private SdkModule sdkModule;

    private Builder() {
    }

    public SdkComponent build() {
      // Refuses to build without a module, so initialize never sees a null builder.sdkModule.
      if (sdkModule == null) {
        throw new IllegalStateException("sdkModule must be set");
      }
      return new SdkComponentImpl(this);
    }

    public Builder sdkModule(SdkModule sdkModule) {
      // A null module is rejected here at once rather than at build.
      if (sdkModule == null) {
        throw new NullPointerException("sdkModule");
      }
      this.sdkModule = sdkModule;
      // Returns the builder for chaining, as SdkGraph.Holder uses it.
      return this;
    }
  }
}
