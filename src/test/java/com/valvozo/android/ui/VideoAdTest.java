/*
 * Robolectric tests of video playback. The "video" placement must play a local cached file, fire
 * its VAST and wrapper trackers, and close as watched; pressing back during playback must close it
 * as not watched; the "engagement" placement shows its action button during the video and then
 * moves on instead of closing. ProgressTicker's tick counts are also checked against main-looper
 * time. AdScreenDriver starts, advances and finishes the VideoView, and each server check waits up
 * to 5 s for a recorded request.
 */
package com.valvozo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.valvozo.android.AdEvents;
import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.ui.views.CountdownTimerLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import adserver.StubAdServer;
import app.ads.ProgressTicker;

/** show(placement) of a video ad, and of an ad that plays its video before the engagement part. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

  private static StubAdServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void tearDown() throws Exception {
    SdkTestSupport.resetSdk();
  }

  @Test
  public void videoPlaysCachedMediaTracksItAndClosesWatched() throws Exception {
    AdEvents events = AdEvents.register();
    ActivityController<AdActivity> controller = AdScreenDriver.show(events, "video");
    AdActivity activity = controller.get();
    // Drops the requests from loading the ad, so the tracking awaits below start with playback.
    server.clearRequests();

    VideoView video = AdScreenDriver.startVideo(activity);
    String source = org.robolectric.Shadows.shadowOf(video).getVideoURIString();
    // The source must be a file URI under a longVideos path rather than a server URL. The actual
    // URI is used as the failure message.
    assertTrue(source, source.startsWith("file:") && source.contains("longVideos"));
    // Impression and start trackers are expected for both the ad itself and its wrapper.
    assertNotNull(server.await("GET", "/track/vast/impression", 5000));
    assertNotNull(server.await("GET", "/track/vast/wrapper/impression", 5000));
    assertNotNull(server.await("GET", "/track/vast/start", 5000));
    assertNotNull(server.await("GET", "/track/vast/wrapper/start", 5000));

    AdScreenDriver.playTo(video, 1000);
    CountdownTimerLayout countdown = activity.findViewById(R.id.ctv_layoutCountdownTimer);
    // Reads the countdown view's private millisLeft field by reflection; at 1000 ms played it must
    // hold 3000.
    assertEquals(3000, (int) ReflectionHelpers.getField(countdown, "millisLeft"));
    // Playing to 3100 ms must pass the first quartile, the midpoint and the third quartile, so all
    // three trackers are awaited.
    AdScreenDriver.playTo(video, 3100);
    assertNotNull(server.await("GET", "/track/vast/firstQuartile", 5000));
    assertNotNull(server.await("GET", "/track/vast/midpoint", 5000));
    assertNotNull(server.await("GET", "/track/vast/thirdQuartile", 5000));

    AdScreenDriver.finishVideo(video);
    assertNotNull(server.await("GET", "/track/vast/complete", 5000));
    assertNotNull(server.await("POST", "/track/impression/v1", 5000));
    // Completion closes the ad by itself, with no close click.
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    assertEquals("closed:video:true", events.await("closed:"));
  }

  @Test
  public void backDuringTheVideoClosesItNotWatched() {
    AdEvents events = AdEvents.register();
    ActivityController<AdActivity> controller = AdScreenDriver.show(events, "video");
    AdActivity activity = controller.get();
    AdScreenDriver.startVideo(activity);

    // A down and an up event together make one full press of the back key.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    assertEquals("closed:video:false", events.await("closed:"));
  }

  @Test
  public void progressTickerRunsOneLoopAfterPauseAndResumeOrARepeatedStart() {
    int[] ticks = {0};
    // Fixed at 60 s duration, position 0 and always playing, so the ticker never finishes and only
    // the tick count varies.
    VideoView playing = new VideoView(RuntimeEnvironment.getApplication()) {
      @Override public int getDuration() { return 60000; }
      @Override public int getCurrentPosition() { return 0; }
      @Override public boolean isPlaying() { return true; }
    };
    ProgressTicker ticker = new ProgressTicker(playing, 100) {
      @Override public void onTick(long progressMillis) { ticks[0]++; }
      @Override public void onFinished() { }
    };

    ticker.start();
    idleFor(250);
    // Paused and resumed between two ticks.
    ticker.pause();
    ticker.resume();
    idleFor(950);
    // Expects 2 ticks in the first 250 ms and 9 in the next 950 ms, which fits one loop ticking
    // every 100 ms. A second loop left running after the resume would about double the later
    // count.
    assertEquals(2 + 9, ticks[0]);

    ticks[0] = 0;
    ticker.start();
    // A repeated start without a stop must not add a loop: 950 ms again gives 9 ticks, not 18.
    ticker.start();
    idleFor(950);
    assertEquals(9, ticks[0]);
  }

  private static void idleFor(long millis) {
    // Advances the paused main looper by the given time, running posted callbacks as they fall
    // due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void engagementVideoShowsActionButtonThenGoesOnToTheEngagementPart() {
    AdEvents events = AdEvents.register();
    ActivityController<AdActivity> controller = AdScreenDriver.show(events, "engagement");
    AdActivity activity = controller.get();

    VideoView video = AdScreenDriver.startVideo(activity);
    // During the video the action button is looked up under ctv_vActionButton, not the full-screen
    // part's ctv_layoutActionButton.
    View button = activity.findViewById(R.id.ctv_vActionButton);
    assertEquals(View.VISIBLE, button.getVisibility());
    assertEquals("Subscribe", ((android.widget.Button) button).getText().toString());

    AdScreenDriver.finishVideo(video);
    // Finishing this video leads to the engagement part instead of closing, so the activity must
    // still be open afterwards.
    SdkTestSupport.waitFor("engagement part", 5000, () -> activity.findViewById(R.id.ctv_ivFullscreen) != null);
    assertTrue(!activity.isFinishing());
  }
}
