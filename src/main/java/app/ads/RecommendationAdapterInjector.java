/*
 * Injects a RecommendationAdapter by first passing it to the generic RecyclerView adapter
 * injector, then setting api, settings and executor from one get call on each supplier. The
 * adapter's paging calls api and its page callback dispatches on executor, so these fields must be
 * set before startPaging runs. A null adapter throws NullPointerException. The constructor's null
 * checks are asserts that run only with assertions enabled, and create just wraps the constructor.
 */
package app.ads;

import android.support.v7.widget.RecyclerView;

import com.valvozo.android.AdActionController;

public final class RecommendationAdapterInjector<T extends RecyclerView.ViewHolder> implements
		Consumer<RecommendationAdapter<T>> {

	private final Consumer<RecyclerView.Adapter<T>> adapterInjector;
	private final Supplier<AdActionController> apiProvider;
	private final Supplier<RecommendationConfig> settingsProvider;
	private final Supplier<ThreadDispatcher> executorProvider;

	public RecommendationAdapterInjector(Consumer<RecyclerView.Adapter<T>> adapterInjector,
			Supplier<AdActionController> apiProvider, Supplier<RecommendationConfig> settingsProvider,
			Supplier<ThreadDispatcher> executorProvider) {
		assert adapterInjector != null;
		this.adapterInjector = adapterInjector;
		assert apiProvider != null;
		this.apiProvider = apiProvider;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
		assert executorProvider != null;
		this.executorProvider = executorProvider;
	}

	@Override
	public void accept(RecommendationAdapter<T> instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		this.adapterInjector.accept(instance);
		instance.api = apiProvider.get();
		instance.settings = settingsProvider.get();
		instance.executor = executorProvider.get();
	}

	public static <T extends RecyclerView.ViewHolder> Consumer<RecommendationAdapter<T>> create(
			Consumer<RecyclerView.Adapter<T>> adapterInjector, Supplier<AdActionController> apiProvider,
			Supplier<RecommendationConfig> settingsProvider, Supplier<ThreadDispatcher> executorProvider) {
		return new RecommendationAdapterInjector<>(adapterInjector, apiProvider, settingsProvider, executorProvider);
	}
}
