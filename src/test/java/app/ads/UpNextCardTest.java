package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.Sdk;
import com.valvozo.android.SdkTestSupport;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpNextCardTest {

    /** The app's player screen: a support activity with a container for the card. */
    public static class PlayerActivity extends FragmentActivity {
        static final int CONTAINER = 0x7f0a7001;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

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
            log.add("chosen " + partnerVideoId + " " + url);
            clickParams = params;
        }
    }

    private final Events events = new Events();

    @BeforeClass
    public static void startServer() throws Exception {
        SdkTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk();
    }

    private ColorTvUpNextFragment loadCard() {
        ColorTvRecommendationsController controller = Sdk.getRecommendations().getRecommendationsController();
        controller.registerListener(events);
        controller.loadOnlyUpNext("recommendations");
        SdkTestSupport.waitFor("up next loaded", 10000, () -> events.log.contains("loaded recommendations"));
        return controller.getUpNextFragment("recommendations");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countdownEndChoosesTheVideoAndRemovesTheCard() {
        ColorTvUpNextFragment card = loadCard();
        FragmentActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();

        card.setAutoPlayTimer(3000, true);
        card.start(activity.getSupportFragmentManager(), PlayerActivity.CONTAINER);
        idleFor(100);

        View view = activity.findViewById(PlayerActivity.CONTAINER);
        assertEquals("Mountain Trail", ((TextView) view.findViewById(R.id.ctv_tvTitle)).getText().toString());
        assertEquals("Sample clip 1.", ((TextView) view.findViewById(R.id.ctv_tvDescription)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ctv_ctlAutoPlayTimer).getVisibility());

        idleFor(3100);
        SdkTestSupport.waitFor("content chosen", 3000, () -> events.clickParams != null);
        assertEquals("pv-1", events.clickParams.get("videoId"));
        assertNull(activity.getSupportFragmentManager().findFragmentById(PlayerActivity.CONTAINER));
    }
}
