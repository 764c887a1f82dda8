package com.valvozo.android;

import app.ads.AnimationHelper;
import app.ads.Provider;

/**
 * Adapts SdkModule.createAnimationHelper to the raw Provider type, so get returns Object. Each call
 * asks the module for a new AnimationHelper.
 */
public final class AnimationHelperFactory implements Provider {
  private final SdkModule module;

  @Override
  public Object get() {
    return provideAnimationHelper();
  }

  public AnimationHelperFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  public AnimationHelper provideAnimationHelper() {
    AnimationHelper result = module.createAnimationHelper();
    // A null from the module fails here at provision time, not later at first use.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Provider<AnimationHelper> create(SdkModule module) {
    return new AnimationHelperFactory(module);
  }
}
