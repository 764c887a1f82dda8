/*
 * Mobile variant of the TV tile. It switches to the mobile font, text color, background color and
 * heart favorite icon. It replaces the parent's animated overlay with a plain black mask toggle,
 * and on focus it fades the mask out and pulses the play button. The preview plays while attached
 * and pauses when detached.
 */
package app.ads;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;

import com.valvozo.android.R;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;

public class MobileTileViewHolder extends TileViewHolder {


    public MobileTileViewHolder(View itemView) {
        super(itemView);
        // Replaces the TV font that the parent constructor just set.
        typeface = fontProvider.getFont(ColorTvContentRecommendationConfig.Device.MOBILE);
    }

    @Override
    protected void applyColors() {
        // The parent runs first, so these two values override its choices.
        super.applyColors();
        textColor = resources.getColorCompat(R.color.color_tv_mobile_units_center_text_primary);
        backgroundColor = resources.getColorCompat(R.color.color_tv_dark_mobile_item);
    }

    @Override
    protected void loadDrawables() {
        super.loadDrawables();
        favoriteIcon = resources.getDrawableCompat(R.drawable.color_tv_icon_heart);
    }

    @Override
    public void showOverlay() {
        videoPreview.cancelScheduledPlay();
        ViewUtils.setVisibilitySafe(blackMaskView, View.VISIBLE);
    }

    @Override
    public void hideOverlay() {
        ViewUtils.setVisibilitySafe(blackMaskView, View.GONE);
    }

    @Override
    public void onFocus() {
        hideBlackMask();
        pulsePlayButton();
    }

    /**
     * Scales the play button from 1 to 1.2 over 100 ms, then back to 1 over 100 ms once the first
     * animation ends. A GONE button is made visible first.
     */
    private void pulsePlayButton() {
        if (playButtonView != null) {
            if (playButtonView.getVisibility() == View.GONE) {
                playButtonView.setVisibility(View.VISIBLE);
            }
            animator.scaleView(playButtonView,
                    1f,
                    1.2f,
                    100,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animator.scaleViewNoListener(playButtonView,
                                    1.2f,
                                    1f,
                                    100);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * Fades alpha from 1 to 0 over 400 ms, and only when the mask is currently visible.
     */
    private void hideBlackMask() {
        if (blackMaskView != null) {
            if (blackMaskView.getVisibility() == View.VISIBLE) {
                animator.fadeImage(1, 0, blackMaskView, 400L);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }

    public void setFavoriteClickListener(View.OnClickListener onClickListener) {
        if (favoriteIconView != null) {
            favoriteIconView.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void applyBackgroundColors() {
        // Runs after the parent, so it re-tints the favorite icon with textColor instead of the
        // parent's favorite label color.
        super.applyBackgroundColors();
        favoriteIcon.mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        ViewUtils.setImageSafe(favoriteIconView, favoriteIcon);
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
}
