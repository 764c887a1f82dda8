/*
 * Hosts the Up Next card in a plain support activity with a player frame and a card container, and
 * uses it as an app would: loading only Up Next, starting the card directly or through autoStart
 * driven by a simulated player, and calling its timer, preview, key and click controls. Time moves
 * only by idling the main looper, which in Robolectric also advances SystemClock, the clock
 * HostVideo reads. Events records each listener callback as text, and cardShown checks whether the
 * container still holds a fragment. After each test the preview surface is destroyed if one was
 * handed out, and the SDK is reset.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.valvozo.android.ui.views.TextureVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Up Next card as an app shows it (start, autoStart) over its player, and the controls it calls on it. */
@RunWith(RobolectricTestRunner.class)
public class UpNextCardTest {

    /** The app's player screen: a support activity with a container for the card. */
    public static class PlayerActivity extends FragmentActivity {
        /**
         * Ids given to the two frames below; the card goes into CONTAINER, and one test puts a
         * plain fragment into PLAYER.
         */
        static final int CONTAINER = 0x7f0a7001;
        static final int PLAYER = 0x7f0a7002;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container is added after the player, so a FrameLayout draws it on top.
            FrameLayout root = new FrameLayout(this);
            FrameLayout player = new FrameLayout(this);
            player.setId(PLAYER);
            root.addView(player);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            root.addView(container);
            setContentView(root);
        }
    }

    /**
     * Logs each callback as its name and placement id, so tests can check both presence and order;
     * the last click parameters are kept apart.
     */
    static class Events implements ColorTvContentRecommendationListener {
        final List<String> log = new ArrayList<>();
        Map<String, String> clickParams;

        @Override public void onLoaded(String placementId) { log.add("loaded " + placementId); }
        @Override public void onError(String placementId, ColorTvError error) { log.add("error " + placementId); }
        @Override public void onExpired(String placementId) { log.add("expired " + placementId); }
        @Override public void onRecommendationCenterClosed(String placementId) { log.add("centerClosed " + placementId); }
        @Override public void onUpNextClosed(String placementId) { log.add("upNextClosed " + placementId); }
        @Override public void onClosed(String placementId) { log.add("closed " + placementId); }
        @Override public void onContentChosen(String partnerVideoId, String url, Map<String, String> params) {
            log.add("chosen " + partnerVideoId);
            clickParams = params;
        }
    }

    /** The app's player: a video playing in real (looper) time. */
    static class HostVideo implements ColorTvUpNextFragment.ColorTvVideoListener {
        final int duration;
        /**
         * Position and uptime at the last seek; the current position is worked out from them
         * instead of being stored.
         */
        private int startPosition;
        private long startTime;
        private boolean paused;

        HostVideo(int duration, int position) {
            this.duration = duration;
            seek(position);
        }

        /**
         * Restarts counting from the given second at the current uptime.
         */
        void seek(int position) {
            startPosition = position;
            startTime = SystemClock.uptimeMillis();
        }

        /**
         * Freezes the current position first, so pausing 5 s after starting at 110 s keeps 115,
         * and resuming counts on from 115.
         */
        void pause(boolean pause) {
            seek(getPositionInSeconds());
            paused = pause;
        }

        @Override public int getDurationInSeconds() { return duration; }
        @Override public int getPositionInSeconds() {
            // Whole seconds since the last seek, capped at the duration; e.g. from 100 s with 6.5
            // s of uptime passed this gives 106, and never more than 120 for a 120 s video.
            long played = paused ? 0 : (SystemClock.uptimeMillis() - startTime) / 1000;
            return (int) Math.min(duration, startPosition + played);
        }
    }

    private static final String PLACEMENT = "recommendations";
    private final Events events = new Events();
    private ActivityController<PlayerActivity> host;
    private FragmentActivity activity;
    private FragmentManager fm;
    /**
     * One texture serves both the available and the destroyed call, so tearDown destroys the same
     * surface the preview got.
     */
    private final SurfaceTexture texture = new SurfaceTexture(false);
    /**
     * Set only by surfaceReady, so tearDown destroys a surface only in tests that handed one out.
     */
    private TextureView.SurfaceTextureListener surfaceListener;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkTestSupport.startServer();
    }

    @Before
    public void setUp() {
        // Any cached preview file is a playable 10 s video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup runs the activity through create, start and resume, so the container exists before
        // a card is added.
        host = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = host.get();
        fm = activity.getSupportFragmentManager();
    }

    @After
    public void tearDown() throws Exception {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureDestroyed(texture);
        }
        SdkTestSupport.resetSdk();
    }

    /**
     * Uses loadOnlyUpNext and waits for its onLoaded before asking for the card; for a placement
     * never loaded the card comes back null, as a later test checks.
     */
    private ColorTvUpNextFragment loadCard() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        controller.registerListener(events);
        controller.loadOnlyUpNext(PLACEMENT);
        SdkTestSupport.waitFor("up next loaded", 10000, () -> events.log.contains("loaded " + PLACEMENT));
        return controller.getUpNextFragment(PLACEMENT);
    }

    private ColorTvUpNextFragment showCard() {
        ColorTvUpNextFragment card = loadCard();
        card.start(fm, PlayerActivity.CONTAINER);
        // Idling lets the fragment transaction commit and the card lay out.
        idleFor(100);
        return card;
    }

    /**
     * Runs the main looper's tasks due within the span while advancing the clock, so timers and
     * delayed posts fire in test order.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TextureVideoView preview() {
        // Looked up across the whole activity, so it finds the preview of whichever card is shown.
        return (TextureVideoView) activity.findViewById(R.id.ctv_tvvVideoPreview);
    }

    /** What the system does when the preview's TextureView gets its window surface (and loses it on detach). */
    private void surfaceReady() {
        surfaceListener = preview().getSurfaceTextureListener();
        // Calls the preview's listener as the system would; the 300 ms idle that follows lets a
        // requested preview start.
        surfaceListener.onSurfaceTextureAvailable(texture, 320, 180);
        idleFor(300);
    }

    private boolean cardShown() {
        // The card counts as shown while a fragment occupies the container.
        return fm.findFragmentById(PlayerActivity.CONTAINER) != null;
    }

    @Test
    public void startShowsTheCardAndTheCountdownEndChoosesTheVideo() {
        ColorTvUpNextFragment card = loadCard();
        // Set before start: a 3000 ms countdown that runs at once, and a playing preview;
        // setUpVideoPreview's first flag turns playback on and its second turns sound on.
        card.setAutoPlayTimer(3000, true);
        card.setUpVideoPreview(true, false);
        card.start(fm, PlayerActivity.CONTAINER);
        idleFor(100);
        surfaceReady();

        assertEquals("Mountain Trail", ((TextView) activity.findViewById(R.id.ctv_tvTitle)).getText().toString());
        assertEquals("Sample clip 1.", ((TextView) activity.findViewById(R.id.ctv_tvDescription)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctv_ctlAutoPlayTimer).getVisibility());
        assertTrue(preview().isPlaying());
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.ctv_ivVideoThumbnail);
        // The thumbnail loads asynchronously, so it is awaited before its visibility is checked.
        SdkTestSupport.waitFor("thumbnail", 5000, () -> thumbnail.getDrawable() != null);
        assertEquals(View.GONE, thumbnail.getVisibility());

        // With the 400 ms idled earlier this passes the 3000 ms countdown; the wait then covers a
        // choice that completes off the looper.
        idleFor(2800);
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);
        // The chosen item's click parameters carry its video id.
        assertEquals("pv-1", events.clickParams.get("videoId"));
        assertTrue(events.log.contains("chosen pv-1"));
        assertFalse(cardShown());
        // After choosing, the card's views are gone from the activity too, not only its fragment.
        assertNull(activity.findViewById(R.id.ctv_tvTitle));
    }

    @Test
    public void closeButtonReportsTheCloseAndPopsOnlyTheCard() {
        // A player fragment is pushed onto the back stack first, so popping only the card can be
        // told apart from clearing the whole stack.
        fm.beginTransaction().add(PlayerActivity.PLAYER, new Fragment(), "player").addToBackStack("player").commit();
        idleFor(10);
        showCard();
        // Two entries: the player's, then the one added when the card started.
        assertEquals(2, fm.getBackStackEntryCount());

        activity.findViewById(R.id.ctv_flCloseBtn).performClick();
        idleFor(100);

        assertFalse(cardShown());
        assertEquals(1, fm.getBackStackEntryCount());
        assertNotNull(fm.findFragmentByTag("player"));
        // Close reports upNextClosed and then closed, and nothing else after loaded.
        assertEquals(Arrays.asList("loaded " + PLACEMENT, "upNextClosed " + PLACEMENT, "closed " + PLACEMENT), events.log);
    }

    @Test
    public void centerKeyOnTheFocusedCardChoosesTheVideo() {
        ColorTvUpNextFragment card = showCard();

        // The card takes focus before the key, so the center press lands on it.
        card.requestFocus();
        idleFor(10);
        // Both down and up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);

        assertTrue(events.log.contains("chosen pv-1"));
        assertFalse(cardShown());
    }

    @Test
    public void timerControlsStartAndStopTheCountdownOfTheShownCard() {
        ColorTvUpNextFragment card = showCard();

        // Applied to a card already shown: the timer view appears, but with false the countdown
        // does not run, so the card survives 3 s.
        card.setAutoPlayTimer(2000, false);
        idleFor(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctv_ctlAutoPlayTimer).getVisibility());
        idleFor(3000);
        assertTrue(cardShown());

        // One second is counted, then stopped; 3 s more without a choice shows that stopping holds
        // the countdown.
        card.startAutoPlayTimer();
        idleFor(1000);
        card.stopAutoPlayTimer();
        idleFor(3000);
        assertTrue(cardShown());
        assertNull(events.clickParams);

        // Restarted, the countdown chooses within 2.1 s, whether it starts over at 2 s or goes on
        // from the second already counted.
        card.startAutoPlayTimer();
        idleFor(2100);
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);
        assertFalse(cardShown());
    }

    @Test
    public void videoPreviewPlaysWithSoundAndStopsOnTheShownCard() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every media player shadow created, so the last one is the preview's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ColorTvUpNextFragment card = showCard();
        surfaceReady();
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.ctv_ivVideoThumbnail);
        // A card started without setUpVideoPreview does not play its preview.
        assertFalse(preview().isPlaying());

        card.setUpVideoPreview(true, true);
        idleFor(300);
        assertTrue(preview().isPlaying());
        assertEquals(View.GONE, thumbnail.getVisibility());
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Sound on shows as a left volume above zero on that player.
        assertTrue(player.getLeftVolume() > 0);

        card.setUpVideoPreview(false, false);
        idleFor(10);
        assertFalse(preview().isPlaying());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        // Sound turned on for the stopped preview leaves its released player alone, which, as on
        // a device, would throw.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        card.setUpVideoPreview(false, true);
        idleFor(10);
        assertFalse(preview().isPlaying());
    }

    @Test
    public void keysSentToTheCard() {
        ColorTvUpNextFragment card = showCard();

        // Back is not consumed and leaves the card open, so the host still handles back itself.
        assertFalse(card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleFor(10);
        assertTrue(cardShown());

        // D-pad right is consumed and closes the card without choosing: the close is reported and
        // no click parameters arrive.
        assertTrue(card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        idleFor(100);
        assertFalse(cardShown());
        assertTrue(events.log.contains("upNextClosed " + PLACEMENT));
        assertNull(events.clickParams);
    }

    @Test
    public void invokeClickChoosesTheVideo() {
        ColorTvUpNextFragment card = showCard();

        // invokeClick chooses the shown item as a tap would, and the card is then removed.
        card.invokeClick();
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);

        assertTrue(events.log.contains("chosen pv-1"));
        assertFalse(cardShown());
    }

    @Test
    public void autoStartShowsTheCardNearTheEndOfTheHostVideo() {
        ColorTvUpNextFragment card = loadCard();
        // A 120 s host video at 100 s; with the 15 s lead passed below the card is due at 105 s.
        HostVideo video = new HostVideo(120, 100);

        card.autoStart(fm, PlayerActivity.CONTAINER, 15, true, video);
        // At 5 s the host is at 105 s, just at the mark, and the card is not yet up; by 6.5 s, at
        // 106 s, it is.
        idleFor(5000);
        assertFalse(cardShown());
        idleFor(1500);
        assertTrue(cardShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctv_ctlAutoPlayTimer).getVisibility());

        // Seeking back to 60 s, far from the end, takes the shown card down again within a second.
        video.seek(60);
        idleFor(1000);
        assertFalse(cardShown());

        // After cancelAutoStart, even a position inside the lead, 110 s, shows nothing.
        card.cancelAutoStart();
        video.seek(110);
        idleFor(2000);
        assertFalse(cardShown());

        // A new autoStart near 112 s shows the card within 1.2 s, and left alone its countdown
        // ends by choosing the video.
        card.autoStart(fm, PlayerActivity.CONTAINER, 15, true, video);
        idleFor(1200);
        assertTrue(cardShown());
        idleFor(10000);
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);
        assertFalse(cardShown());
    }

    @Test
    public void pausedHostVideoHoldsTheCountdown() {
        ColorTvUpNextFragment card = loadCard();
        // Starts at 110 s, already inside the 15 s lead, so the card appears within 1.2 s.
        HostVideo video = new HostVideo(120, 110);
        card.autoStart(fm, PlayerActivity.CONTAINER, 15, true, video);
        idleFor(1200);
        assertTrue(cardShown());

        // Pausing freezes the reported position; 15 s of idling with no choice shows the countdown
        // waits while the host stands still.
        video.pause(true);
        idleFor(15000);
        assertTrue(cardShown());
        assertNull(events.clickParams);

        video.pause(false);
        idleFor(10000);
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);
        assertFalse(cardShown());
    }

    @Test
    public void cardRestoredAfterRecreationClosesWhole() {
        showCard();
        // recreate rebuilds the activity and restores the card from saved state; activity and fm
        // are refreshed because the old ones are destroyed.
        activity = host.recreate().get();
        fm = activity.getSupportFragmentManager();
        idleFor(100);
        assertTrue(cardShown());

        activity.findViewById(R.id.ctv_flCloseBtn).performClick();
        idleFor(100);

        assertFalse(cardShown());
        // Zero entries: closing the restored card leaves no back stack entry behind.
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void upNextCardOfAnUnloadedPlacementIsAnError() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        controller.registerListener(events);

        // Nothing was loaded for video, so no card is returned and an error for that placement is
        // reported asynchronously.
        assertNull(controller.getUpNextFragment("video"));
        SdkTestSupport.waitFor("error", 3000, () -> events.log.contains("error video"));
    }

    @Test
    public void recommendationCenterWaitsUntilTheCardCloses() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        controller.registerListener(events);
        // load rather than loadOnlyUpNext, so the full center can also open for this placement.
        controller.load(PLACEMENT);
        SdkTestSupport.waitFor("loaded", 10000, () -> events.log.contains("loaded " + PLACEMENT));
        ColorTvUpNextFragment card = controller.getUpNextFragment(PLACEMENT);
        card.start(fm, PlayerActivity.CONTAINER);
        idleFor(100);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        controller.showRecommendationCenter(PLACEMENT);
        idleFor(10);
        // No activity starts while the card is shown; the center request is held back.
        assertNull(app.getNextStartedActivity());

        // Cancelling the card reports upNextClosed and then lets the held center open.
        card.cancel();
        idleFor(100);
        assertFalse(cardShown());
        assertTrue(events.log.contains("upNextClosed " + PLACEMENT));
        Intent center = app.getNextStartedActivity();
        // The started intent targets the recommendation center activity.
        assertEquals(ContentRecommendationActivity.class.getName(), center.getComponent().getClassName());
    }

    @Test
    public void previewThatFailsToPlayFallsBackToTheThumbnail() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // Playback fails 100 ms in, after which the preview must stop and show the thumbnail.
        broken.scheduleErrorAtOffset(100, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> broken);
        ColorTvUpNextFragment card = showCard();
        surfaceReady();

        card.setUpVideoPreview(true, false);
        // One second is well past the scheduled error.
        idleFor(1000);

        assertFalse(preview().isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctv_ivVideoThumbnail).getVisibility());
    }
}
