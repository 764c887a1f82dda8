/*
 * Chains the SDK's calls through listener callbacks. onCreate builds a layout holding an empty
 * container with a fixed id, stores both controllers in fields so the callbacks can reach them,
 * registers the two listeners, starts the session and loads the ad. Loading the ad shows it,
 * closing it loads recommendations, the first recommendations load opens the recommendation
 * center, and closing the center places the up-next fragment in the container. The session ends in
 * onDestroy.
 */
package example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.valvozo.android.Sdk;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.listener.ColorTvAdListener;
import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;

import java.util.Map;

/**
 * The host app's part, as an app developer writes it: listeners, a session, an ad for a
 * placement, the recommendation center, and the up-next card in a container of its layout.
 * The app class (ScannerApplication) has already started the SDK.
 */
public class ExampleActivity extends FragmentActivity {

    static final String AD_PLACEMENT = "interstitial";
    static final String RECOMMENDATION_PLACEMENT = "recommendations";
    /**
     * The id is given both to the container view and to the fragment manager, and ExampleRun looks
     * up the fragment by it.
     */
    static final int UP_NEXT_CONTAINER_ID = 0x00ca7d01;

    private ColorTvAdController ads;
    private ColorTvRecommendationsController recommendations;
    /**
     * Each closed ad loads recommendations again, so this flag opens the center only on the first
     * onLoaded and later loads just print.
     */
    private boolean recommendationCenterShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        FrameLayout upNextContainer = new FrameLayout(this);
        // The id must be on the view before the fragment is started, because the fragment manager
        // finds its container by this id.
        upNextContainer.setId(UP_NEXT_CONTAINER_ID);
        layout.addView(upNextContainer);
        setContentView(layout);

        ads = Sdk.getRecommendations().getAdController();
        recommendations = Sdk.getRecommendations().getRecommendationsController();
        ads.registerListener(new ColorTvAdListener() {
            @Override public void onLoaded(String placement) {
                print("ad loaded: " + placement);
                // The ad is shown for the same placement that reported loaded.
                ads.show(placement);
            }
            @Override public void onError(String placement, ColorTvError error) {
                print("ad error: " + placement + " " + error.getErrorCode() + " " + error.getErrorMessage());
            }
            @Override public void onExpired(String placement) {
                print("ad expired: " + placement);
            }
            @Override public void onClosed(String placement, boolean watched) {
                print("ad closed: " + placement + ", watched " + watched);
                // Closing the ad starts the recommendation load, whether or not it was watched.
                recommendations.load(RECOMMENDATION_PLACEMENT);
            }
        });
        recommendations.registerListener(new ColorTvContentRecommendationListener() {
            @Override public void onLoaded(String placement) {
                print("recommendations loaded: " + placement);
                if (!recommendationCenterShown) {
                    // The flag is set before the call, so a second onLoaded arriving during the
                    // show cannot open the center twice.
                    recommendationCenterShown = true;
                    recommendations.showRecommendationCenter(placement);
                }
            }
            @Override public void onError(String placement, ColorTvError error) {
                print("recommendations error: " + placement + " " + error.getErrorCode() + " " + error.getErrorMessage());
            }
            @Override public void onExpired(String placement) {
                print("recommendations expired: " + placement);
            }
            @Override public void onRecommendationCenterClosed(String placement) {
                print("recommendation center closed: " + placement);
                // The up-next card comes only after the center closes, not when recommendations
                // load.
                showUpNext(placement);
            }
            @Override public void onUpNextClosed(String placement) {
                print("up next closed: " + placement);
            }
            @Override public void onClosed(String placement) {
                print("closed: " + placement);
            }
            @Override public void onContentChosen(String partnerVideoId, String url, Map<String, String> clickParams) {
                print("content chosen: " + partnerVideoId + " " + url + " " + clickParams);
            }
        });

        // The session starts before the first load.
        Sdk.startSession();
        ads.load(AD_PLACEMENT);
    }

    private void showUpNext(String placement) {
        // With no fragment for the placement, nothing is shown and the container stays empty.
        ColorTvUpNextFragment upNext = recommendations.getUpNextFragment(placement);
        if (upNext != null) {
            upNext.start(getSupportFragmentManager(), UP_NEXT_CONTAINER_ID);
        }
    }

    @Override
    protected void onDestroy() {
        // The session ends before the superclass tears the activity down.
        Sdk.endSession();
        super.onDestroy();
    }

    private static void print(String line) {
        System.out.println("[callback] " + line);
    }
}
