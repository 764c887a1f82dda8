/*
 * Asks the SDK module for a UserProfileStore on each get or provide.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.UserProfileStore;

public final class UserProfileStoreFactory implements Provider {
  private final SdkModule module;

  public UserProfileStoreFactory(SdkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public UserProfileStore provide() {
    // The module method is createUserProfile; a null result fails on the next line.
    UserProfileStore provided = module.createUserProfile();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<UserProfileStore> create(SdkModule module) {
    return new UserProfileStoreFactory(module);
  }
}
