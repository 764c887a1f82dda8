/*
 * Video preview that plays, and shows its thumbnail, only while its root view has focus.
 * schedulePlay waits 300 ms and then plays only if focus is still there; cancelScheduledPlay drops
 * any pending play and stops playback.
 */
package app.ads;

import android.view.View;

public class FocusVideoPreview extends VideoPreview {

    private Runnable playWhenFocused = new Runnable() {
        @Override
        public void run() {
            if (rootView.isFocused()) {
                prepareAndPlay();
            }
        }
    };

    public FocusVideoPreview(View rootView) {
        super(rootView);
    }

    @Override
    protected boolean hasThumbnailView() {
        return super.hasThumbnailView() && rootView.isFocused();
    }

    @Override
    protected boolean hasView() {
        // Also decides whether onPlaybackError retries.
        return super.hasView() && !hasVisibleThumbnail() && rootView.isFocused();
    }

    public void schedulePlay() {
        if (rootView.isFocused() && !isPlaying() && isLoaded()) {
            handler.postDelayed(playWhenFocused, 300);
        }
    }

    public void cancelScheduledPlay() {
        handler.removeCallbacks(playWhenFocused);
        stop();
    }
}
