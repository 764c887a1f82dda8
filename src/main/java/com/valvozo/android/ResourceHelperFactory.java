/*
 * Hands out a ResourceHelper from the SDK module through get or provide, with no dependencies of
 * its own.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.ResourceHelper;

/**
 * Calls module.createResourceHelper on every get and keeps no instance.
 */
public final class ResourceHelperFactory implements Provider {
  private final SdkModule module;

  public ResourceHelperFactory(SdkModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ResourceHelper provide() {
    ResourceHelper provided = module.createResourceHelper();
    // A null result is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ResourceHelper> create(SdkModule module) {
    return new ResourceHelperFactory(module);
  }
}
