/*
 * Gives out DeviceInfo by asking the SDK module on each request, through either get or provide.
 */
package com.valvozo.android;

import app.ads.DeviceInfo;
import app.ads.Provider;

/**
 * Calls module.createDeviceInfo on every get; this class holds no instance of its own.
 */
public final class DeviceInfoFactory implements Provider {
  private final SdkModule module;

  public DeviceInfoFactory(SdkModule module) {
    // Runs only with assertions enabled; otherwise a null module fails on the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DeviceInfo provide() {
    DeviceInfo provided = module.createDeviceInfo();
    // A null from the module is rejected here with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<DeviceInfo> create(SdkModule module) {
    return new DeviceInfoFactory(module);
  }
}
