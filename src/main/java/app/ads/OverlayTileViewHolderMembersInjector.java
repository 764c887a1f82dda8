/*
 * Fills an OverlayTileViewHolder's fontProvider field after the GenreViewHolder injector has run
 * on the same instance. The stored supplier is queried again on every accept call, so each holder
 * gets whatever it returns at that moment.
 */
package app.ads;

import com.valvozo.android.model.RecommendationsResponse;

public final class OverlayTileViewHolderMembersInjector implements Consumer<OverlayTileViewHolder> {
    private final Consumer<GenreViewHolder<RecommendationsResponse.Video>> superInjector;
    private final Supplier<RecommendationConfig> fontProvider;

    public OverlayTileViewHolderMembersInjector(Consumer<GenreViewHolder<RecommendationsResponse.Video>> superInjector,
                                                Supplier<RecommendationConfig> fontProvider) {
        // These null checks run only when assertions are enabled.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert fontProvider != null;
        this.fontProvider = fontProvider;
    }

    @Override
    public void accept(OverlayTileViewHolder instance) {
        // A null target fails before the parent injector or the supplier is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        superInjector.accept(instance);
        instance.fontProvider = fontProvider.get();
    }

    public static Consumer<OverlayTileViewHolder> create(
            Consumer<GenreViewHolder<RecommendationsResponse.Video>> superInjector,
            Supplier<RecommendationConfig> fontProvider) {
        return new OverlayTileViewHolderMembersInjector(superInjector, fontProvider);
    }
}
