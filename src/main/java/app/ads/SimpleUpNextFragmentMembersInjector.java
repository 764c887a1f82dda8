package app.ads;

/**
 * Sets the settings field after the parent injector has run.
 */
public final class SimpleUpNextFragmentMembersInjector implements Consumer<SimpleUpNextFragment> {
  private final Consumer<BaseUpNextFragment> parentInjector;
  private final Supplier<DeviceInfo> settingsProvider;

  public SimpleUpNextFragmentMembersInjector(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<DeviceInfo> settingsProvider) {
    // These asserts run only with assertions enabled. Otherwise a null supplier fails later, in
    // accept.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void accept(SimpleUpNextFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.accept(instance);
    instance.settings = settingsProvider.get();
  }

  public static Consumer<SimpleUpNextFragment> create(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<DeviceInfo> settingsProvider) {
    return new SimpleUpNextFragmentMembersInjector(parentInjector, settingsProvider);
  }
}
