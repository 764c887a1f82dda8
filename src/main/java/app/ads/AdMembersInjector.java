package app.ads;

import com.valvozo.android.AdActionController;

/**
 * Fills a ContactFormController's actionController and settings fields by calling each provider's
 * get once per accept call.
 */
public final class AdMembersInjector implements FieldInjector<ContactFormController> {
  private final DependencyProvider<AdActionController> analyticsProvider;
  private final DependencyProvider<ConfigStore> settingsProvider;

  public AdMembersInjector(DependencyProvider<AdActionController> analyticsProvider, DependencyProvider<ConfigStore> settingsProvider) {
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void accept(ContactFormController instance) {
    // A null instance throws instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.actionController = analyticsProvider.get();
    instance.settings = settingsProvider.get();
  }

  public static FieldInjector<ContactFormController> create(DependencyProvider<AdActionController> analyticsProvider, DependencyProvider<ConfigStore> settingsProvider) {
    return new AdMembersInjector(analyticsProvider, settingsProvider);
  }
}
