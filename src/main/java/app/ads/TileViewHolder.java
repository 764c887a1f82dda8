/*
 * TV recommendation tile that binds a video item to a preview, app logo, duration, view count and
 * watch-now and favorite buttons. Colors start from resources, and the model's color schemes may
 * then override them. hideOverlay animates each button, label and icon from its unfocused color to
 * its focused color, and showOverlay animates them back. The preview plays while attached and
 * pauses when detached. An auto-play countdown timer can be replaced and controlled.
 */
package app.ads;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;

import java.util.Locale;

public class TileViewHolder extends ContentViewHolder<RecommendationsResponse.Video> implements AutoPlayTimer, VolumeControl {


    protected final ImageView thumbnailView;
    protected final ImageView appLogoView;

    protected final ImageView clockView;
    protected final ImageView viewsEyeView;
    /**
     * Favorite icon on mobile and the favorite button's icon on tv.
     */
    protected final ImageView favoriteIconView;
    /**
     * Watch now icon on tv.
     */
    protected final ImageView watchNowIconView;

    protected final ImageView playButtonView;
    protected final ImageView blackMaskView;


    protected final LinearLayout watchNowContainer;
    protected final LinearLayout favoriteContainer;

    protected final TextView watchNowLabel;
    protected final TextView favoriteLabel;

    protected final TextView durationView;
    protected final TextView viewsCountView;

    protected final View hideView;

    protected final View showView;

    protected Drawable watchNowIcon;
    protected Drawable clockIcon;
    protected Drawable favoriteIcon;
    protected Drawable viewsIcon;

    protected Drawable watchNowButtonBg;
    protected Drawable favoriteButtonBg;


    protected int favoriteButtonColor;
    protected int favoriteLabelColor;
    protected int favoriteSelectedColor;
    protected int favoriteLabelSelectedColor;

    /**
     * Set by TileViewHolderInjector through SdkGraph, and read only after injection in the
     * constructor.
     */
    ImageLoader imageLoader;
    RecommendationConfig fontProvider;
    protected final FocusVideoPreview videoPreview;
    protected CountdownAutoPlayTimer timer;

    public TileViewHolder(View itemView) {
        super(itemView);
        // Must run before fontProvider is read at the end of the constructor.
        SdkGraph.Holder.get().injectTileViewHolder(this);

        thumbnailView = (ImageView) itemView.findViewById(R.id.ctv_ivVideoThumbnail);
        appLogoView = (ImageView) itemView.findViewById(R.id.ctv_ivAppLogo);
        clockView = (ImageView) itemView.findViewById(R.id.ctv_ivClock);
        viewsEyeView = (ImageView) itemView.findViewById(R.id.ctv_ivViewsEye);
        favoriteIconView = (ImageView) itemView.findViewById(R.id.ctv_ivFavoriteIcon);
        watchNowIconView = (ImageView) itemView.findViewById(R.id.ctv_ivWatchNowIcon);
        playButtonView = (ImageView) itemView.findViewById(R.id.ctv_ivPlayButton);
        blackMaskView = (ImageView) itemView.findViewById(R.id.ctv_ivBlackMask);


        watchNowContainer = (LinearLayout) itemView.findViewById(R.id.ctv_llWatchNowContainer);
        favoriteContainer = (LinearLayout) itemView.findViewById(R.id.ctv_llFavoriteContainer);

        watchNowLabel = (TextView) itemView.findViewById(R.id.ctv_tvWatchNowLabel);
        favoriteLabel = (TextView) itemView.findViewById(R.id.ctv_tvFavoriteLabel);

        durationView = (TextView) itemView.findViewById(R.id.ctv_tvDuration);
        viewsCountView = (TextView) itemView.findViewById(R.id.ctv_tvViewsCount);
        hideView = itemView.findViewById(R.id.ctv_hide);
        showView = itemView.findViewById(R.id.ctv_show);

        videoPreview = new FocusVideoPreview(itemView);
        typeface = fontProvider.getFont(ColorTvContentRecommendationConfig.Device.TV);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        ViewUtils.setTypefaceSafe(watchNowLabel, typeface);
        ViewUtils.setTypefaceSafe(favoriteLabel, typeface);
        ViewUtils.setTypefaceSafe(durationView, typeface);
        ViewUtils.setTypefaceSafe(viewsCountView, typeface);
    }

    @Override
    protected void applyColors() {
        super.applyColors();
        buttonColor = resources.getColorCompat(R.color.color_tv_btn_red);
        favoriteSelectedColor = resources.getColorCompat(R.color.color_tv_btn_dark_red);
        favoriteButtonColor = resources.getColorCompat(android.R.color.white);
        favoriteLabelColor = resources.getColorCompat(R.color.color_tv_units_center_text_primary);
        favoriteLabelSelectedColor = resources.getColorCompat(android.R.color.white);
    }

    @Override
    protected void loadDrawables() {
        super.loadDrawables();
        watchNowIcon = resources.getDrawableCompat(R.drawable.color_tv_icon_watch_now);
        clockIcon = resources.getDrawableCompat(R.drawable.color_tv_icon_clock_white);
        favoriteIcon = resources.getDrawableCompat(R.drawable.color_tv_icon_favorite_white);
        viewsIcon = resources.getDrawableCompat(R.drawable.color_tv_icon_views_white);
        watchNowButtonBg = resources.getDrawableCompat(R.drawable.color_tv_rounded_button);
        favoriteButtonBg = resources.getDrawableCompat(R.drawable.color_tv_button_content_favorite_normal);
    }

    public void setAppLogo(String iconUrl) {
        // The logo width is the app-icon dimension scaled by scaleForDesignWidth, and it is the
        // target width passed to the scaled image load.
        int appLogoWidth = ValidationUtils.scaleForDesignWidth(context.getResources()
                .getDimensionPixelSize(R.dimen.color_tv_app_icon_width));
        imageLoader.displayImageScaled(iconUrl, appLogoView, null, appLogoWidth);
    }

    public void setDuration(int duration) {
        // Zero or a negative duration hides the duration, clock and separator; a positive one
        // shows them again.
        if (duration > 0) {
            String durationFormatted = FormatUtils.formatDuration(duration);
            ViewUtils.setTextSafe(durationView, durationFormatted);
            ViewUtils.setVisibilitySafe(durationView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(clockView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(separator1, View.VISIBLE);
        } else {
            hideDuration();
        }
    }

    public void hideDuration() {
        ViewUtils.setVisibilitySafe(durationView, View.GONE);
        ViewUtils.setVisibilitySafe(clockView, View.GONE);
        ViewUtils.setVisibilitySafe(separator1, View.GONE);
    }

    public void setViewsCount(int viewsCount) {
        // Zero is shown as "0" and only a negative count hides the views group. Locale.US keeps
        // the digits in ASCII whatever the device locale.
        if (viewsCount >= 0) {
            ViewUtils.setTextSafe(viewsCountView, String.format(Locale.US, "%d", viewsCount));
            ViewUtils.setVisibilitySafe(viewsCountView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(viewsEyeView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(separator2, View.VISIBLE);
        } else {
            hideViews();
        }
    }

    private void hideViews() {
        ViewUtils.setVisibilitySafe(viewsCountView, View.GONE);
        ViewUtils.setVisibilitySafe(viewsEyeView, View.GONE);
        ViewUtils.setVisibilitySafe(separator2, View.GONE);
    }

    @Override
    public void recycle() {
        super.recycle();
        videoPreview.stop();
        ImageDisplay.clear(thumbnailView);
        ViewUtils.setImageResourceSafe(thumbnailView, R.color.color_tv_white);
        ViewUtils.setTextSafe(titleView, "");
        ViewUtils.setTextSafe(descriptionView, "");
    }

    @Override
    public void bindModel(BaseResponse model) {
        // The parent applies text and accent colors. Favorite colors are only replaced by non-null
        // values, and they are never reset here, so a color missing from this model keeps the
        // value from the resources or from an earlier bound model.
        super.bindModel(model);
        if (model instanceof RecommendationsResponse) {
            applyFavoriteButtonColors(((RecommendationsResponse) model).getFavoriteBackgroundColor());
            applyFavoriteLabelColors(((RecommendationsResponse) model).getFavoriteTextColor());
        }
    }

    private void applyFavoriteButtonColors(BaseResponse.ColorScheme colorPair) {
        if (colorPair != null) {
            if (colorPair.getSelectedColor() != null) {
                favoriteSelectedColor = colorPair.getSelectedColor();
            }
            if (colorPair.getNormalColor() != null) {
                favoriteButtonColor = colorPair.getNormalColor();
            }
        }
    }

    private void applyFavoriteLabelColors(BaseResponse.ColorScheme colorPair) {
        if (colorPair != null) {
            if (colorPair.getSelectedColor() != null) {
                favoriteLabelSelectedColor = colorPair.getSelectedColor();
            }
            if (colorPair.getNormalColor() != null) {
                favoriteLabelColor = colorPair.getNormalColor();
            }
        }
    }

    @Override
    protected void applyTextColors() {
        super.applyTextColors();
        ViewUtils.setTextColorSafe(durationView, textColor);
        ViewUtils.setTextColorSafe(favoriteLabel, favoriteLabelColor);
        ViewUtils.setTextColorSafe(viewsCountView, textColor);
        ViewUtils.setTextColorSafe(watchNowLabel, backgroundColor);
    }

    @Override
    protected void applyBackgroundColors() {
        super.applyBackgroundColors();
        watchNowIcon.mutate().setColorFilter(backgroundColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        clockIcon.mutate().setColorFilter(textColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        favoriteIcon.mutate().setColorFilter(favoriteLabelColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        viewsIcon.mutate().setColorFilter(textColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        watchNowButtonBg.mutate().setColorFilter(buttonColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        favoriteButtonBg.mutate().setColorFilter(favoriteButtonColor, android.graphics.PorterDuff.Mode.MULTIPLY);

        ViewUtils.setImageSafe(watchNowIconView, watchNowIcon);
        ViewUtils.setImageSafe(clockView, clockIcon);
        ViewUtils.setImageSafe(favoriteIconView, favoriteIcon);
        ViewUtils.setImageSafe(viewsEyeView, viewsIcon);
        setBackgroundCompat(watchNowContainer, watchNowButtonBg);
        setBackgroundCompat(favoriteContainer, favoriteButtonBg);
    }

    @Override
    public void hideOverlay() {
        // Moves to the focused look. The watch-now background goes from buttonColor to
        // backgroundColor, the favorite button from its normal to its selected color, and the
        // duration, views and their icons from textColor to accentColor. Fresh drawables are
        // fetched from resources on every call.
        super.hideOverlay();
        animator.animateBackgroundTint(buttonColor, backgroundColor, watchNowContainer,
                resources.getDrawableCompat(R.drawable.color_tv_rounded_button));
        animator.animateBackgroundTint(favoriteButtonColor, favoriteSelectedColor, favoriteContainer,
                resources.getDrawableCompat(R.drawable.color_tv_button_content_favorite_normal));
        // The label moves the opposite way to its button background, between backgroundColor and
        // buttonColor.
        animator.animateTextColor(backgroundColor, buttonColor, watchNowLabel);

        animator.animateTextColor(textColor, accentColor, durationView);
        animator.animateTextColor(textColor, accentColor, viewsCountView);
        animator.animateTextColor(favoriteLabelColor, favoriteLabelSelectedColor, favoriteLabel);

        animator.animateImageTint(backgroundColor, buttonColor, watchNowIconView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_watch_now));
        animator.animateImageTint(textColor, accentColor, clockView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_clock_white));
        animator.animateImageTint(textColor, accentColor, viewsEyeView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_views_white));
        animator.animateImageTint(favoriteLabelColor, favoriteLabelSelectedColor, favoriteIconView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_favorite_white));
    }

    @Override
    public void onBlur() {
        videoPreview.schedulePlay();
    }

    @Override
    public void showOverlay() {
        // Exact reverse of each hideOverlay pair, after cancelling any scheduled preview play.
        super.showOverlay();
        videoPreview.cancelScheduledPlay();
        animator.animateBackgroundTint(backgroundColor, buttonColor, watchNowContainer,
                resources.getDrawableCompat(R.drawable.color_tv_rounded_button));
        animator.animateBackgroundTint(favoriteSelectedColor, favoriteButtonColor, favoriteContainer,
                resources.getDrawableCompat(R.drawable.color_tv_button_content_favorite_normal));
        animator.animateTextColor(buttonColor, backgroundColor, watchNowLabel);

        animator.animateTextColor(accentColor, textColor, durationView);
        animator.animateTextColor(accentColor, textColor, viewsCountView);
        animator.animateTextColor(favoriteLabelSelectedColor, favoriteLabelColor, favoriteLabel);

        animator.animateImageTint(buttonColor, backgroundColor, watchNowIconView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_watch_now));
        animator.animateImageTint(accentColor, textColor, clockView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_clock_white));
        animator.animateImageTint(accentColor, textColor, viewsEyeView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_views_white));
        animator.animateImageTint(favoriteLabelSelectedColor, favoriteLabelColor, favoriteIconView,
                resources.getDrawableCompat(R.drawable.color_tv_icon_favorite_white));
    }

    @Override
    public void setVolumeEnabled(boolean isEnabled) {
        videoPreview.setVolumeEnabled(isEnabled);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        videoPreview.play();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        videoPreview.pause();
    }

    @Override
    public void bindItem(RecommendationsResponse.Video item) {
        // The parent binds title and typeface first. applyTheme runs last, after duration and view
        // visibility are set.
        super.bindItem(item);
        videoPreview.load(context, item.getPreviewUrl(), item.getThumbnailUrl(), item.getLogoUrl());
        applyTypeface();
        setAppLogo(item.getLogoUrl());
        setDuration(item.getDurationInSeconds());
        setViewsCount(item.getViews());
        applyTheme();
    }

    @Override
    public void setDurationMillis(int millis) {
        // Every call builds a new timer, and start() and cancel() act only on the latest one, so
        // the previous one is cancelled first.
        cancel();
        timer = new CountdownAutoPlayTimer(itemView);
        timer.setDurationMillis(millis);
    }

    @Override
    public void start() {
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

}
