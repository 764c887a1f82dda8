package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

import app.ads.AdControllerImpl;
import app.ads.AdPresenter;
import app.ads.AdPrefetcher;
import app.ads.AnimationHelper;
import app.ads.ClickHandler;
import app.ads.ConfigStore;
import app.ads.ControllerBundle;
import app.ads.CrashReporter;
import app.ads.CrashStorage;
import app.ads.CurrencyCache;
import app.ads.DeviceInfo;
import app.ads.HttpRequester;
import app.ads.ImageCache;
import app.ads.ImageLoader;
import app.ads.KeyRepeatFilter;
import app.ads.LanDeviceScanner;
import app.ads.LocationProvider;
import app.ads.LocationProviderFactory;
import app.ads.LongVideoCache;
import app.ads.RecentAdsStore;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationConfig;
import app.ads.RecommendationEventHandler;
import app.ads.RecommendationsController;
import app.ads.ResourceHelper;
import app.ads.SessionTracker;
import app.ads.ShortVideoCache;
import app.ads.StatsTracker;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;
import app.ads.VideoTracker;

/** Allocates dependencies inside an sdk. */
public class SdkModule {
  /** Global context. */
  private final Context appContext;

  /**
   * Only the application context is kept, so the module does not retain the caller's Activity.
   */
  public SdkModule(Context context) {

    appContext = context.getApplicationContext();
  }

  // Global utilities ----------------------------------------------------------------------------

  /** Creates thread dispatcher. */
  ThreadDispatcher createExecutor() {
    return ThreadDispatcher.create(appContext);
  }

  /** Creates settings storage. */
  ConfigStore createSettings() {
    return new ConfigStore(appContext);
  }

  /** Creates recorder. */
  CrashStorage createRecorder() {
    return new CrashStorage(appContext);
  }

  /** Creates stats tracker. */
  StatsTracker createIdentity() {
    return new StatsTracker(appContext);
  }

  /** Creates key repeat filter. */
  KeyRepeatFilter createAnalytics() {
    return new KeyRepeatFilter();
  }

  /** Creates network client. */
  HttpRequester createRequestHelper(ThreadDispatcher executor) {
    return new HttpRequester(executor);
  }

  /** Creates LAN device scanner. */
  LanDeviceScanner createLogger() {
    return new LanDeviceScanner();
  }

  /** Creates visitor storage. */
  RecentAdsStore createVisitorStore() {
    return new RecentAdsStore(appContext);
  }

  /** Creates call storage. */
  RecentRecommendationsStore createCallStore() {
    return new RecentRecommendationsStore(appContext);
  }

  /** Creates ad server client. */
  AdServerClient createEventQueue(HttpRequester requestHelper) {
    return new AdServerClient(requestHelper);
  }

  /** Creates image cache. */
  ImageCache createBannerCache(ThreadDispatcher executor) {
    return new ImageCache(appContext, executor);
  }

  /** Creates long video cache. */
  LongVideoCache createImageCache(ThreadDispatcher executor) {
    return new LongVideoCache(appContext, executor);
  }

  /** Creates short video cache. */
  ShortVideoCache createPlacementCache(ThreadDispatcher executor) {
    return new ShortVideoCache(appContext, executor);
  }

  /** Creates prefetcher over the short and long video caches. */
  AdPrefetcher createCacheWrapper(
      ShortVideoCache bannerCache,
      LongVideoCache placementCache
    ) {
    return new AdPrefetcher(bannerCache, placementCache);
  }

  /** Creates image loader. */
  ImageLoader createConfigStore(ImageCache bannerCache, ThreadDispatcher executor, HttpRequester requestHelper) {
    return new ImageLoader(bannerCache, executor, requestHelper);
  }

  /** Creates device info. */
  DeviceInfo createPreferences() {
    return new DeviceInfo(appContext);
  }

  /** Creates recommendation config. */
  RecommendationConfig createDeviceInfo() {
    return new RecommendationConfig();
  }

  /** Creates resource helper. */
  ResourceHelper createNetworkClient() {
    return new ResourceHelper(appContext);
  }

  /** Creates animation helper. */
  AnimationHelper createSessionState() {
    return new AnimationHelper();
  }

  /** Creates currency cache. */
  CurrencyCache createTimer() {
    return new CurrencyCache(appContext);
  }

  /** Creates location provider. */
  LocationProvider createClock() {
    return LocationProviderFactory.create(appContext);
  }

  /** Creates user profile object. */
  UserProfileStore createUserProfile() {
    return new UserProfileStore(appContext);
  }

  // Sessions ------------------------------------------------------------------------------------

  /** Creates SDK main referrer tracker. */
  SessionManager createReferrerTracker(
      ConfigStore settings,
      CrashStorage eventStore,
      AdServerClient eventQueue,
      ThreadDispatcher executor,
      LanDeviceScanner logger,
      UserProfileStore userProfile,
      HttpRequester requestHelper,
      LocationProvider clock
  ) {
    // The constructor order differs from this parameter list. Every parameter has its own type, so
    // a misplaced argument fails to compile.
    return new SessionManager(executor, eventQueue, settings, eventStore, logger, userProfile, requestHelper, clock);
  }

  /** Creates SDK main session tracker and requester. */
  SessionTracker createSessionController(
      ConfigStore settings,
      StatsTracker identity,
      SessionManager identityController,
      LocationProvider clock,
      RecentAdsStore cache,
      LongVideoCache imageLoader,
      ShortVideoCache videoCache,
      ImageCache bannerCache,
      RecommendationEventHandler recommendationsTracker
    ) {
    return new SessionTracker(settings, identity, identityController, clock, cache, imageLoader, videoCache, bannerCache, recommendationsTracker);
  }

  /** Creates ad action controller. */
  AdActionController createSessionTracker(
      ConfigStore settings,
      StatsTracker identity,
      ThreadDispatcher executor,
      AdServerClient eventQueue,
      SessionManager identityController,
      HttpRequester requestHelper,
      CurrencyCache timer
    ) {
    // Along with the ads and recommendations services, this is the only session-level object that
    // also receives the application context.
    return new AdActionController(appContext, settings, identity, executor, eventQueue, identityController, requestHelper, timer);
  }

  /** Creates crash reporter. */
  CrashReporter createCrashReporter(
      CrashStorage eventStore,
      SessionManager identityController,
      ThreadDispatcher executor
    ) {
    return new CrashReporter(eventStore, identityController, executor);
  }

  // Services ------------------------------------------------------------------------------------

  /** Creates core internal ads service. */
  AdControllerImpl createAdService(
      ThreadDispatcher executor,
      ConfigStore settings,
      SessionManager identityController,
      ImageLoader configStore,
      AdPrefetcher cache,
      RecentAdsStore visitorStore,
      DeviceInfo preferences,
      ResourceHelper networkClient,
      HttpRequester requestHelper,
      CurrencyCache timer
  ) {
    return new AdControllerImpl(appContext, executor, settings, identityController, configStore, cache, visitorStore, preferences, networkClient, requestHelper, timer);
  }

  /** Exposes the ads service as the public ad controller. */
  ColorTvAdController asAdController(AdControllerImpl service) {
    return service;
  }

  /** Exposes the ads service as an ad presenter. */
  AdPresenter asAdTracker(AdControllerImpl service) {
    return service;
  }

  /** Creates internal recommendations service. */
  RecommendationsController createRecommendationsService(
      ThreadDispatcher executor,
      ConfigStore settings,
      SessionManager identityController,
      ImageLoader configStore,
      AdPrefetcher cache,
      RecentRecommendationsStore recommendationsStore,
      AdActionController sessionController,
      DeviceInfo preferences,
      RecommendationConfig deviceInfo,
      ResourceHelper networkClient
  ) {
    return new RecommendationsController(appContext, executor, settings, identityController, configStore, cache, recommendationsStore, sessionController, preferences, deviceInfo, networkClient);
  }

  /** Provides access to recommendations methods for library users. */
  ColorTvRecommendationsController asRecommendationsController(RecommendationsController service) {
    return service;
  }

  /** Exposes the recommendations service as an event handler. */
  RecommendationEventHandler asRecommendationsTracker(RecommendationsController service) {
    return service;
  }
  

  /** Creates internal video tracking service. */
  VideoTracker createVideoTrackingService(SessionManager identityController) {
    return new VideoTracker(identityController);
  }

  /** Creates video tracking service. */
  ColorTvVideoTrackingController asVideoTrackingController(VideoTracker videoTracker) {
    return videoTracker;
  }

  /** Creates a bundle for controllers. */
  ControllerBundle createControllerHub(
      ColorTvAdController adService,
      ColorTvRecommendationsController recommendationsService,
      ColorTvVideoTrackingController videoService) {
    return new ControllerBundle(adService, recommendationsService, videoService);
  }

  /** Creates a click handler. */
  ClickHandler createPlaybackTracker(
      RecentRecommendationsStore callStore,
      RecommendationEventHandler recommendationsTracker,
      AdActionController sessionController,
      ColorTvVideoTrackingController videoService
    ) {
    return new ClickHandler(callStore, recommendationsTracker, sessionController, videoService);
  }
}
