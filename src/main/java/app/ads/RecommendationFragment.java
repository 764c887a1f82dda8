/*
 * Base fragment for recommendation grids. It inflates a configured layout that must contain a
 * RecyclerView with id ctv_rvGrid, rebuilds the server response from its arguments, and routes
 * item clicks to the injected ClickHandler. Subclasses supply the adapter through getPresenter,
 * which receives pause and resume events. When content loads, an impression is logged and a
 * favorite badge pops in, then hides itself 1200 ms later.
 */
package app.ads;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendationFragment extends Fragment {
    /**
     * Static fields, so they are resolved once, when the class loads.
     */
    static DeviceInfo deviceInfo = SdkGraph.Holder.get().getDeviceInfo();
    static RecommendationConfig config = SdkGraph.Holder.get().getRecommendationConfig();
    ClickHandler clickHandler;
    AnimationHelper animator;
    AdActionController eventLogger;
    protected BaseResponse response;
    protected RecyclerView gridView;
    protected RecommendationAdapter.ItemClickListener itemListener;
    protected ClickHandler.ClickListener clickListener;
    /**
     * Shared by every instance; resolved from config on the first onCreateView and reused after
     * that.
     */
    protected static int layoutResId;
    private View favoriteContainer;
    private Handler handler;

    /**
     * Posted by showFavoriteContainer, which removes it before reposting, so only the latest show
     * schedules a hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFavoriteContainer();
        }
    };

    protected static RecommendationFragment withResponse(RecommendationFragment fragment, BaseResponse response) {
        Bundle bundle = new Bundle();
        // The response is stored as its string form, which parseResponse reads back as JSON.
        bundle.putString("response", response.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before any injected field is used.
        SdkGraph.Holder.get().injectRecommendationFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutResId == 0) {
            layoutResId = config.getGridLayout(ColorTvContentRecommendationConfig.Device.TV);
        }

    	return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (RecyclerView) view.findViewById(R.id.ctv_rvGrid);

        // A layout without the grid ends here with an explanatory exception.
        if (view.findViewById(R.id.ctv_rvGrid) == null) {
            throw new RuntimeException("Your layout have to contain view with ID: ctv_rvGrid");
        }

        gridView.removeAllViews();
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);
        // Keeps up to 12 off-screen item views ready for reuse.
        gridView.setItemViewCacheSize(12);
        favoriteContainer = view.findViewById(R.id.ctv_ivFavoriteContainer);
        handler = new Handler();
        parseResponse();
    }

    private void parseResponse() {
    	try {
			String json = getArguments().getString("response");
    		// On malformed JSON the activity finishes and response stays null.
    		response = BaseResponse.fromJson(new JSONObject(json));
    	} catch (JSONException e) {
    		SdkLog.error("Wrong server response passed to " + RecommendationsFragment.class.getName());
    		getActivity().finish();
    	}
    }

    protected abstract RecommendationAdapter getPresenter();

    protected void onContentLoaded(RecommendationsResponse.Video video) {
        // Without the badge view, no impression is logged either.
        if (favoriteContainer != null) {
            eventLogger.registerAdImpression(video);
            showFavoriteContainer();
        }
    }

    private void showFavoriteContainer() {
        animator.scaleViewNoListener(favoriteContainer, 0f, 1, 200);

        // The elevation animation needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && favoriteContainer != null) {
            favoriteContainer.animate().z(20).setDuration(200).start();
        }

        ViewUtils.setVisibilitySafe(favoriteContainer, View.VISIBLE);

        handler.removeCallbacks(hideRunnable);
        // For example, with two loads 500 ms apart, the first hide is cancelled and the badge
        // hides 1200 ms after the second load.
        handler.postDelayed(hideRunnable, 1200);
    }

    private void hideFavoriteContainer() {
        animator.scaleViewNoListener(favoriteContainer, 1, 0f, 200);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && favoriteContainer != null) {
            favoriteContainer.animate().z(0).setDuration(200).start();
        }

        ViewUtils.setVisibilitySafe(favoriteContainer, View.GONE);
    }

    protected void initItemListener() {
    	// Subclasses call this to create itemListener; until then it is null.
    	itemListener = createItemListener();
    }

    @NonNull
    private RecommendationAdapter.ItemClickListener createItemListener() {
        return new RecommendationAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View v, BaseResponse.ContentItem item) {
                // Reads response and clickListener at click time, so later changes to either take
                // effect.
                clickHandler.onItemClicked(getActivity(), v, response.getPlacement(), item, clickListener);
            }
        };
    }

    /**
     * By default no key or touch event is handled here.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view and listener references so they are not held after destroy.
        gridView = null;
        itemListener = null;
        clickListener = null;
    }
}
