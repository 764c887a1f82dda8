/*
 * Builds each SDK service for the injection factories. A create method constructs an object from
 * the application context and the dependencies passed in. The as* methods return their argument
 * unchanged under a narrower type. Apart from the application context the module holds no state,
 * so whether instances are shared is decided by the suppliers in SdkComponentImpl. Factory classes
 * such as AnimationHelperFactory call these package-private methods.
 */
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
   * Keeps the application context instead of the argument, so objects built here hold no reference
   * to an Activity passed to init. A null context throws when getApplicationContext is called on
   * it.
   */
  public SdkModule(Context context) {

    appContext = context.getApplicationContext();
  }

  // Global utilities ----------------------------------------------------------------------------

  /** Creates thread dispatcher. */
  ThreadDispatcher createExecutor() {
    // Built through ThreadDispatcher's own static factory rather than a constructor.
    return ThreadDispatcher.create(appContext);
  }

  /** Creates settings storage. */
  ConfigStore createConfigStore() {
    // Each call constructs a ConfigStore on the application context. Sdk.setReferrer builds one
    // the same way before init, but on its own context argument.
    return new ConfigStore(appContext);
  }

  /** Creates recorder. */
  CrashStorage createCrashStorage() {
    return new CrashStorage(appContext);
  }

  /** Creates stats tracker. */
  StatsTracker createStatsTracker() {
    return new StatsTracker(appContext);
  }

  /** Creates key repeat filter. */
  KeyRepeatFilter createKeyRepeatFilter() {
    return new KeyRepeatFilter();
  }

  /** Creates network client. */
  HttpRequester createHttpRequester(ThreadDispatcher executor) {
    // The dispatcher comes from the executor supplier. The requester then feeds the ad server
    // client, the image loader and several services.
    return new HttpRequester(executor);
  }

  /** Creates LAN device scanner. */
  LanDeviceScanner createLanDeviceScanner() {
    return new LanDeviceScanner();
  }

  /** Creates visitor storage. */
  RecentAdsStore createRecentAdsStore() {
    return new RecentAdsStore(appContext);
  }

  /** Creates call storage. */
  RecentRecommendationsStore createRecentRecommendationsStore() {
    return new RecentRecommendationsStore(appContext);
  }

  /** Creates ad server client. */
  AdServerClient createAdServerClient(HttpRequester httpRequester) {
    // Its only input is the HTTP requester.
    return new AdServerClient(httpRequester);
  }

  /** Creates image cache. */
  ImageCache createImageCache(ThreadDispatcher executor) {
    // All three caches pair the application context with the dispatcher.
    return new ImageCache(appContext, executor);
  }

  /** Creates long video cache. */
  LongVideoCache createLongVideoCache(ThreadDispatcher executor) {
    return new LongVideoCache(appContext, executor);
  }

  /** Creates short video cache. */
  ShortVideoCache createShortVideoCache(ThreadDispatcher executor) {
    return new ShortVideoCache(appContext, executor);
  }

  /** Creates prefetcher over the short and long video caches. */
  AdPrefetcher createAdPrefetcher(
      ShortVideoCache shortVideoCache,
      LongVideoCache longVideoCache
    ) {
    // Short cache first, in the same order as the parameters.
    return new AdPrefetcher(shortVideoCache, longVideoCache);
  }

  /** Creates image loader. */
  ImageLoader createImageLoader(ImageCache imageCache, ThreadDispatcher executor, HttpRequester httpRequester) {
    // Passes the cache, dispatcher and requester in the order received.
    return new ImageLoader(imageCache, executor, httpRequester);
  }

  /** Creates device info. */
  DeviceInfo createDeviceInfo() {
    return new DeviceInfo(appContext);
  }

  /** Creates recommendation config. */
  RecommendationConfig createRecommendationConfig() {
    return new RecommendationConfig();
  }

  /** Creates resource helper. */
  ResourceHelper createResourceHelper() {
    return new ResourceHelper(appContext);
  }

  /** Creates animation helper. */
  AnimationHelper createAnimationHelper() {
    // Needs no context. AnimationHelperFactory treats a null result as an error, which cannot
    // occur here because a new object is always returned.
    return new AnimationHelper();
  }

  /** Creates currency cache. */
  CurrencyCache createCurrencyCache() {
    return new CurrencyCache(appContext);
  }

  /** Creates location provider. */
  LocationProvider createLocationProvider() {
    // Uses the app.ads LocationProviderFactory imported above, which takes a Context. The
    // LocationProviderFactory that SdkComponentImpl calls with the module is a different class in
    // this package.
    return LocationProviderFactory.create(appContext);
  }

  /** Creates user profile object. */
  UserProfileStore createUserProfile() {
    return new UserProfileStore(appContext);
  }

  // Sessions ------------------------------------------------------------------------------------

  /** Creates SDK main session manager. */
  SessionManager createSessionManager(
      ConfigStore settings,
      CrashStorage crashStorage,
      AdServerClient adServerClient,
      ThreadDispatcher executor,
      LanDeviceScanner lanDeviceScanner,
      UserProfileStore userProfile,
      HttpRequester httpRequester,
      LocationProvider locationProvider
  ) {
    // Parameters arrive settings first, but SessionManager's constructor takes the dispatcher and
    // ad server client first. Editing either list means keeping this reordering right.
    return new SessionManager(executor, adServerClient, settings, crashStorage, lanDeviceScanner, userProfile, httpRequester, locationProvider);
  }

  /** Creates SDK main session tracker and requester. */
  SessionTracker createSessionTracker(
      ConfigStore settings,
      StatsTracker statsTracker,
      SessionManager sessionManager,
      LocationProvider locationProvider,
      RecentAdsStore recentAds,
      LongVideoCache longVideoCache,
      ShortVideoCache shortVideoCache,
      ImageCache imageCache,
      RecommendationEventHandler recommendationEventHandler
    ) {
    // Passes its nine arguments in the order received.
    return new SessionTracker(settings, statsTracker, sessionManager, locationProvider, recentAds, longVideoCache, shortVideoCache, imageCache, recommendationEventHandler);
  }

  /** Creates ad action controller. */
  AdActionController createAdActionController(
      ConfigStore settings,
      StatsTracker statsTracker,
      ThreadDispatcher executor,
      AdServerClient adServerClient,
      SessionManager sessionManager,
      HttpRequester httpRequester,
      CurrencyCache currencyCache
    ) {
    // The application context is prepended to the seven injected dependencies.
    return new AdActionController(appContext, settings, statsTracker, executor, adServerClient, sessionManager, httpRequester, currencyCache);
  }

  /** Creates crash reporter. */
  CrashReporter createCrashReporter(
      CrashStorage crashStorage,
      SessionManager sessionManager,
      ThreadDispatcher executor
    ) {
    // Takes the crash storage, the session manager and the dispatcher, in that order.
    return new CrashReporter(crashStorage, sessionManager, executor);
  }

  // Services ------------------------------------------------------------------------------------

  /** Creates core internal ads service. */
  AdControllerImpl createAdService(
      ThreadDispatcher executor,
      ConfigStore settings,
      SessionManager sessionManager,
      ImageLoader imageLoader,
      AdPrefetcher prefetcher,
      RecentAdsStore recentAds,
      DeviceInfo deviceInfo,
      ResourceHelper resourceHelper,
      HttpRequester httpRequester,
      CurrencyCache currencyCache
  ) {
    // The application context is prepended again, giving AdControllerImpl eleven constructor
    // arguments.
    return new AdControllerImpl(appContext, executor, settings, sessionManager, imageLoader, prefetcher, recentAds, deviceInfo, resourceHelper, httpRequester, currencyCache);
  }

  /** Exposes the ads service as the public ad controller. */
  ColorTvAdController asAdController(AdControllerImpl service) {
    // No new object is made. The public ColorTvAdController is the same instance as the service
    // given, so calls through either view share its state.
    return service;
  }

  /** Exposes the ads service as an ad presenter. */
  AdPresenter asAdPresenter(AdControllerImpl service) {
    // Same instance again, now typed as AdPresenter, which is the type of Sdk's adPresenter field.
    return service;
  }

  /** Creates internal recommendations service. */
  RecommendationsController createRecommendationsService(
      ThreadDispatcher executor,
      ConfigStore settings,
      SessionManager sessionManager,
      ImageLoader imageLoader,
      AdPrefetcher prefetcher,
      RecentRecommendationsStore recommendationsStore,
      AdActionController actionController,
      DeviceInfo deviceInfo,
      RecommendationConfig recommendationConfig,
      ResourceHelper resourceHelper
  ) {
    // Unlike the ad service, this takes the AdActionController and RecommendationConfig rather
    // than the HTTP requester and currency cache.
    return new RecommendationsController(appContext, executor, settings, sessionManager, imageLoader, prefetcher, recommendationsStore, actionController, deviceInfo, recommendationConfig, resourceHelper);
  }

  /** Provides access to recommendations methods for library users. */
  ColorTvRecommendationsController asRecommendationsController(RecommendationsController service) {
    // Hands library users the internal service itself under the public interface.
    return service;
  }

  /** Exposes the recommendations service as an event handler. */
  RecommendationEventHandler asRecommendationEventHandler(RecommendationsController service) {
    // Same object again, in the type the session tracker and click handler take it as.
    return service;
  }
  

  /** Creates internal video tracking service. */
  VideoTracker createVideoTracker(SessionManager sessionManager) {
    // Needs only the session manager.
    return new VideoTracker(sessionManager);
  }

  /** Creates video tracking service. */
  ColorTvVideoTrackingController asVideoTrackingController(VideoTracker videoTracker) {
    // Returns the tracker itself. The bundle and the click handler receive this view.
    return videoTracker;
  }

  /** Creates a bundle for controllers. */
  ControllerBundle createControllerBundle(
      ColorTvAdController adService,
      ColorTvRecommendationsController recommendationsService,
      ColorTvVideoTrackingController videoService) {
    // Holds the three public views in this order. Sdk.getRecommendations returns the bundle.
    return new ControllerBundle(adService, recommendationsService, videoService);
  }

  /** Creates a click handler. */
  ClickHandler createClickHandler(
      RecentRecommendationsStore recentRecommendations,
      RecommendationEventHandler recommendationEventHandler,
      AdActionController actionController,
      ColorTvVideoTrackingController videoService
    ) {
    // Passes the four arguments in the order received.
    return new ClickHandler(recentRecommendations, recommendationEventHandler, actionController, videoService);
  }
}
