package app.ads;

import android.os.CountDownTimer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Counts down and notifies its listeners.
 */
public class CountdownTimer {
  private CountDownTimer timer;
  private long remainingMillis = 0;
  private List<TickListener> listeners = new LinkedList<>();
  private boolean started = false;
  private boolean finished = false;

  /** Creates the timer for the given duration in seconds, ticking every 50 ms. */
  public void setDurationSeconds(long seconds) {
    // Seconds are converted in long arithmetic, so 5 gives 5000 ms. After reset, call this again
    // before start, because reset nulls the timer.
    remainingMillis = seconds * 1000;
    timer = new CountDownTimer(getRemainingMillis(), 50) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Keeps getRemainingMillis current between ticks.
        remainingMillis = millisUntilFinished;
        for (TickListener listener : listeners) {
          listener.onTick(millisUntilFinished);
        }
      }

      @Override
      public void onFinish() {
        finished = true;
        for (TickListener listener : listeners) {
          listener.onFinish();
        }
      }
    };
  }

  /** @return the time left, in millisecs. */
  public long getRemainingMillis() {
    return remainingMillis;
  }

  /** Begins the countdown. */
  public void start() {
    // Calling start twice, or before a duration is set, does nothing.
    if (!started && timer != null) {
      started = true;
      timer.start();
    }
  }

  /** Resets to the start state, discarding all listeners and timer tracking. Does not restart. */
  public void reset() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    started = false;
    finished = false;
    // Listeners are dropped too and must be added again after reset.
    listeners.clear();
  }

  /** @return true if the timer has not started or has finished, false otherwise. */
  public boolean isDone() {
    // A timer that never started counts as done, so AdSession.canClose allows closing before the
    // countdown begins.
    return !started || finished;
  }

  /** @return true if the timer has completed it's time */
  public boolean isFinished() {
    return finished;
  }

  /** Adds a listener to the timer, allowing it to respond to ticks and finish. */
  public void addListener(TickListener listener) {
    listeners.add(listener);
  }

  public interface TickListener {
    void onFinish();
    void onTick(long millis);
  }
}
