/*
 * Hands out a LanDeviceScanner from the SDK module through get or provide, with no dependencies of
 * its own.
 */
package com.valvozo.android;

import app.ads.LanDeviceScanner;
import app.ads.Provider;

/**
 * Calls module.createLanDeviceScanner on every get and keeps no instance.
 */
public final class LanDeviceScannerFactory implements Provider {
  private final SdkModule module;

  public LanDeviceScannerFactory(SdkModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public LanDeviceScanner provide() {
    LanDeviceScanner provided = module.createLanDeviceScanner();
    // A null result is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<LanDeviceScanner> create(SdkModule module) {
    return new LanDeviceScannerFactory(module);
  }
}
