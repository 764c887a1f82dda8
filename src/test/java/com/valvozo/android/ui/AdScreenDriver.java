package com.valvozo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.valvozo.android.AdEvents;
import com.valvozo.android.R;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/** Loads and shows a placement as an app does, and drives the ad screen's video. */
public final class AdScreenDriver {

  private AdScreenDriver() {
  }

  /** load, onLoaded, show, then runs the AdActivity that show started. */
  public static ActivityController<AdActivity> show(AdEvents events, String placement) {
    // Robolectric's MediaPlayer plays any source: a 4 s media.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    Sdk.getRecommendations().getAdController().load(placement);
    events.await("loaded:" + placement);
    Sdk.getRecommendations().getAdController().show(placement);
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertNotNull("show started no activity", intent);
    assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** Waits for the video source, then reports the 4 s video as prepared; returns the view. */
  public static VideoView startVideo(AdActivity activity) {
    VideoView video = activity.findViewById(R.id.ctv_vVideo);
    ShadowVideoView shadow = shadowOf(video);
    SdkTestSupport.waitFor("video source", 10000, () -> shadow.getVideoURIString() != null);
    shadow.setDuration(4000);
    shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
    return video;
  }

  /** Moves playback to the position and lets the progress ticker see it. */
  public static void playTo(VideoView video, int millis) {
    video.seekTo(millis);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Plays to the end: completion, then the ticker finds the player stopped at the end. */
  public static void finishVideo(VideoView video) {
    playTo(video, 4000);
    video.pause();
    shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}
