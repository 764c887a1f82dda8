/*
 * Abstract up-next fragment that keeps its model and display settings in the fragment arguments
 * and can add itself to a container near the end of a video. autoStart posts an AutoStartTask on a
 * Handler; the task polls the player listener once a second, computes the remaining seconds, and
 * inside the threshold window calls start, arming the autoplay timer first when a countdown was
 * requested. The recommendation is parsed from the "response" argument in onViewCreated, so
 * factories must set arguments from createArguments before the fragment is shown.
 */
package app.ads;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;
import com.valvozo.android.model.RecommendationsResponse;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class BaseUpNextFragment extends ColorTvUpNextFragment implements UpNextControl {

    /**
     * Parsed by loadModel in onViewCreated; null before that.
     */
    protected RecommendationsResponse upNextModel;
    protected RecommendationsResponse.Video upNextItem;
    protected String placementId;

    private static final String TAG = "upNextFragment";

    /**
     * Created with the fragment, so posted tasks run on the looper of the thread that built it.
     */
    private Handler handler = new Handler();
    private AutoStartTask autoStartTask;

    @Override
    public void start(FragmentManager fm, int containerId) {
        try {
            // Pushes a back-stack entry under TAG, which dismiss later pops. commit throws
            // IllegalStateException once the host's state is saved, and the start is then dropped.
            fm.beginTransaction().replace(containerId, this, TAG).addToBackStack(TAG).commit();
        } catch (IllegalStateException e) {
            // Transaction could not be committed; ignored
        }
    }

    @Override
    public void autoStart(FragmentManager fm, int containerId,
                          int advanceSeconds, boolean countdown,
                          ColorTvVideoListener videoListener) {
        // Only one polling loop runs per fragment: an earlier task is unposted before the new one
        // is built.
        if (autoStartTask != null) {
            handler.removeCallbacks(autoStartTask);
        }
        autoStartTask = new AutoStartTask(fm, containerId,
                advanceSeconds, countdown, videoListener);
        // The first poll happens 1.1 s later; run then reposts itself every second.
        handler.postDelayed(autoStartTask, 1100L);
    }

    @Override
    public void cancelAutoStart() {
        if (autoStartTask != null) {
            handler.removeCallbacks(autoStartTask);
            autoStartTask.release();
            autoStartTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoStartTask != null) {
            // Polling continues, but the flag keeps checkAdvance from re-adding this fragment
            // until the remaining time leaves the threshold window.
            autoStartTask.stopped = true;
        }
    }

    protected static Bundle createArguments(RecommendationsResponse response) {
        Bundle args = new Bundle();
        try {
            // The response is stored as its string form and parsed back by loadModel; on
            // ExceptionInInitializerError null is returned and the factories return no fragment.
            args.putString("response", response.toString());
        } catch (ExceptionInInitializerError e) {
            args = null;
        }

        return args;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            loadModel();
        } catch (JSONException e) {
            dismiss();
        }
    }

    /**
     * Settings live in the arguments Bundle so they survive recreation; every helper here needs
     * getArguments() to be non-null.
     */
    protected void saveTimerArgs(long length, boolean autoPlay) {
        getArguments().putLong("timerLength", length);
        getArguments().putBoolean("autoPlay", autoPlay);
    }

    protected long getTimerLength() {
        return getArguments().getLong("timerLength", 0L);
    }

    protected boolean isAutoPlay() {
        return getArguments().getBoolean("autoPlay", true);
    }

    protected void setShouldBeStarted(boolean shouldBeStarted) {
        getArguments().putBoolean("shouldBeStartedArg", shouldBeStarted);
    }

    protected void requestFocusArg() {
        getArguments().putBoolean("requestFocus", true);
    }

    protected boolean shouldRequestFocus() {
        return getArguments().getBoolean("requestFocus", false);
    }

    protected boolean shouldBeStarted() {
        // Without an explicit start or stop, whether the timer runs follows isAutoPlay, which
        // itself defaults to true.
        return getArguments().getBoolean("shouldBeStartedArg", isAutoPlay());
    }

    protected void setPreviewArgs(boolean visible, boolean soundEnabled) {
        getArguments().putBoolean("previewVisible", visible);
        getArguments().putBoolean("previewSoundEnabled", soundEnabled);
    }

    protected boolean isPreviewVisible() {
        return getArguments().getBoolean("previewVisible", false);
    }

    protected boolean isPreviewSoundEnabled() {
        return getArguments().getBoolean("previewSoundEnabled", false);
    }

    private void loadModel() throws JSONException {
        upNextModel = new RecommendationsResponse(getArguments().getString("response"));
        // Expects at least one item; only the first is shown.
        upNextItem = (RecommendationsResponse.Video) upNextModel.getItems().get(0);
        placementId = upNextModel.getPlacement();
    }

    protected void dismiss() {
        FragmentManager fm = getFragmentManager();
        try {
            // Pops back to and including the entry pushed by start, then removes the fragment
            // synchronously in case it was not on the back stack; any exception, such as a null
            // FragmentManager, is swallowed.
            fm.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().remove(this).commitNow();
        } catch (Exception ignored) {
        }
    }

    protected void logInvalidState(String methodName) {
        SdkLog.warn(String.format(Locale.US, "Method %s can be invoked only when fragment is created", methodName));
    }

    @Override
    public boolean canAutoStart() {
        // With a task whose last poll saw 5 seconds left this is false; at 1 second or less it is
        // true.
        return autoStartTask == null || autoStartTask.remainingSeconds <= 1;
    }

    private class AutoStartTask implements Runnable {

        private FragmentManager fragmentManager;
        private int containerId;
        private ColorTvVideoListener listener;
        private int thresholdSeconds;
        private boolean showTimer;
        boolean stopped;
        int remainingSeconds;
        /**
         * Position from the previous poll; starts at 0, so a player still at 0 on the first poll
         * counts as stalled.
         */
        private double lastPosition;
        private boolean stalled;

        public AutoStartTask(FragmentManager fm, int containerId,
                             int thresholdSeconds, boolean showTimer,
                             ColorTvVideoListener listener) {
            fragmentManager = fm;
            this.containerId = containerId;
            this.thresholdSeconds = thresholdSeconds;
            this.listener = listener;
            this.showTimer = showTimer;
            lastPosition = 0L;
            stalled = false;
        }

        @Override
        public void run() {
            if (!fragmentManager.isDestroyed()) {
                remainingSeconds = listener.getDurationInSeconds() - listener.getPositionInSeconds();

                checkAdvance();
                checkStalled();
                // Updated only after checkStalled, so the stall test compares with the previous
                // tick.
                lastPosition = listener.getPositionInSeconds();

                handler.postDelayed(this, 1000L);
            }
        }

        private void checkAdvance() {
            // With threshold 10, duration 120 and position 112, remaining is 8 and the fragment
            // starts if not yet added. Outside the window an added fragment dismisses itself, e.g.
            // after seeking back.
            if (listener.getDurationInSeconds() > 0 && remainingSeconds < thresholdSeconds) {
                // Time to display up next
                if (!isAdded() && !stopped) {
                    if (showTimer) {
                        scheduleAutoPlay();
                    }
                    start(fragmentManager, containerId);
                }
            } else if (isAdded()) {
                // No enough expiration time for up next
                dismiss();
            } else {
                // Clearing stopped here lets the next entry into the window start the fragment
                // again.
                stopped = false;
            }

        }

        private void scheduleAutoPlay() {
            // Remaining 7 gives a 7000 ms timer; remaining 2 with threshold 10 gives 10000 ms.
            final long timerLength = remainingSeconds < 3 ? thresholdSeconds : remainingSeconds;
            setAutoPlayTimer(TimeUnit.SECONDS.toMillis(timerLength), true);
        }

        private void checkStalled() {
            if (showTimer) {
                if (lastPosition == listener.getPositionInSeconds() && remainingSeconds > 1) {
                    // Video is stalled, stop timer
                    stalled = true;
                    if (isAdded()) {
                        stopAutoPlayTimer();
                    }
                } else if (stalled) {
                    // Video is playing again
                    if (isAdded()) {
                        // After a stall the timer is re-armed from the current remaining time and
                        // restarted rather than resumed.
                        scheduleAutoPlay();
                        startAutoPlayTimer();
                    }
                    stalled = false;
                }
            }
        }

        public void release() {
            // A cancelled task then holds neither the FragmentManager nor the player listener.
            fragmentManager = null;
            listener = null;
        }
    }
}
