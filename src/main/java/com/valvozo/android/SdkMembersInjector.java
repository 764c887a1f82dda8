package com.valvozo.android;

import app.ads.AdPresenter;
import app.ads.ConfigStore;
import app.ads.Consumer;
import app.ads.ControllerBundle;
import app.ads.SessionTracker;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;

/**
 * Fills Sdk's package-private fields, so it has to stay in the same package. Every accept call
 * reads all seven suppliers again.
 */
public final class SdkMembersInjector implements Consumer<Sdk> {
  private final Supplier<ConfigStore> settingsProvider;

  private final Supplier<ThreadDispatcher> executorProvider;

  private final Supplier<SessionManager> sessionProvider;

  private final Supplier<SessionTracker> sessionControllerProvider;

  private final Supplier<UserProfileStore> userProfileProvider;

  private final Supplier<ControllerBundle> recommendationsProvider;

  private final Supplier<AdPresenter> videoTrackingProvider;

  public SdkMembersInjector(
      Supplier<ConfigStore> settingsProvider,
      Supplier<ThreadDispatcher> executorProvider,
      Supplier<SessionManager> sessionProvider,
      Supplier<SessionTracker> sessionControllerProvider,
      Supplier<UserProfileStore> userProfileProvider,
      Supplier<ControllerBundle> recommendationsProvider,
      Supplier<AdPresenter> videoTrackingProvider) {
    // These asserts only run with assertions enabled. Otherwise a null supplier is stored and
    // fails later inside accept.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert sessionControllerProvider != null;
    this.sessionControllerProvider = sessionControllerProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert recommendationsProvider != null;
    this.recommendationsProvider = recommendationsProvider;
    assert videoTrackingProvider != null;
    this.videoTrackingProvider = videoTrackingProvider;
  }

  @Override
  public void accept(Sdk instance) {
    // Rejects a null target before any field is touched.
    if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
    instance.settings = settingsProvider.get();
    instance.executor = executorProvider.get();
    // The SessionManager goes into referrerTracker and the SessionTracker into sessionController.
    instance.referrerTracker = sessionProvider.get();
    instance.sessionController = sessionControllerProvider.get();
    instance.userProfile = userProfileProvider.get();
    instance.recommendations = recommendationsProvider.get();
    instance.videoTracking = videoTrackingProvider.get();
  }

  /**
   * The arguments go to the constructor in the same order, and SdkComponentImpl passes them in
   * that order.
   */
  public static Consumer<Sdk> create(
      Supplier<ConfigStore> settingsProvider,
      Supplier<ThreadDispatcher> executorProvider,
      Supplier<SessionManager> sessionProvider,
      Supplier<SessionTracker> sessionControllerProvider,
      Supplier<UserProfileStore> userProfileProvider,
      Supplier<ControllerBundle> recommendationsProvider,
      Supplier<AdPresenter> videoTrackingProvider) {
    return new SdkMembersInjector(settingsProvider, executorProvider, sessionProvider, sessionControllerProvider, userProfileProvider, recommendationsProvider, videoTrackingProvider);
  }
}
