/*
 * Completes a SimpleUpNextFragment by running the BaseUpNextFragment injector and then filling
 * deviceInfo, which hideSpaceWeight reads.
 */
package app.ads;

/**
 * Sets the deviceInfo field after the parent injector has run.
 */
public final class SimpleUpNextFragmentMembersInjector implements Consumer<SimpleUpNextFragment> {
  private final Consumer<BaseUpNextFragment> parentInjector;
  private final Supplier<DeviceInfo> deviceInfoProvider;

  public SimpleUpNextFragmentMembersInjector(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<DeviceInfo> deviceInfoProvider) {
    // These asserts run only when Java assertions are enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public void accept(SimpleUpNextFragment instance) {
    // A null target fails before the parent injector or supplier is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.accept(instance);
    instance.deviceInfo = deviceInfoProvider.get();
  }

  public static Consumer<SimpleUpNextFragment> create(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<DeviceInfo> deviceInfoProvider) {
    return new SimpleUpNextFragmentMembersInjector(parentInjector, deviceInfoProvider);
  }
}
