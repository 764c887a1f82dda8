/*
 * Fills an EngagementFragment's injected fields. The BaseAdFragment injector runs first, then
 * executor and imageLoader are taken from their suppliers. The suppliers are queried again on
 * every accept call, so each injection gets whatever they return at that moment.
 */
package app.ads;

public final class EngagementFragmentMembersInjector implements Consumer<EngagementFragment> {
    private final Consumer<BaseAdFragment> superInjector;
    private final Supplier<ThreadDispatcher> executorProvider;
    private final Supplier<ImageLoader> imageLoaderProvider;

    public EngagementFragmentMembersInjector(Consumer<BaseAdFragment> superInjector,
                                             Supplier<ThreadDispatcher> executorProvider,
                                             Supplier<ImageLoader> imageLoaderProvider) {
        // These null checks run only when assertions are enabled; otherwise a null supplier fails
        // later, inside accept.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
    }

    @Override
    public void accept(EngagementFragment instance) {
        // A null target fails with a NullPointerException before any injector or supplier is
        // called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent fields are set first, and this class's own fields last.
        superInjector.accept(instance);
        instance.executor = executorProvider.get();
        instance.imageLoader = imageLoaderProvider.get();
    }

    public static Consumer<EngagementFragment> create(Consumer<BaseAdFragment> superInjector,
            Supplier<ThreadDispatcher> executorProvider, Supplier<ImageLoader> imageLoaderProvider) {
        return new EngagementFragmentMembersInjector(superInjector, executorProvider, imageLoaderProvider);
    }
}
