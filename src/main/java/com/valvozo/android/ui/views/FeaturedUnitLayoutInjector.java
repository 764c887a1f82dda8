/*
 * Sets the injected members of a FeaturedUnitLayout. accept first passes the instance to the given
 * RelativeLayout consumer, then sets imageLoader and animationHelper from their suppliers.
 */
package com.valvozo.android.ui.views;

import android.widget.RelativeLayout;

import app.ads.AnimationHelper;
import app.ads.Consumer;
import app.ads.ImageLoader;
import app.ads.Supplier;

public final class FeaturedUnitLayoutInjector implements Consumer<FeaturedUnitLayout> {
    private final Consumer<RelativeLayout> relativeLayoutInjector;
    /**
     * Supplies the ImageLoader assigned to imageLoader; animationHelperProvider supplies the
     * AnimationHelper.
     */
    private final Supplier<ImageLoader> imageLoaderProvider;
    private final Supplier<AnimationHelper> animationHelperProvider;

    public FeaturedUnitLayoutInjector(Consumer<RelativeLayout> relativeLayoutInjector, Supplier<ImageLoader> imageLoaderProvider, Supplier<AnimationHelper> animationHelperProvider) {
        // These asserts are checked only when the JVM runs with assertions enabled; otherwise null
        // arguments are stored as given.
        assert relativeLayoutInjector != null;
        this.relativeLayoutInjector = relativeLayoutInjector;
        assert imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
        assert animationHelperProvider != null;
        this.animationHelperProvider = animationHelperProvider;
    }

    @Override
    public void accept(FeaturedUnitLayout instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The RelativeLayout consumer runs before the two fields are set.
        relativeLayoutInjector.accept(instance);
        instance.imageLoader = imageLoaderProvider.get();
        // Both suppliers are asked on every accept, so each instance gets whatever they return at
        // that moment.
        instance.animationHelper = animationHelperProvider.get();
    }

    /**
     * Static factory that takes the same arguments as the constructor.
     */
    public static Consumer<FeaturedUnitLayout> create(Consumer<RelativeLayout> relativeLayoutInjector, Supplier<ImageLoader> imageLoaderProvider, Supplier<AnimationHelper> animationHelperProvider) {
        return new FeaturedUnitLayoutInjector(relativeLayoutInjector, imageLoaderProvider, animationHelperProvider);
    }
}
