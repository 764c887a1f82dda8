/*
 * Fills the seven package-private fields of an Sdk from suppliers that SdkComponentImpl passes in.
 * accept asks each supplier once and writes the result into the matching field. In the code shown
 * it is the only place these fields are set. Sdk reads them only after create has run it through
 * injectSdk.
 */
package com.valvozo.android;

import app.ads.AdPresenter;
import app.ads.ConfigStore;
import app.ads.Consumer;
import app.ads.ControllerBundle;
import app.ads.SessionTracker;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;

public final class SdkMembersInjector implements Consumer<Sdk> {
  private final Supplier<ConfigStore> settingsProvider;

  private final Supplier<ThreadDispatcher> executorProvider;

  private final Supplier<SessionManager> sessionManagerProvider;

  private final Supplier<SessionTracker> sessionTrackerProvider;

  private final Supplier<UserProfileStore> userProfileProvider;

  private final Supplier<ControllerBundle> controllersProvider;

  private final Supplier<AdPresenter> adPresenterProvider;

  public SdkMembersInjector(
      Supplier<ConfigStore> settingsProvider,
      Supplier<ThreadDispatcher> executorProvider,
      Supplier<SessionManager> sessionManagerProvider,
      Supplier<SessionTracker> sessionTrackerProvider,
      Supplier<UserProfileStore> userProfileProvider,
      Supplier<ControllerBundle> controllersProvider,
      Supplier<AdPresenter> adPresenterProvider) {
    // These asserts run only with assertions enabled. Otherwise a null supplier is stored and
    // fails later, when accept calls get on it.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert sessionTrackerProvider != null;
    this.sessionTrackerProvider = sessionTrackerProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert controllersProvider != null;
    this.controllersProvider = controllersProvider;
    assert adPresenterProvider != null;
    this.adPresenterProvider = adPresenterProvider;
  }

  @Override
  public void accept(Sdk instance) {
    // A null Sdk is rejected before any supplier is asked for a value.
    if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
    // Fields are set in declaration order. If one get throws, every field after it stays null.
    instance.settings = settingsProvider.get();
    instance.executor = executorProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.sessionTracker = sessionTrackerProvider.get();
    instance.userProfile = userProfileProvider.get();
    instance.controllers = controllersProvider.get();
    instance.adPresenter = adPresenterProvider.get();
  }

  public static Consumer<Sdk> create(
      Supplier<ConfigStore> settingsProvider,
      Supplier<ThreadDispatcher> executorProvider,
      Supplier<SessionManager> sessionManagerProvider,
      Supplier<SessionTracker> sessionTrackerProvider,
      Supplier<UserProfileStore> userProfileProvider,
      Supplier<ControllerBundle> controllersProvider,
      Supplier<AdPresenter> adPresenterProvider) {
    // Passes the arguments straight through in the same order. SdkComponentImpl calls this static
    // form.
    return new SdkMembersInjector(settingsProvider, executorProvider, sessionManagerProvider, sessionTrackerProvider, userProfileProvider, controllersProvider, adPresenterProvider);
  }
}
