/*
 * Fills SubscriptionFormFragment's injectable fields. accept first runs the base Fragment
 * injector, then sets settings and animationHelper by calling get on their suppliers at every
 * injection. create builds the same injector.
 */
package app.ads;

import android.app.Fragment;

public final class SubscriptionFormMembersInjector implements Consumer<SubscriptionFormFragment> {

  private final Consumer<Fragment> fragmentInjector;

  private final Supplier<ConfigStore> settingsProvider;

  private final Supplier<AnimationHelper> animationHelperProvider;


  public SubscriptionFormMembersInjector(Consumer<Fragment> fragmentInjector,
      Supplier<ConfigStore> settingsProvider,
      Supplier<AnimationHelper> animationHelperProvider) {
    
    // These assert statements check only when assertions are enabled at run time; otherwise null
    // suppliers are stored without complaint.
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    
    assert animationHelperProvider != null;
    this.animationHelperProvider = animationHelperProvider;
  }

  @Override
  public void accept(SubscriptionFormFragment instance) {
    // A null fragment is rejected before any injector or supplier is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    fragmentInjector.accept(instance);
    instance.settings = settingsProvider.get();
    instance.animationHelper = animationHelperProvider.get();
  }

  public static Consumer<SubscriptionFormFragment> create(
      Consumer<Fragment> fragmentInjector,
      Supplier<ConfigStore> settingsProvider,
      Supplier<AnimationHelper> animationHelperProvider) {
    return new SubscriptionFormMembersInjector(
        fragmentInjector,
        settingsProvider,
        animationHelperProvider);
  }
}
