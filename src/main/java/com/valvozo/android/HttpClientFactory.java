/*
 * Produces HttpRequester objects for the SDK. The thread dispatcher is taken from its supplier on
 * each call, and then the module builds the requester from it.
 */
package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves the executor and passes it to module.createHttpRequester.
 */
public final class HttpClientFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ThreadDispatcher> executorProvider;

  public HttpClientFactory(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    assert module != null;
    this.module = module;
    assert executorProvider != null;
    // The asserts are skipped unless assertions are enabled, so a null supplier would fail later,
    // inside provide.
    this.executorProvider = executorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public HttpRequester provide() {
    HttpRequester provided = module.createHttpRequester(executorProvider.get());
    // The module must not return null; if it does, this throws at once instead of handing null to
    // the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<HttpRequester> create(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    return new HttpClientFactory(module, executorProvider);
  }
}
