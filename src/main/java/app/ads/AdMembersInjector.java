package app.ads;

import com.valvozo.android.AdActionController;

/**
 * Fills a ContactFormController's adActionController and settings fields by calling each provider's
 * get once per accept call.
 */
public final class AdMembersInjector implements Consumer<ContactFormController> {
  private final Supplier<AdActionController> analyticsProvider;
  private final Supplier<ConfigStore> settingsProvider;

  public AdMembersInjector(Supplier<AdActionController> analyticsProvider, Supplier<ConfigStore> settingsProvider) {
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
    instance.adActionController = analyticsProvider.get();
    instance.settings = settingsProvider.get();
  }

  public static Consumer<ContactFormController> create(Supplier<AdActionController> analyticsProvider, Supplier<ConfigStore> settingsProvider) {
    return new AdMembersInjector(analyticsProvider, settingsProvider);
  }
}
