/*
 * Fills a RecommendationFragment's injected fields. The plain Fragment injector runs first, then
 * clickHandler, animator and eventLogger are taken from their suppliers. The suppliers are queried
 * again on every accept call. create is a static factory that takes the same arguments as the
 * constructor.
 */
package app.ads;

import android.app.Fragment;

import com.valvozo.android.AdActionController;

public final class RecommendationFragmentMembersInjector implements Consumer<RecommendationFragment> {
    private final Consumer<Fragment> superInjector;
    private final Supplier<ClickHandler> clickHandlerProvider;
    private final Supplier<AnimationHelper> animatorProvider;
    private final Supplier<AdActionController> eventLoggerProvider;

    public RecommendationFragmentMembersInjector(Consumer<Fragment> superInjector,
                                                 Supplier<ClickHandler> clickHandlerProvider,
                                                 Supplier<AnimationHelper> animatorProvider,
                                                 Supplier<AdActionController> eventLoggerProvider) {
        // These null checks run only when assertions are enabled; otherwise a null supplier fails
        // later, inside accept.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert clickHandlerProvider != null;
        this.clickHandlerProvider = clickHandlerProvider;
        assert animatorProvider != null;
        this.animatorProvider = animatorProvider;
        assert eventLoggerProvider != null;
        this.eventLoggerProvider = eventLoggerProvider;
    }

    @Override
    public void accept(RecommendationFragment instance) {
        // A null target fails before any injector or supplier is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent fields are set first, and the subclass fields last.
        superInjector.accept(instance);
        instance.clickHandler = clickHandlerProvider.get();
        instance.animator = animatorProvider.get();
        instance.eventLogger = eventLoggerProvider.get();
    }

    public static Consumer<RecommendationFragment> create(Consumer<Fragment> superInjector,
            Supplier<ClickHandler> clickHandlerProvider, Supplier<AnimationHelper> animatorProvider,
            Supplier<AdActionController> eventLoggerProvider) {
        return new RecommendationFragmentMembersInjector(superInjector, clickHandlerProvider,
                animatorProvider, eventLoggerProvider);
    }
}
