package com.valvozo.android.api.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * Up Next card shown over the host player.
 */
public abstract class ColorTvUpNextFragment extends Fragment {

    public abstract void start(FragmentManager fm, int containerId);

    /**
     * Shows the card by itself once the video reported by the listener has less than
     * advanceSeconds left.
     */
    public abstract void autoStart(FragmentManager fm, int containerId, int advanceSeconds, boolean countdown,
                                   ColorTvVideoListener listener);

    public abstract void cancelAutoStart();

    public abstract void setAutoPlayTimer(long millis, boolean autoPlay);

    public abstract void startAutoPlayTimer();

    public abstract void stopAutoPlayTimer();

    public abstract void invokeClick();

    public abstract void cancel();

    public abstract void setUpVideoPreview(boolean visible, boolean soundEnabled);

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract void requestFocus();

    /**
     * Implemented by the host player to report the playing video.
     */
    public interface ColorTvVideoListener {

        int getDurationInSeconds();

        int getPositionInSeconds();
    }
}
