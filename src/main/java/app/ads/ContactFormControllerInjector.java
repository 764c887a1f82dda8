/*
 * Sets the adActionController and settings fields of a ContactFormController from two suppliers.
 * create returns the same injector the constructor builds.
 */
package app.ads;

import com.valvozo.android.AdActionController;

/**
 * Fills a ContactFormController's adActionController and settings fields by calling each provider's
 * get once per accept call.
 */
public final class ContactFormControllerInjector implements Consumer<ContactFormController> {
  private final Supplier<AdActionController> adActionControllerProvider;
  private final Supplier<ConfigStore> settingsProvider;

  public ContactFormControllerInjector(Supplier<AdActionController> adActionControllerProvider, Supplier<ConfigStore> settingsProvider) {
    // Null providers are caught only when assertions are enabled. Otherwise the failure shows up
    // later, as an exception in accept.
    assert adActionControllerProvider != null;
    this.adActionControllerProvider = adActionControllerProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void accept(ContactFormController instance) {
    // A null instance throws instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A supplier that returns null leaves the field null.
    instance.adActionController = adActionControllerProvider.get();
    instance.settings = settingsProvider.get();
  }

  public static Consumer<ContactFormController> create(Supplier<AdActionController> adActionControllerProvider, Supplier<ConfigStore> settingsProvider) {
    return new ContactFormControllerInjector(adActionControllerProvider, settingsProvider);
  }
}
