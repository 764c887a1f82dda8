/*
 * Hands out a KeyRepeatFilter from the SDK module through get or provide, with no dependencies of
 * its own.
 */
package com.valvozo.android;

import app.ads.KeyRepeatFilter;
import app.ads.Provider;

/**
 * Calls module.createKeyRepeatFilter on every get and keeps no instance.
 */
public final class KeyRepeatFilterFactory implements Provider {
  private final SdkModule module;

  public KeyRepeatFilterFactory(SdkModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public KeyRepeatFilter provide() {
    KeyRepeatFilter provided = module.createKeyRepeatFilter();
    // A null result is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<KeyRepeatFilter> create(SdkModule module) {
    return new KeyRepeatFilterFactory(module);
  }
}
