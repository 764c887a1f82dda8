/*
 * Plays a single video ad in its own layout. attach checks that the ad has a non-null first item,
 * creates a skip countdown when the ad sets a positive skip time, commits a video fragment and
 * finishes the activity when playback ends. onKeyDown uses the countdown to decide whether back
 * still counts as leaving the video early.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import app.ads.CountdownTimer;
import app.ads.SdkLog;
import app.ads.VideoPlayerFragment;
import com.valvozo.android.R;
import com.valvozo.android.model.AdsResponse;

public class VideoAdScreen extends AdScreen {

    /**
     * Stays null when the ad's skip time is zero or negative.
     */
    private CountdownTimer skipCountdown;

    public static AdScreen create(String adId) {
        VideoAdScreen screen = new VideoAdScreen();
        screen.setAdId(adId);
        return screen;
    }

    @Override
    public void attach(final Activity activity) {
        super.attach(activity);
        AdsResponse ad = getAd();
        if (ad == null || ad.getItems().isEmpty() || ad.getItems().get(0) == null) {
            SdkLog.error("Video ad was not available");
            activity.finish();
            return;
        }

        // The countdown exists only for a positive skip time. Otherwise skipCountdown stays null
        // and the overlay callback gets null.
        if (ad.getSecondsToSkip() > 0) {
            skipCountdown = new CountdownTimer();
            skipCountdown.setDurationSeconds(ad.getSecondsToSkip());
        }

        activity.setContentView(R.layout.color_tv_activity_video);
        VideoPlayerFragment videoFragment = VideoPlayerFragment.newInstance(adId);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(R.id.ctv_layoutFragment, videoFragment);
        transaction.commit();

        videoFragment.setSkipTimer(skipCountdown);

        // Reset does nothing; the end of playback finishes the activity.
        videoFragment.setPlaybackListener(new VideoPlayerFragment.PlaybackListener() {
            @Override
            public void onPlaybackReset() {
            }

            @Override
            public void onPlaybackEnd() {
                activity.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        boolean isKeyBack = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        // Without a countdown the video always counts as open, so with a skip time of 0 every back
        // press marks the ad not watched.
        boolean isVideoOpen = !(skipCountdown != null && skipCountdown.isDone());

        // mark video as not watched if back is pressed before video finished
        if (activity != null && isKeyBack && isVideoOpen) {
            activity.getIntent().putExtra("adWatchedExtraKey", false);
        }

        // Back while the video is open returns the base result, false; every other key, and back
        // after the countdown is done, returns true.
        return !(isKeyBack && isVideoOpen) || super.onKeyDown(event);
    }

}
