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
  private final Supplier<CrashStorage> firstProvider;
  private final Supplier<SessionManager> secondProvider;
  private final Supplier<ThreadDispatcher> thirdProvider;

  public CrashReporterFactory(SdkModule module, Supplier<CrashStorage> firstProvider, Supplier<SessionManager> secondProvider, Supplier<ThreadDispatcher> thirdProvider) {
    // Asserts run only with -ea; without it a null is stored and fails at the first provide.
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public CrashReporter provide() {
    CrashReporter provided = module.createCrashReporter(firstProvider.get(), secondProvider.get(), thirdProvider.get());
    // Null results are rejected here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<CrashReporter> create(SdkModule module, Supplier<CrashStorage> firstProvider, Supplier<SessionManager> secondProvider, Supplier<ThreadDispatcher> thirdProvider) {
    return new CrashReporterFactory(module, firstProvider, secondProvider, thirdProvider);
  }
}
