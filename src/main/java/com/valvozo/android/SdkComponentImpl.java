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
import app.ads.AdMembersInjector;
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
 * generic type of each field, not its name, says what it yields.
 */
public final class SdkComponentImpl implements SdkComponent {
  private Supplier<ConfigStore> settingsProvider;

  private Supplier<ThreadDispatcher> executorProvider;

  private Supplier<CrashStorage> userProfileProvider;

  private Supplier<HttpRequester> sessionProvider;

  private Supplier<AdServerClient> networkProvider;

  private Supplier<LanDeviceScanner> identityProvider;

  private Supplier<UserProfileStore> deviceProvider;

  private Supplier<LocationProvider> clockProvider;

  private Supplier<SessionManager> sessionControllerProvider;

  private Supplier<StatsTracker> loggerProvider;

  private Supplier<RecentAdsStore> cacheProvider;

  private Supplier<LongVideoCache> placementCacheProvider;

  private Supplier<ShortVideoCache> bannerCacheProvider;

  private Supplier<ImageCache> cacheWrapperProvider;

  private Supplier<ImageLoader> configProvider;

  private Supplier<AdPrefetcher> callStoreProvider;

  private Supplier<RecentRecommendationsStore> timerProvider;

  private Supplier<CurrencyCache> requestProvider;

  private Supplier<AdActionController> settingsStoreProvider;

  private Supplier<DeviceInfo> preferencesProvider;

  private Supplier<RecommendationConfig> deviceInfoProvider;

  private Supplier<ResourceHelper> playbackProvider;

  private Supplier<RecommendationsController> recommendationsProvider;

  private Supplier<RecommendationEventHandler> videoTrackingProvider;

  private Supplier<SessionTracker> adProvider;

  private Supplier<AdControllerImpl> adControllerImpl;

  private Supplier<ColorTvAdController> adController;

  private Supplier<ColorTvRecommendationsController> recommendationsController;

  private Supplier<VideoTracker> videoTrackingImpl;

  private Supplier<ColorTvVideoTrackingController> videoTrackingController;

  private Supplier<ControllerBundle> controllerHub;

  private Supplier<AdPresenter> controllerBinding;

  private Consumer<Sdk> sdkMembersInjector;

  private Consumer<AdSession> contentInjector;

  private Consumer<AdScreen> adActivityInjector;

  private Supplier<KeyRepeatFilter> eventBusProvider;

  private Consumer<DiscoveryCenterScreen> webActivityInjector;

  private Consumer<ContentRecommendationActivity> recommendationActivityInjector;

  private Supplier<ClickHandler> trackingProvider;

  private Consumer<UpNextFragment> receiverInjector;

  private Supplier<AnimationHelper> sessionStateProvider;

  private Consumer<RecommendationFragment> serviceInjector;

  private Consumer<GridRecommendationFragment> gridRecommendationFragmentInjector;

  private Consumer<RecommendationAdapter<MobileTileViewHolder>> adSlotInjector;

  private Consumer<GridRecommendationAdapter> viewHolderInjector;

  private Consumer<SimpleUpNextFragment> dialogInjector;

  private Consumer<RecommendationsFragment> adapterInjector;

  private Consumer<RecommendationAdapter<GenreViewHolder>> adSetInjector;

  private Consumer<TvRecommendationAdapter> tvRecommendationAdapterInjector;

  private Consumer<VideoPreview> videoPreviewInjector;

  private Supplier<CrashReporter> eventProvider;

  private Consumer<ContactFormController> delegateInjector;

  private Consumer<TrackingEventSender> trackingEventSenderInjector;

  private Consumer<VastVideoPlayer> vastVideoPlayerInjector;

  private Consumer<BaseAdFragment> timerReceiverInjector;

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
   * Private, so instances come only from Builder.build, which has already rejected a missing
   * module. The assert only runs when assertions are enabled.
   */
  private SdkComponentImpl(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory receives the current value of the supplier fields passed to
   * it, so a field must be assigned above every line that passes it. Moving executorProvider below
   * sessionProvider, for example, would hand HttpClientFactory a null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Built from the module alone, so it can come first; most later factories take it.
    this.settingsProvider =
          LazySupplier.of(NetworkFactory.create(builder.sdkModule));

    this.executorProvider =
          LazySupplier.of(TaskExecutorFactory.create(builder.sdkModule));

    // Unlike its neighbours this one is not wrapped in LazySupplier.of, so it holds the
    // ClockFactory result as is. Its type is CrashStorage, and CrashReporterFactory takes it.
    this.userProfileProvider =
          ClockFactory.create(builder.sdkModule);

    // The HttpRequester supplier needs executorProvider, so it follows it.
    this.sessionProvider =
          LazySupplier.of(
              HttpClientFactory.create(builder.sdkModule, executorProvider));

    // The AdServerClient supplier takes sessionProvider, the HttpRequester supplier, so it follows
    // it.
    this.networkProvider =
          LazySupplier.of(
              ConfigFactory.create(builder.sdkModule, sessionProvider));

    this.identityProvider =
          LazySupplier.of(
              LanDeviceScannerFactory.create(builder.sdkModule));

    this.deviceProvider =
          LazySupplier.of(
              UserProfileStoreFactory.create(builder.sdkModule));

    this.clockProvider =
          LazySupplier.of(
              LocationProviderFactory.create(builder.sdkModule));

    // The SessionManager supplier takes eight suppliers, all assigned above. The settings store,
    // recommendations, ad controller, video tracking, session tracker and crash reporter suppliers
    // all take it, so it must stay ahead of them.
    this.sessionControllerProvider =
          LazySupplier.of(
              PlaybackFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  userProfileProvider,
                  networkProvider,
                  executorProvider,
                  identityProvider,
                  deviceProvider,
                  sessionProvider,
                  clockProvider));

    this.loggerProvider =
          LazySupplier.of(
              StatsTrackerFactory.create(builder.sdkModule));

    this.cacheProvider =
          LazySupplier.of(
              RecentAdsStoreFactory.create(builder.sdkModule));

    this.placementCacheProvider =
          LazySupplier.of(
              LongVideoCacheFactory.create(builder.sdkModule, executorProvider));

    this.bannerCacheProvider =
          LazySupplier.of(
              ShortVideoCacheFactory.create(builder.sdkModule, executorProvider));

    this.cacheWrapperProvider =
          LazySupplier.of(
              ImageCacheFactory.create(builder.sdkModule, executorProvider));

    // ImageLoader needs the image cache, the dispatcher and the HTTP requester, all assigned
    // above.
    this.configProvider =
          LazySupplier.of(
              ImageLoaderFactory.create(
                  builder.sdkModule,
                  cacheWrapperProvider,
                  executorProvider,
                  sessionProvider));

    // The short video cache comes before the long one, matching SdkModule.createCacheWrapper. The
    // two types differ, so swapping them does not compile.
    this.callStoreProvider =
          LazySupplier.of(
              AdPrefetcherFactory.create(
                  builder.sdkModule, bannerCacheProvider, placementCacheProvider));

    this.timerProvider =
          LazySupplier.of(
              RecentRecommendationsStoreFactory.create(builder.sdkModule));

    this.requestProvider =
          LazySupplier.of(
              StorageFactory.create(builder.sdkModule));

    // The AdActionController supplier needs requestProvider (CurrencyCache), so that must come
    // first. Recommendations, the click handler and several injectors below take this supplier in
    // turn.
    this.settingsStoreProvider =
          LazySupplier.of(
              SettingsFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  loggerProvider,
                  executorProvider,
                  networkProvider,
                  sessionControllerProvider,
                  sessionProvider,
                  requestProvider));

    this.preferencesProvider =
          LazySupplier.of(
              DeviceInfoFactory.create(builder.sdkModule));

    this.deviceInfoProvider =
          LazySupplier.of(
              CacheFactory.create(builder.sdkModule));

    this.playbackProvider =
          LazySupplier.of(
              ResourceHelperFactory.create(builder.sdkModule));

    // The RecommendationsController supplier takes eleven dependencies, among them
    // settingsStoreProvider. videoTrackingProvider and recommendationsController both wrap it, so
    // it must come before both.
    this.recommendationsProvider =
          LazySupplier.of(
              ReportFactory.create(
                  builder.sdkModule,
                  executorProvider,
                  settingsProvider,
                  sessionControllerProvider,
                  configProvider,
                  callStoreProvider,
                  timerProvider,
                  settingsStoreProvider,
                  preferencesProvider,
                  deviceInfoProvider,
                  playbackProvider));

    // This is the RecommendationEventHandler view of the recommendations supplier.
    // SdkModule.asRecommendationsTracker returns the service object itself.
    this.videoTrackingProvider =
          LazySupplier.of(
              TrackerFactory.create(builder.sdkModule, recommendationsProvider));

    // The SessionTracker supplier needs videoTrackingProvider, which chains back through
    // recommendationsProvider and settingsStoreProvider. It can only be built after all three.
    this.adProvider =
          LazySupplier.of(
              SessionTrackerFactory.create(
                  builder.sdkModule,
                  settingsProvider,
                  loggerProvider,
                  sessionControllerProvider,
                  clockProvider,
                  cacheProvider,
                  placementCacheProvider,
                  bannerCacheProvider,
                  cacheWrapperProvider,
                  videoTrackingProvider));

    // One AdControllerImpl supplier feeds both adController (the public ColorTvAdController) and
    // controllerBinding (AdPresenter).
    this.adControllerImpl =
          LazySupplier.of(
              CoreServiceFactory.create(
                  builder.sdkModule,
                  executorProvider,
                  settingsProvider,
                  sessionControllerProvider,
                  configProvider,
                  callStoreProvider,
                  cacheProvider,
                  preferencesProvider,
                  playbackProvider,
                  sessionProvider,
                  requestProvider));

    this.adController =
          LazySupplier.of(
              AdControllerFactory.create(builder.sdkModule, adControllerImpl));

    this.recommendationsController =
          LazySupplier.of(
              RecommendationsControllerFactory.create(
                  builder.sdkModule, recommendationsProvider));

    this.videoTrackingImpl =
          LazySupplier.of(
              PlayerStateFactory.create(builder.sdkModule, sessionControllerProvider));

    this.videoTrackingController =
          LazySupplier.of(
              VideoTrackingControllerFactory.create(builder.sdkModule, videoTrackingImpl));

    // The bundle of the three public controllers. SdkMembersInjector puts it into Sdk, and
    // Sdk.getRecommendations returns it.
    this.controllerHub =
          LazySupplier.of(
              ControllerBundleFactory.create(
                  builder.sdkModule,
                  adController,
                  recommendationsController,
                  videoTrackingController));

    this.controllerBinding =
          LazySupplier.of(
              FeatureFactory.create(builder.sdkModule, adControllerImpl));

    // The arguments must follow SdkMembersInjector.create: ConfigStore, ThreadDispatcher,
    // SessionManager, SessionTracker, UserProfileStore, ControllerBundle, AdPresenter. It needs
    // controllerHub and controllerBinding, so it comes after both.
    this.sdkMembersInjector =
        SdkMembersInjector.create(
            settingsProvider,
            executorProvider,
            sessionControllerProvider,
            adProvider,
            deviceProvider,
            controllerHub,
        controllerBinding);

    this.contentInjector =
        AdSessionInjector.create(settingsStoreProvider, controllerBinding);

    this.adActivityInjector =
        AdScreenMembersInjector.create(
            cacheProvider,
            controllerBinding,
            adProvider);

    this.eventBusProvider =
          LazySupplier.of(
              KeyRepeatFilterFactory.create(builder.sdkModule));

    // The AdScreen injector fills the first slot, where most other injectors take a no-op
    // consumer. adActivityInjector must therefore be assigned above.
    this.webActivityInjector =
        DiscoveryCenterScreenMembersInjector.create(
            adActivityInjector, eventBusProvider, controllerBinding);

    this.recommendationActivityInjector =
        ContentRecommendationActivityMembersInjector.create(
            Consumers.noOpConsumer(),
            eventBusProvider,
            timerProvider,
            adProvider,
            videoTrackingProvider,
            preferencesProvider);

    // The ClickHandler supplier takes videoTrackingController, so it must follow that assignment.
    this.trackingProvider =
          LazySupplier.of(
              PlaybackTrackerFactory.create(
                  builder.sdkModule,
                  timerProvider,
                  videoTrackingProvider,
                  settingsStoreProvider,
                  videoTrackingController));

    this.receiverInjector =
        UpNextFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            trackingProvider,
            configProvider,
            timerProvider,
            videoTrackingProvider,
            recommendationsController,
            settingsStoreProvider,
            preferencesProvider);

    this.sessionStateProvider =
          LazySupplier.of(
              SessionStateFactory.create(builder.sdkModule));

    this.serviceInjector =
        RecommendationFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            trackingProvider,
            sessionStateProvider,
            settingsStoreProvider);

    this.gridRecommendationFragmentInjector =
        Consumers.asConsumer(serviceInjector);

    // The same injector factory is used again below with GenreViewHolder. The two type parameters
    // give two separate injectors.
    this.adSlotInjector =
        RecommendationAdapterInjector.create(
            Consumers.noOpConsumer(),
            settingsStoreProvider,
            deviceInfoProvider,
            executorProvider);

    // The grid adapter injector builds on adSlotInjector, so that one must exist first.
    this.viewHolderInjector =
        GridRecommendationAdapterInjector.create(adSlotInjector, preferencesProvider);

    this.dialogInjector =
        SimpleUpNextFragmentMembersInjector.create(
            Consumers.noOpConsumer(),
            preferencesProvider);

    this.adapterInjector =
        Consumers.asConsumer(serviceInjector);

    this.adSetInjector =
        RecommendationAdapterInjector.create(
            Consumers.noOpConsumer(),
            settingsStoreProvider,
            deviceInfoProvider,
            executorProvider);

    // TvRecommendationAdapter is injected through the GenreViewHolder variant above, via
    // Consumers.asConsumer.
    this.tvRecommendationAdapterInjector =
        Consumers.asConsumer(adSetInjector);

    this.videoPreviewInjector =
        VideoPreviewMembersInjector.create(
            executorProvider, playbackProvider, configProvider, bannerCacheProvider);

    // Sdk.init reaches this supplier through getPlacementStore during startup.
    this.eventProvider =
          LazySupplier.of(
              CrashReporterFactory.create(
                  builder.sdkModule,
                  userProfileProvider,
                  sessionControllerProvider,
                  executorProvider));

    this.delegateInjector =
        AdMembersInjector.create(
            settingsStoreProvider, settingsProvider);

    this.trackingEventSenderInjector =
        TrackingEventSenderInjector.create(
            settingsStoreProvider, executorProvider, sessionProvider);

    this.vastVideoPlayerInjector =
        VastVideoPlayerInjector.create(
            executorProvider, placementCacheProvider, settingsStoreProvider);

    // The BaseAdFragment injector fills the first slot of the interstitial and engagement
    // injectors below, so it must precede them.
    this.timerReceiverInjector =
        BaseAdFragment_MembersInjector.create(
            Consumers.noOpConsumer(), sessionStateProvider);

    this.interstitialFragmentInjector =
        InterstitialFragment_MembersInjector.create(
            timerReceiverInjector, settingsStoreProvider, configProvider);

    this.subscriptionFormInjector =
        SubscriptionFormMembersInjector.create(
            Consumers.noOpConsumer(),
            settingsProvider,
            sessionStateProvider);

    this.engagementFragmentInjector =
        EngagementFragmentMembersInjector.create(
            timerReceiverInjector, executorProvider, configProvider);

    this.videoPlayerFragmentInjector =
        VideoPlayerFragmentMembersInjector.create(
            Consumers.noOpConsumer(), cacheProvider);

    this.screenshotPagerAdapterInjector =
        ScreenshotPagerAdapterInjector.create(
            Consumers.noOpConsumer(), configProvider);

    this.adItemViewHolderInjector =
        AdItemViewHolderInjector.create(
            Consumers.noOpConsumer(), configProvider);

    this.tileViewHolderInjector =
        TileViewHolderInjector.create(
            Consumers.noOpConsumer(), configProvider, deviceInfoProvider);

    this.featuredUnitInjector =
        FeaturedUnitLayoutInjector.create(
            Consumers.noOpConsumer(), configProvider, sessionStateProvider);

    this.overlayTileViewHolderInjector =
        OverlayTileViewHolderMembersInjector.create(
            Consumers.noOpConsumer(), deviceInfoProvider);

    this.countdownTimerInjector =
        CountdownTimerLayoutInjector.create(
            Consumers.noOpConsumer(), playbackProvider);
  }

  @Override
  public void injectSdk(Sdk sdk) {
    sdkMembersInjector.accept(sdk);
  }

  @Override
  public void injectContentView(AdSession contentView) {
    contentInjector.accept(contentView);
  }

  @Override
  public void injectAdScreen(AdScreen adActivity) {
    adActivityInjector.accept(adActivity);
  }

  @Override
  public void injectWebActivity(DiscoveryCenterScreen webActivity) {
    webActivityInjector.accept(webActivity);
  }

  @Override
  public void injectRecommendationActivity(ContentRecommendationActivity recommendationActivity) {
    recommendationActivityInjector.accept(recommendationActivity);
  }

  @Override
  public void injectRecommendationFragment(RecommendationFragment recommendationFragment) {
    serviceInjector.accept(recommendationFragment);
  }

  @Override
  public void injectGridRecommendationAdapter(GridRecommendationAdapter adapter) {
    viewHolderInjector.accept(adapter);
  }

  @Override
  public void injectSimpleUpNextFragment(SimpleUpNextFragment simpleDialog) {
    dialogInjector.accept(simpleDialog);
  }

  @Override
  public void injectTvRecommendationAdapter(TvRecommendationAdapter recommendationAdapter) {
    tvRecommendationAdapterInjector.accept(recommendationAdapter);
  }

  @Override
  public void injectVideoPreview(VideoPreview preview) {
    videoPreviewInjector.accept(preview);
  }

  @Override
  public AdActionController getSettings() {
    return settingsStoreProvider.get();
  }

  /**
   * Sdk.init calls this and discards the result, so a CrashReporter is obtained during init.
   */
  @Override
  public CrashReporter getPlacementStore() {
    return eventProvider.get();
  }

  @Override
  public ResourceHelper getNetworkClient() {
    return playbackProvider.get();
  }

  @Override
  public AnimationHelper getSessionState() {
    return sessionStateProvider.get();
  }

  @Override
  public RecommendationConfig getDeviceInfo() {
    return deviceInfoProvider.get();
  }

  @Override
  public DeviceInfo getPreferences() {
    return preferencesProvider.get();
  }

  @Override
  public void injectContactFormController(ContactFormController contactFormController) {
    delegateInjector.accept(contactFormController);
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
    timerReceiverInjector.accept(fragment);
  }

  @Override
  public void injectInterstitialFragment(InterstitialFragment fullScreenBannerFragment) {
    interstitialFragmentInjector.accept(fullScreenBannerFragment);
  }

  @Override
  public void injectSubscriptionFormFragment(SubscriptionFormFragment fragment) {
    subscriptionFormInjector.accept(fragment);
  }

  @Override
  public void injectEngagementFragment(EngagementFragment messageBoxFragment) {
    engagementFragmentInjector.accept(messageBoxFragment);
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
  public void injectTileViewHolder(TileViewHolder thumbViewHolder) {
    tileViewHolderInjector.accept(thumbViewHolder);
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
    receiverInjector.accept(fragment);
  }

  /**
   * The only required input is the SdkModule.
   */
  public static final class Builder {
    private SdkModule sdkModule;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException if sdkModule was never called.
     */
    public SdkComponent build() {
      if (sdkModule == null) {
        throw new IllegalStateException("sdkModule must be set");
      }
      return new SdkComponentImpl(this);
    }

    /**
     * A null module is rejected here at once. The check in build therefore only catches a builder
     * that was never given one. Returns this for chaining.
     */
    public Builder sdkModule(SdkModule sdkModule) {
      if (sdkModule == null) {
        throw new NullPointerException("sdkModule");
      }
      this.sdkModule = sdkModule;
      return this;
    }
  }
}
