package app.ads;

import android.os.Handler;
import android.widget.VideoView;

/**
 * Reports remaining playback time every interval until the video ends. The flags are guarded by
 * the instance lock.
 */
public abstract class ProgressTicker {
    private final long intervalMillis;
    private final VideoView videoView;
    private long remainingMillis;
    private boolean stopped;
    private boolean reachedEnd;
    private boolean paused;
    private Handler handler;

    public ProgressTicker(VideoView videoView, long intervalMillis) {
        this.videoView = videoView;
        this.stopped = false;
        this.reachedEnd = false;
        this.paused = false;
        this.intervalMillis = intervalMillis;
        // The handler binds to the looper of the constructing thread.
        this.handler = new Handler();
    }

    public abstract void onTick(long progressMillis);

    public abstract void onFinished();

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressTicker.this) {
                if (!stopped && !paused) {
                    remainingMillis = videoView.getDuration() - videoView.getCurrentPosition();
                    // Within 300 ms of the end and no longer playing counts as finished, and the
                    // task then stops rescheduling itself.
                    if (remainingMillis <= 300 && !videoView.isPlaying()) {
                        reachedEnd = true;
                        onFinished();
                    } else {
                        onTick(remainingMillis);
                        handler.postDelayed(tickTask, intervalMillis);
                    }
                }
            }
        }
    };

    public final synchronized ProgressTicker start() {
        stopped = false;
        paused = false;
        reachedEnd = false;
        // A tick still posted from before is dropped, so only one loop runs.
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask, intervalMillis);
        return this;
    }

    /**
     * Does not remove the posted task; the task sees the flag and stops rescheduling.
     */
    public final synchronized void stop() {
        stopped = true;
    }

    public final synchronized void pause() {
        paused = true;
    }

    /**
     * Reposts only when paused, so resume without a prior pause never starts a second loop. A tick
     * still posted from before the pause is dropped for the same reason.
     */
    public final synchronized void resume() {
        if (paused) {
            paused = false;
            handler.removeCallbacks(tickTask);
            handler.postDelayed(tickTask, intervalMillis);
        }
    }
}
