/*
 * Plays an ad video through a VastVideoPlayer built in onViewCreated, which is given this fragment
 * and can reach its views, progress setters and playback listener through the public methods here.
 * The placement is set by newInstance, saved in instance state and used in onCreate to load the ad
 * data from the injected repository. onPause pauses playback and keeps the position, onResume
 * seeks back to it, onStop closes the ad and onDestroy releases the player. setSkipTimer must be
 * called before the view is created; setActionModel works at any time.
 */
package app.ads;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.ActionButton;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.ui.views.ActionButtonView;
import com.valvozo.android.ui.views.CountdownTimerLayout;

public class VideoPlayerFragment extends Fragment {

    private CountdownTimerLayout countdownLayout;
    private ActionButtonView actionButton;
    private VideoView videoView;
    private VastVideoPlayer videoController;
    /**
     * Playback position in ms at the last pause; 0 means nothing to seek to on resume.
     */
    private int resumePosition = 0;
    private boolean finished = false;
    private PlaybackListener playbackListener;
    private String placement;
    private AdsResponse placementData;
    private ActionButton actionModel;
    private CountdownTimer skipTimer;
    private ImageView blurredScreenshot;
    private Bitmap blurBitmap;
    private View flickerMask;
    /**
     * Set from outside and consumed once by applyPendingBlur.
     */
    private boolean pendingBlur;
    RecentAdsStore repository;

    public static VideoPlayerFragment newInstance(String placement) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setPlacement(placement);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository must be injected before get.
        SdkGraph.Holder.get().injectVideoPlayerFragment(this);
        // A recreated fragment has no placement from newInstance, so it is read back from the
        // saved state.
        if (savedInstanceState != null) {
            // Restore placement after recreation
            placement = savedInstanceState.getString("placement");
        }

        // Needs both the placement and the injected repository, hence after both steps.
        placementData = repository.get(placement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        OverlayHost.showOverlay(getActivity());
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(R.id.ctv_vVideo);
        countdownLayout = (CountdownTimerLayout) view.findViewById(R.id.ctv_layoutCountdownTimer);
        actionButton = (ActionButtonView) view.findViewById(R.id.ctv_vActionButton);
        blurredScreenshot = (ImageView) view.findViewById(R.id.ctv_ivBlurredScreenshot);
        flickerMask = view.findViewById(R.id.ctv_videoFlickerMask);
        // A model set before the view existed is applied now; later ones are applied by
        // setActionModel directly.
        if (actionModel != null) {
            actionButton.setActionButton(actionModel);
        }
        videoController = new VastVideoPlayer(getActivity(), this);
        // skipTimer is read only here, so it must be set before the view is created.
        videoController.setSkipTimer(skipTimer);
        videoController.startPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a started video with a saved position is resumed; the first start belongs to
        // startPlayback.
        if (videoController.isVideoStarted() && resumePosition > 0) {
            videoView.seekTo(resumePosition);
            resumeVideo();
        }
    }

    public void applyPendingBlur() {
        if (pendingBlur) {
            // Pauses, blurs the current frame, and clears the flag so each request applies once.
            pauseVideo();
            blurBackground();
            pendingBlur = false;
        }
    }

    public void blurBackground() {
        if (blurBitmap != null) {
            // The previous blurred bitmap is recycled before replacement, so at most one is held.
            blurBitmap.recycle();
        }
        blurBitmap = BlurTask.blurBitmap(getActivity(), videoController.getCurrentFrame(), 20);
        blurredScreenshot.setImageBitmap(blurBitmap);
        blurredScreenshot.setVisibility(View.VISIBLE);
    }

    public void hideBlur() {
        blurredScreenshot.setVisibility(View.GONE);
    }

    public void resumeVideo() {
        videoView.start();
        videoController.resumeProgress();
        videoController.showActionButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoController.isVideoStarted()) {
            pauseVideo();
            // Saved after pausing and read back in onResume.
            resumePosition = videoView.getCurrentPosition();
        }
    }

    public void pauseVideo() {
        videoView.pause();
        videoController.pauseProgress();
        videoController.hideActionButton();
    }

    @Override
    public void onStop() {
        flickerMask.setVisibility(View.VISIBLE); // cover the video to hide flicker
        super.onStop();
        videoController.closeAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("placement", placement);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After recycle the bitmap's pixels are freed and it must not be drawn again.
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        try {
            videoController.release();
        } catch (NullPointerException ignored) {
            // videoController is null when the view was never created
        }
    }

    public void finishPlayback() {
        videoController.hideActionButton();
        flickerMask.setVisibility(View.VISIBLE);
        // The countdown is marked complete before the listener is notified.
        countdownLayout.complete();

        if (playbackListener != null) {
            playbackListener.onPlaybackEnd();
        }
    }

    public void setProgress(int millisRemaining) {
        countdownLayout.setProgress(millisRemaining);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public View getFlickerMask() {
        return flickerMask;
    }

    public AdsResponse getPlacementData() {
        return placementData;
    }

    public PlaybackListener getPlaybackListener() {
        return playbackListener;
    }

    public ActionButtonView getActionButton() {
        return actionButton;
    }

    public void resetAction() {
        actionButton.reset();
        actionButton.setVisibility(View.GONE);
    }

    public void setTotalMillis(int totalMillis) {
        countdownLayout.setTotalMillis(totalMillis);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setSkipTimer(CountdownTimer skipTimer) {
        this.skipTimer = skipTimer;
    }

    public void setPendingBlur(boolean pendingBlur) {
        this.pendingBlur = pendingBlur;
    }

    public void markFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
        // Forwarded only when a controller exists; otherwise it stays readable through
        // getPlaybackListener.
        if (videoController != null) {
            videoController.setPlaybackListener(playbackListener);
        }
    }

    public void setActionModel(ActionButton actionModel) {
        this.actionModel = actionModel;
        // A null model is stored but never applied to the button.
        if (actionButton != null && actionModel != null) {
            actionButton.setActionButton(actionModel);
        }
    }

    public interface PlaybackListener {
        void onPlaybackEnd();

        void onPlaybackReset();
    }
}
