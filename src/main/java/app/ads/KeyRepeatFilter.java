package app.ads;

import android.view.KeyEvent;

/**
 * A filter for key events.
 * Throttles left and right key presses using a minimum interval between them.
 */
public class KeyRepeatFilter {

    /**
     * Static, so every instance shares one throttle.
     */
    private static long lastKeyTime = 0;

    public KeyRepeatFilter() {}

    /**
     * Decides whether the event should be ignored.
     * A left or right key down event is let through only if at least the
     * threshold has passed since the last one that was let through.
     * @param event the event to check
     * @param threshold the minimum wait time in milliseconds
     * @return false for other keys and for a left or right key down event
     * after the threshold, true otherwise
     */
    public boolean shouldIgnoreKey(KeyEvent event, long threshold){
        // Left and right key-up events, and down events inside the threshold, stay ignored.
        boolean ignoreKey = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Ignored presses do not reset the timer. With threshold 300, presses at 0, 200
                // and 350 ms pass at 0 and 350.
                long timeStamp = System.currentTimeMillis();
                final long delta = timeStamp - lastKeyTime;
                if ((delta >= threshold)) {
                    lastKeyTime = timeStamp;
                    ignoreKey = false;
                }
            }
        } else {
            ignoreKey = false;
        }

        return ignoreKey;
    }

}
