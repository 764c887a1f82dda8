/*
 * Fills a TrackingEventSender's sdkClient, executor and httpClient fields from three suppliers,
 * each asserted non-null when the injector is built. Every accept call fetches fresh values from
 * the suppliers. A null sender is rejected with NullPointerException before any supplier is asked.
 * The static create method only wraps the constructor.
 */
package app.ads;

import com.valvozo.android.AdActionController;

public final class TrackingEventSenderInjector implements Consumer<TrackingEventSender> {
  private final Supplier<AdActionController> sdkClientProvider;
  private final Supplier<ThreadDispatcher> executorProvider;
  private final Supplier<HttpRequester> httpClientProvider;

  public TrackingEventSenderInjector(Supplier<AdActionController> sdkClientProvider, Supplier<ThreadDispatcher> executorProvider, Supplier<HttpRequester> httpClientProvider) {
    assert sdkClientProvider != null;
    this.sdkClientProvider = sdkClientProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public void accept(TrackingEventSender instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The three fields are package-private, which lets this class in the same package assign them.
    instance.sdkClient = sdkClientProvider.get();
    instance.executor = executorProvider.get();
    instance.httpClient = httpClientProvider.get();
  }

  public static Consumer<TrackingEventSender> create(Supplier<AdActionController> sdkClientProvider, Supplier<ThreadDispatcher> executorProvider, Supplier<HttpRequester> httpClientProvider) {
    return new TrackingEventSenderInjector(sdkClientProvider, executorProvider, httpClientProvider);
  }
}
