/*
 * Builds CrashReporter instances through the SDK module, taking crash storage, the session manager
 * and a thread dispatcher from suppliers. The suppliers are stored at construction and only
 * resolved inside provide. Each get therefore asks the module for a reporter with whatever those
 * suppliers return at that moment.
 */
package com.valvozo.android;

import app.ads.CrashReporter;
import app.ads.CrashStorage;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves the storage, session manager and executor suppliers in that order and passes
 * them to createCrashReporter.
 */
public final class CrashReporterFactory implements Provider {
  private final SdkModule module;
  private final Supplier<CrashStorage> crashStorageProvider;
  private final Supplier<SessionManager> sessionManagerProvider;
  private final Supplier<ThreadDispatcher> threadDispatcherProvider;

  public CrashReporterFactory(SdkModule module, Supplier<CrashStorage> crashStorageProvider, Supplier<SessionManager> sessionManagerProvider, Supplier<ThreadDispatcher> threadDispatcherProvider) {
    // These null checks run only when assertions are enabled. Without them, a null supplier fails
    // with a NullPointerException the first time provide calls get on it.
    assert module != null;
    this.module = module;
    assert crashStorageProvider != null;
    this.crashStorageProvider = crashStorageProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public CrashReporter provide() {
    // Java evaluates arguments left to right, so the supplier calls happen in this order. Any one
    // of them throwing stops the module call from running.
    CrashReporter provided = module.createCrashReporter(crashStorageProvider.get(), sessionManagerProvider.get(), threadDispatcherProvider.get());
    if (provided == null) {
      // Turns a null result from the module into an immediate failure that names the cause.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that builds a factory from the same four arguments.
   */
  public static Provider<CrashReporter> create(SdkModule module, Supplier<CrashStorage> crashStorageProvider, Supplier<SessionManager> sessionManagerProvider, Supplier<ThreadDispatcher> threadDispatcherProvider) {
    return new CrashReporterFactory(module, crashStorageProvider, sessionManagerProvider, threadDispatcherProvider);
  }
}
