package com.bravimex.scanner.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bravimex.fingerprintlock.new";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fingerprintlockGplay";
  public static final String FLAVOR_app = "fingerprintlock";
  public static final String FLAVOR_market = "gplay";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.7";
}
