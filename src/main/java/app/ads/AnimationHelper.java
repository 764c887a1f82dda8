/*
 * Runs short view animations: scale, width growth and fade through the older Animation framework,
 * and 250 ms color transitions for backgrounds, text and drawable tints through ValueAnimator with
 * ArgbEvaluator. Each method builds a fresh animation per call and keeps no state. A null view
 * means nothing visible changes, though the color animators still run and the tint methods still
 * recolor the drawable passed in.
 */
package app.ads;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationHelper {

    public void scaleView(@Nullable final View view, float startScale, float endScale, int duration,
                          final Animation.AnimationListener listener) {
        // The listener is attached even when view is null, but then the animation never starts and
        // the listener is never called.
        ScaleAnimation scaleAnimation = createScaleAnimation(startScale, endScale, duration);

        scaleAnimation.setAnimationListener(listener);

        if (view != null)
            view.startAnimation(scaleAnimation);
    }

    public void scaleViewNoListener(@Nullable final View view, float startScale, float endScale, int duration) {
        ScaleAnimation scaleAnimation = createScaleAnimation(startScale, endScale, duration);

        if (view != null)
            view.startAnimation(scaleAnimation);
    }

    @NonNull
    private ScaleAnimation createScaleAnimation(float startScale, float endScale, int duration) {
        // A pivot of 0.5 relative to self on both axes scales around the view's center, with X and
        // Y using the same factor.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(duration);
        // Fill-after keeps the end scale once the animation finishes instead of snapping back to
        // the start scale.
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    public void animateWidth(@Nullable final View view, final int widthDp, int duration,
                             final Animation.AnimationListener listener) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (view != null) {
                    // Width is widthDp multiplied by the interpolated fraction, so it starts from
                    // 0; for example, widthDp 300 at fraction 0.5 gives 150. The view must already
                    // have layout params, and requestLayout makes each new width take effect.
                    view.getLayoutParams().width = (int) (widthDp * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        animation.setDuration(duration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);

        if (view != null)
            view.startAnimation(animation);
    }

    public void animateBackgroundColor(int colorFrom, int colorTo, @Nullable final View view) {
        // ArgbEvaluator blends alpha, red, green and blue separately, and the duration is fixed at
        // 250 ms whatever the caller wants.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (view != null)
                    view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public void fadeImage(int startAlpha, int endAlpha, @Nullable ImageView view, long fadeTime) {
        // Alpha changes at a constant rate from start to end and stays at the end value after
        // finishing.
        AlphaAnimation fade = new AlphaAnimation(startAlpha, endAlpha);
        fade.setDuration(fadeTime);
        fade.setFillAfter(true);
        fade.setFillEnabled(true);
        fade.setInterpolator(new LinearInterpolator());
        if (view != null)
            view.startAnimation(fade);
    }

    public void animateTextColor(int colorFrom, int colorTo, @Nullable final TextView textView) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (textView != null)
                    textView.setTextColor(((Integer) animator.getAnimatedValue()));
            }
        });
        colorAnimation.start();
    }

    public void animateImageTint(int colorFrom, int colorTo, @Nullable final ImageView imageView, final Drawable drawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // mutate() gives this drawable its own state, so the MULTIPLY filter does not tint
                // other drawables built from the same resource. Setting it on the view each frame
                // makes the new tint show.
                drawable.mutate().setColorFilter(((Integer) animator.getAnimatedValue()), PorterDuff.Mode.MULTIPLY);

                if (imageView != null)
                    imageView.setImageDrawable(drawable);
            }
        });
        colorAnimation.start();
    }

    public void animateBackgroundTint(int colorFrom, int colorTo, @Nullable final View view, final Drawable backgroundDrawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Same per-frame pattern as animateImageTint, applied to the view's background
                // instead.
                backgroundDrawable.mutate().setColorFilter(((Integer) animator.getAnimatedValue()), PorterDuff.Mode.MULTIPLY);
                if (view != null)
                    view.setBackground(backgroundDrawable);
            }
        });
        colorAnimation.start();
    }
}
