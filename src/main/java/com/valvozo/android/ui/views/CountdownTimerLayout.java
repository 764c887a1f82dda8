/*
 * Draws a countdown: a disc whose colour follows focus, a track ring, a progress arc for the
 * fraction of time left and the seconds left as text. setTotalMillis resets the state, setProgress
 * moves it, and finishCountdown or complete switch to a cross that fades in over 300 ms or appears
 * at once. Colours come from the resource helper injected in the constructor, which onDraw needs.
 */
package com.valvozo.android.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.ResourceHelper;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;

/**
 * A ring that shows the time left against the total, with the whole seconds left in its middle.
 * Once finished it shows a close mark and serves as a close control.
 */
public class CountdownTimerLayout extends FrameLayout {

    /**
     * Injected in the constructor; onDraw reads every colour through it.
     */
    ResourceHelper resourceHelper;

    /**
     * One paint reused for every shape; each step sets the style, colour and alpha it needs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int totalMillis;
    /**
     * May fall below 0 or rise above the total; onDraw clamps the arc fraction to 0 to 1 and the
     * text to 0 or more.
     */
    private int millisLeft;
    private boolean finished;
    /** How far the close mark has faded in, 0 to 1. */
    private float closeMarkAlpha;
    private ValueAnimator closeMarkAnimator;

    public CountdownTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so drawing must be turned on.
        setWillNotDraw(false);
        SdkGraph.Holder.get().injectCountdownTimer(this);
    }

    /** A total of 0 or less means the countdown has already finished. */
    public void setTotalMillis(int totalMillis) {
        // Stops any running fade so it cannot raise the alpha after the reset.
        pauseAnimation();
        this.totalMillis = totalMillis;
        millisLeft = totalMillis;
        finished = totalMillis <= 0;
        closeMarkAlpha = finished ? 1f : 0f;
        invalidate();
    }

    public void setProgress(int millisLeft) {
        this.millisLeft = millisLeft;
        invalidate();
    }

    /** The ring starts full. */
    public void startCountdown() {
        setProgress(totalMillis);
    }

    /** A stopped countdown goes back to a full ring, ready for the next start. */
    public void stopCountdown() {
        setProgress(totalMillis);
    }

    /** Ends the countdown and fades the close mark in. */
    public void finishCountdown() {
        finished = true;
        millisLeft = 0;
        // The fade starts from the current alpha, so one paused midway goes on from there.
        resumeAnimation();
    }

    /** Jumps straight to the finished state. */
    public void complete() {
        pauseAnimation();
        finished = true;
        millisLeft = 0;
        closeMarkAlpha = 1f;
        invalidate();
    }

    public void pauseAnimation() {
        if (closeMarkAnimator != null) {
            closeMarkAnimator.cancel();
            closeMarkAnimator = null;
        }
    }

    public void resumeAnimation() {
        pauseAnimation();
        // Nothing to fade when not finished or already fully shown; a redraw still shows the
        // current state.
        if (!finished || closeMarkAlpha >= 1f) {
            invalidate();
            return;
        }
        // Example: paused at 0.4, the rest runs from 0.4 to 1 in 300 ms.
        closeMarkAnimator = ValueAnimator.ofFloat(closeMarkAlpha, 1f).setDuration(300);
        closeMarkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                closeMarkAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        closeMarkAnimator.start();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The background of the ring tells focus apart.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes follow the shorter side: a 120 by 96 view gives size 96, stroke 8 and radius 40,
        // so the stroke's outer edge sits at 44, within the half side of 48.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color(isFocused() ? R.color.color_tv_countdown_focused : R.color.color_tv_countdown_background));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color(R.color.color_tv_countdown_track));
        canvas.drawCircle(cx, cy, radius, paint);
        // Example: 2500 ms left of 10000 gives 0.25, a 90 degree arc clockwise from the top; a
        // finished or zero-total timer draws no arc.
        float fractionLeft = finished || totalMillis <= 0 ? 0f : Math.max(0f, Math.min(1f, millisLeft / (float) totalMillis));
        paint.setColor(color(R.color.color_tv_countdown_progress));
        canvas.drawArc(ring, -90f, 360f * fractionLeft, false, paint);

        if (finished) {
            // Arms of the cross; radius 40 gives arms of 16 each way from the centre.
            float arm = radius / 2.5f;
            // The cross keeps the progress colour and stroke; only its alpha follows the fade, and
            // the next setColor resets it.
            paint.setAlpha((int) (255 * closeMarkAlpha));
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, paint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, paint);
        } else if (totalMillis > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            // Rounds up to whole seconds: 2001 ms shows 3, 2000 shows 2, 1 shows 1, and 0 or less
            // shows 0.
            String seconds = String.valueOf((Math.max(0, millisLeft) + 999) / 1000);
            // Ascent is negative, so this moves the baseline down until the text's vertical middle
            // lands on cy.
            canvas.drawText(seconds, cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    private int color(int colorRes) {
        return resourceHelper.getColorCompat(colorRes);
    }
}
