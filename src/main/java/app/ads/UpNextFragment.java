/*
 * Shows one recommended video with title, description, thumbnail, preview and countdown, plus a
 * close button hidden on TVs. The model and settings come from the arguments handled by
 * BaseUpNextFragment; onViewCreated injects dependencies, binds views and applies the settings,
 * while onResume and onPause start and stop the countdown and preview. A root click routes the
 * item, removes the placement from the recent store and dismisses; onDestroy reports the close,
 * and playback ended only when no click happened. Control methods write the arguments first, so
 * calls made before the view exists take effect once it is built.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.views.CountdownTimerLayout;

public class UpNextFragment extends BaseUpNextFragment {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView thumbnailView;
    private CountdownTimerLayout autoPlayTimer;
    private CountdownAutoPlayTimer countdownController;
    private VideoPreview previewController;
    private View rootView;
    private View closeButton;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    ClickHandler actionRouter;
    ImageLoader imageLoader;
    RecentRecommendationsStore recentRecommendations;
    RecommendationEventHandler eventHandler;
    ColorTvRecommendationsController recommendationsController;
    AdActionController viewRegistry;
    DeviceInfo deviceInfo;

    /**
     * Set by the root click so onDestroy skips the playback-ended event.
     */
    private boolean clicked = false;

    public static ColorTvUpNextFragment newInstance(RecommendationsResponse response) {
        UpNextFragment fragment = new UpNextFragment();

        Bundle args = createArguments(response);
        if (args != null) {
            fragment.setArguments(args);
        } else {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_up_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injected fields such as deviceInfo and imageLoader are first used in bindContent,
        // so injection has to happen before it.
        SdkGraph.Holder.get().injectUpNextFragment(this);

        rootView = view;
        titleView = (TextView) view.findViewById(R.id.ctv_tvTitle);
        descriptionView = (TextView) view.findViewById(R.id.ctv_tvDescription);
        thumbnailView = (ImageView) view.findViewById(R.id.ctv_ivVideoThumbnail);
        closeButton = view.findViewById(R.id.ctv_flCloseBtn);
        autoPlayTimer = (CountdownTimerLayout) view.findViewById(R.id.ctv_ctlAutoPlayTimer);
        previewController = new VideoPreview(view.findViewById(R.id.ctv_flPreviewThumbnailContainer));

        watchDescriptionLayout();
        // Must exist before bindContent, whose updateTimer uses it.
        countdownController = new CountdownAutoPlayTimer(view);

        setupClickListeners();
        bindContent(view);
    }

    public void watchDescriptionLayout() {
        ViewUtils.addLayoutListener(rootView, layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starting at -1 means two layout passes with the same positive description height are
            // needed before the listener removes itself.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                if (rootView.getHeight() == 0) {
                    // A root without height gets one sixth of its width: 1200 px wide gives 200
                    // px.
                    adjustHeight();
                }
                if (descriptionView.getHeight() > 0) {
                    if (lastHeight == descriptionView.getHeight()) {
                        // Height is stable across two passes, so watching stops; the text is still
                        // ellipsized once more below.
                        ViewUtils.removeLayoutListener(rootView, this);
                    }
                    lastHeight = descriptionView.getHeight();
                    ViewUtils.ellipsizeToFit(descriptionView);
                }
            }

            private void adjustHeight() {
                rootView.getLayoutParams().height = (int) (rootView.getWidth() * 0.16666667F);
            }
        });
    }

    private void setupClickListeners() {
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                // Stops this instance's auto-start task so it cannot re-add the fragment after the
                // dismiss below.
                cancelAutoStart();
                actionRouter.onItemClicked(getActivity(), v, upNextModel.getPlacement(), upNextItem, null);
                recentRecommendations.remove(placementId);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void bindContent(View view) {
        hideCloseButtonIfNeeded();
        titleView.setText(upNextItem.getTitle());
        descriptionView.setText(upNextItem.getDescription());
        // Layout-param width, a pixel size or a negative MATCH_PARENT or WRAP_CONTENT constant, is
        // the scaling target for the thumbnail.
        int containerWidth = view.getLayoutParams().width;
        loadThumbnail(upNextItem.getThumbnailUrl(), upNextItem.getLogoUrl(), containerWidth);
        updateTimer();
        previewController.load(getContext(), upNextItem.getPreviewUrl(),
                upNextItem.getThumbnailUrl(), upNextItem.getLogoUrl());
        updatePreview();
    }

    private void loadThumbnail(String contentThumbnail, String defaultThumbnail, int containerWidth) {
        // The content thumbnail wins, the logo URL is the fallback, and with both empty the view
        // stays blank.
        if (!TextUtils.isEmpty(contentThumbnail)) {
            imageLoader.displayImageScaled(contentThumbnail, thumbnailView, null, containerWidth);
        } else if (!TextUtils.isEmpty(defaultThumbnail)) {
            imageLoader.displayImageScaled(defaultThumbnail, thumbnailView, null, containerWidth);
        }
    }

    private void hideCloseButtonIfNeeded() {
        if (deviceInfo.isTelevision()) {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void updateTimer() {
        // The length is in milliseconds and narrowed to int here.
        countdownController.setDurationMillis((int) getTimerLength());
        // A zero or negative length hides the timer; a positive one shows it, and it runs only
        // when autoPlay is set.
        if (getTimerLength() <= 0) {
            autoPlayTimer.hide();
        } else {
            autoPlayTimer.show();
            if (isAutoPlay()) {
                countdownController.start();
            }
        }
    }

    @Override
    public void setAutoPlayTimer(long timerLength, boolean autoPlay) {
        saveTimerArgs(timerLength, autoPlay);
        // A running countdown is cancelled before reapplying; before the view exists only the
        // arguments change and onViewCreated applies them.
        if (countdownController != null) {
            countdownController.cancel();
        }
        if (rootView != null) {
            updateTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An impression is registered on every resume, not only the first.
        viewRegistry.registerAdImpression(upNextItem);
        if (isPreviewVisible()) {
            previewController.play();
        }
        // Restarts the countdown cancelled in onPause when a length is set and start was requested
        // or defaults to autoPlay.
        if (getTimerLength() > 0 && shouldBeStarted()) {
            countdownController.start();
        }
        // Set by requestFocus, including calls made before the view existed.
        if (shouldRequestFocus()) {
            rootView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        countdownController.cancel();
        previewController.pause();
    }

    @Override
    public void onDestroyView() {
        // The view is still attached here, so the listener leaves the host window's observer.
        ViewUtils.removeLayoutListener(rootView, layoutListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close event is reported either way; playback ended only for a close without a click.
        if (!clicked) {
            eventHandler.onPlaybackEnded(placementId);
        }
        ImageDisplay.clear(thumbnailView);
        eventHandler.onUpNextClosed(placementId);

        previewController.release();

        // Cleared fields make later control calls see a null rootView or countdownController and
        // log instead of touching released views.
        recentRecommendations = null;
        imageLoader = null;
        rootView = null;
        descriptionView = null;
        titleView = null;
        thumbnailView = null;
        autoPlayTimer = null;
        countdownController = null;
    }

    @Override
    public void startAutoPlayTimer() {
        setShouldBeStarted(true);
        if (countdownController != null) {
            countdownController.start();
        } else {
            logInvalidState("startAutoPlayTimer");
        }
    }

    @Override
    public void stopAutoPlayTimer() {
        setShouldBeStarted(false);
        if (countdownController != null) {
            countdownController.cancel();
        } else {
            logInvalidState("stopAutoPlayTimer");
        }
    }

    @Override
    public void invokeClick() {
        if (rootView != null) {
            // Runs the root click listener, so this behaves like a tap.
            rootView.performClick();
        } else {
            logInvalidState("invokeClick");
        }
    }

    @Override
    public void cancel() {
        if (rootView != null) {
            // Needs the view, because countdownController is created with it.
            countdownController.cancel();
            dismiss();
        } else {
            logInvalidState("cancel");
        }
    }

    @Override
    public void setUpVideoPreview(boolean visible, boolean soundEnabled) {
        setPreviewArgs(visible, soundEnabled);
        if (rootView != null) {
            updatePreview();
        } else {
            logInvalidState("setUpVideoPreview");
        }
    }

    private void updatePreview() {
        previewController.setVolumeEnabled(isPreviewSoundEnabled());
        if (isPreviewVisible()) {
            previewController.prepareVideo();
            // When not resumed, onResume starts playback later.
            if (isResumed()) {
                previewController.play();
            }
        } else {
            previewController.stop();
        }
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only key-down events with a view are handled; everything else is left unconsumed.
        if (rootView != null && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                invokeClick();
                return true;
            } else if (event.getKeyCode() != android.view.KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void requestFocus() {
        // Stored so onResume requests focus again, also when the view does not exist yet.
        requestFocusArg();
        if (rootView != null) {
            rootView.requestFocus();
        }
    }

    @Override
    public boolean isFragmentResumed() {
        return isResumed();
    }
}
