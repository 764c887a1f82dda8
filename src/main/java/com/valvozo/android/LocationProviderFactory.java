/*
 * Hands out a LocationProvider from the SDK module through get or provide, with no dependencies of
 * its own.
 */
package com.valvozo.android;

import app.ads.LocationProvider;
import app.ads.Provider;

/**
 * Calls module.createLocationProvider on every get and keeps no instance.
 */
public final class LocationProviderFactory implements Provider {
  private final SdkModule module;

  public LocationProviderFactory(SdkModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public LocationProvider provide() {
    LocationProvider provided = module.createLocationProvider();
    // A null result is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<LocationProvider> create(SdkModule module) {
    return new LocationProviderFactory(module);
  }
}
