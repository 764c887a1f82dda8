package com.valvozo.android.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ads.DeviceInfo;
import app.ads.KeyRepeatFilter;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationEventHandler;
import app.ads.RecommendationFragment;
import app.ads.GridRecommendationFragment;
import app.ads.RecommendationsFragment;
import app.ads.SessionTracker;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.RecommendationsResponse;

/**
 * The recommendation center: the TV grid or the tablet/phone grid for the stored response of a
 * placement. A session runs while it lives; closing it is reported to the event handler.
 */
public class ContentRecommendationActivity extends BaseActivity {

    private static final String PLACEMENT_EXTRA = "placement";
    private static final String FRAGMENT_TAG = "recommendation_center_fragment";

    KeyRepeatFilter keyRepeatFilter;
    RecentRecommendationsStore recommendationsStore;
    SessionTracker lifecycle;
    RecommendationEventHandler eventHandler;
    DeviceInfo deviceInfo;

    private String placement;
    private RecommendationFragment fragment;

    /**
     * The context is the application context, so the activity starts in a new task.
     */
    public static void start(String placement, Context context) {
        Intent intent = new Intent(context, ContentRecommendationActivity.class);
        intent.putExtra(PLACEMENT_EXTRA, placement);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkGraph.Holder.get().injectRecommendationActivity(this);
        placement = getIntent().getStringExtra(PLACEMENT_EXTRA);
        lifecycle.startSession();

        FragmentManager fragmentManager = getFragmentManager();
        // After recreation the restored grid is reused instead of stacking a second one.
        fragment = (RecommendationFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            RecommendationsResponse response = recommendationsStore.get(placement);
            fragment = deviceInfo.isTelevision()
                    ? RecommendationsFragment.newInstance(response)
                    : GridRecommendationFragment.newInstance(response);
            fragmentManager.beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys repeating within 350 ms are dropped; otherwise the grid gets the key first.
        return keyRepeatFilter.shouldIgnoreKey(event, 350L)
                || fragment.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return fragment.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            eventHandler.onRecommendationCenterClosed(placement);
        }
        lifecycle.endSession();
    }

}
