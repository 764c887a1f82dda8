/*
 * Supplies the ThreadDispatcher that other factories here take through their executor suppliers.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.ThreadDispatcher;

public final class TaskExecutorFactory implements Provider {
  private final SdkModule module;

  public TaskExecutorFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ThreadDispatcher provide() {
    // The module method is named createExecutor, but it returns a ThreadDispatcher.
    ThreadDispatcher provided = module.createExecutor();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ThreadDispatcher> create(SdkModule module) {
    return new TaskExecutorFactory(module);
  }
}
