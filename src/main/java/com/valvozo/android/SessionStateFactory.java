package com.valvozo.android;

import app.ads.AnimationHelper;
import app.ads.Provider;

/**
 * Adapts SdkModule.createSessionState to the raw Provider type, so get returns Object. Each call
 * asks the module for a new AnimationHelper.
 */
public final class SessionStateFactory implements Provider {
  private final SdkModule module;

  @Override
  public Object get() {
    return provideSessionState();
  }

  public SessionStateFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  public AnimationHelper provideSessionState() {
    AnimationHelper result = module.createSessionState();
    // A null from the module fails here at provision time, not later at first use.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Provider<AnimationHelper> create(SdkModule module) {
    return new SessionStateFactory(module);
  }
}
