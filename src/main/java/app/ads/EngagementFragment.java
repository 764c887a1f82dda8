/*
 * Shows a full-screen engagement ad made of a background image, an action button and a close timer
 * that becomes clickable when the shared countdown ends. onViewCreated binds the offer and loads
 * the image behind a transparent overlay. Only after the image has loaded does it start the
 * countdown and the shared timer and blur the bitmap on a background thread. suspendFocus hides
 * the controls and swaps in the blurred bitmap, and resumeFocus restores both; if the blur
 * finishes while the ad is suspended, the callback applies it on the main thread. A rejected offer
 * or a failed image load finishes the activity.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.ActionButton;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.ui.views.ActionButtonView;
import com.valvozo.android.ui.views.CountdownTimerLayout;

public class EngagementFragment extends BaseAdFragment {

    ThreadDispatcher executor;
    ImageLoader imageLoader;

    /**
     * Unblurred bitmap, kept for resumeFocus and recycled in onDestroy.
     */
    private Bitmap fullscreenBitmap;
    /**
     * Blurred copy delivered by BlurTask; null until it arrives.
     */
    private Bitmap processedBitmap;
    /**
     * Set when suspendFocus ran before the blur was ready, so that onBlurred shows the image
     * itself.
     */
    private boolean showImageWhenReady;

    private ContactFormController formController;
    private ActionButtonView actionButton;
    private CountdownTimerLayout closeTimer;
    /**
     * True between suspendFocus and resumeFocus; while it is set, onTimerFinished keeps the close
     * timer gone.
     */
    private boolean hidden = false;
    private ImageView fullscreenImage;

    public static EngagementFragment newInstance(AdsResponse ad) {
        EngagementFragment sf = new EngagementFragment();
        sf.applyAd(ad);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_native_engagement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before imageLoader and executor are used below.
        SdkGraph.Holder.get().injectEngagementFragment(this);
        formController = new ContactFormController(getActivity());

        try {
            // If the controller rejects the offer, the activity finishes instead of showing a
            // partial ad.
            formController.setOffer(ad);
        } catch (IllegalArgumentException e) {
            SdkLog.error("Error while showing engagement ad");
            getActivity().finish();
            return;
        }

        actionButton = (ActionButtonView) view.findViewById(R.id.ctv_layoutActionButton);
        fullscreenImage = (ImageView) view.findViewById(R.id.ctv_ivFullscreen);
        closeTimer = (CountdownTimerLayout) view.findViewById(R.id.ctv_layoutCloseTimer);
        setCloseTimerLayout((CountdownTimerLayout) view.findViewById(R.id.ctv_autoCloseTimer));

        String url = formController.getOffer().getBackgroundUrl();
        // The overlay stays up until the image loads; onLoaded dismisses it.
        OverlayHost.showTransparentOverlay(getActivity());

        imageLoader.displayImage(url, fullscreenImage, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                OverlayHost.dismissOverlay(getActivity());

                // Relies on the loader having put a BitmapDrawable into the view.
                BitmapDrawable backgroundDrawable = (BitmapDrawable) fullscreenImage.getDrawable();
                fullscreenBitmap = backgroundDrawable.getBitmap();

                // The countdown and the shared timer start only once the image is on screen.
                startCountdown();

                if (sharedTimer != null) {
                    sharedTimer.start();
                }

                BlurTask.Callback callback = new BlurTask.Callback() {
                    @Override
                    public void onBlurred(Bitmap blurred) {
                        processedBitmap = blurred;

                        // Otherwise the blurred bitmap waits in processedBitmap until
                        // showFullscreenImage uses it.
                        if (showImageWhenReady) {
                            // The blur is dispatched to the NETWORK thread, so the view update is
                            // posted to MAIN.
                            executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                                @Override
                                public void run() {
                                    fullscreenImage.setImageBitmap(processedBitmap);
                                }
                            });
                        }
                    }
                };

                BlurTask task = new BlurTask(getActivity(), fullscreenBitmap, callback);
                executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, task);
            }

            @Override
            public void onFailed() {
                SdkLog.warn("Could not load fullscreen image");
                getActivity().finish();
            }
        });

        bindActionButton();

        // The close timer follows the shared timer's remaining time: with 3000 ms left its total
        // becomes 3000, each tick moves its progress, and onTimerFinished makes it closable.
        if (sharedTimer != null) {
            closeTimer.setTotalMillis((int) sharedTimer.getRemainingMillis());
            CountdownTimer.TickListener timerListener = new CountdownTimer.TickListener() {
                @Override
                public void onFinish() {
                    onTimerFinished();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    updateProgress(millisUntilFinished);
                }
            };

            sharedTimer.addListener(timerListener);
            // A shared timer that has already run out fires no more callbacks.
            if (sharedTimer.isFinished()) {
                onTimerFinished();
            }
        } else {
            // With no shared timer, the close timer starts at zero and becomes closable at once.
            resetCloseTimer();
            onTimerFinished();
        }

        // After 600 ms the action button takes focus. The close timer becomes focusable only if
        // the countdown is over, so it cannot be reached while still counting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionButton.setFocusable(true);

                if (sharedTimer == null || sharedTimer.isFinished()) {
                    closeTimer.setFocusable(true);
                }

                actionButton.requestFocus();
            }
        }, 600);
    }

    private void resetCloseTimer() {
        closeTimer.setTotalMillis(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the pixel memory of both bitmaps, so nothing may draw them afterwards.
        if (fullscreenBitmap != null) {
            fullscreenBitmap.recycle();
        }

        if (processedBitmap != null) {
            processedBitmap.recycle();
        }

        if (sharedTimer != null) {
            sharedTimer.reset();
        }

        formController = null;
    }

    private void bindActionButton() {
        ActionButton button = formController.getOffer().getActionButton();
        actionButton.setActionButton(button);
        // Uses whatever click listener is set so far; setClickListener rebinds it if it arrives
        // later.
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    public void suspendFocus() {
        hidden = true;
        hideControls();
        showFullscreenImage();
    }

    private void hideControls() {
        // While the countdown is still running, the close timer stays visible; it is hidden only
        // once it is closable.
        if (sharedTimer == null || sharedTimer.isFinished()) {
            closeTimer.pauseAnimation();
            closeTimer.setVisibility(View.GONE);
        }

        actionButton.setVisibility(View.GONE);
    }

    private void showFullscreenImage() {
        if (processedBitmap != null) {
            fullscreenImage.setImageBitmap(processedBitmap);
        } else {
            // The blur is not done yet, so onBlurred will show it.
            showImageWhenReady = true;
        }
    }

    @Override
    public void resumeFocus() {
        hidden = false;
        showControls();
        // Restores the unblurred image.
        fullscreenImage.setImageBitmap(fullscreenBitmap);
    }

    private void showControls() {
        if (sharedTimer == null || sharedTimer.isFinished()) {
            // The animation is resumed only in the same case in which hideControls paused it.
            closeTimer.resumeAnimation();
        }
        closeTimer.setVisibility(View.VISIBLE);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.requestFocus();
    }

    public void updateProgress(long millisUntilFinished) {
        closeTimer.setProgress((int) millisUntilFinished);
    }

    public void onTimerFinished() {
        // Reached from the shared timer's listener, directly when that timer had already finished,
        // or when there is no shared timer.
        closeTimer.finishCountdown();

        bindCloseListeners();

        // If the ad is suspended, the finished close timer stays hidden until resumeFocus.
        if (hidden) {
            closeTimer.setVisibility(View.GONE);
        }
    }

    private void bindCloseListeners() {
        // Before the 600 ms delay the action button is not yet focusable; in that case the delayed
        // task makes the close timer focusable instead.
        if (actionButton.isFocusable()) {
            closeTimer.setFocusable(true);
        }

        closeTimer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Grows the timer to 1.2 times its size over 300 ms while it has focus, and
                    // shrinks it back when focus is lost.
                    animator.scaleViewNoListener(v, 1, 1.2f, 300);
                } else {
                    animator.scaleViewNoListener(v, 1.2f, 1, 300);
                }
            }
        });

        closeTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the ad finishes the hosting activity.
                getActivity().finish();
            }
        });
    }

    @Override
    public void setListener(CountdownTimer timer) {
        // sharedTimer is inherited from BaseAdFragment. It must be set before onViewCreated for the
        // countdown binding to apply.
        this.sharedTimer = timer;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;

        // Before onViewCreated the button is null; bindActionButton applies the listener at that
        // point.
        if (actionButton != null) {
            actionButton.setOnClickListener(this.clickListener);
        }
    }
}
