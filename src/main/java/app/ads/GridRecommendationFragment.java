/*
 * Shows recommendations in a horizontally scrolling grid; the layout and row count come from
 * config, chosen by whether the device is a tablet. newInstance picks the layout. onViewCreated
 * builds loadState and itemSelectListener, shows the overlay, sets up the layout manager and then
 * binds the adapter. The adapter timer resumes and the overlay is dismissed either when binding
 * finds loading already complete or later in loadState.markFinished. Every key or touch event
 * pauses the adapter timer before it is dispatched.
 */
package app.ads;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.ScrollingListenableGridLayoutManager;

public class GridRecommendationFragment extends RecommendationFragment {

	private GridRecommendationAdapter adapter;
	private GridRecommendationAdapter.ItemSelectListener itemSelectListener;
	private RecommendationAdapter.LoadState loadState;

	/**
	 * deviceInfo and config are read here in a static method, so they must be available before any
	 * fragment instance exists. The layout id is set before withResponse attaches the response.
	 */
	public static RecommendationFragment newInstance(BaseResponse baseResponse) {
		final GridRecommendationFragment fragment = new GridRecommendationFragment();

		if (deviceInfo.isTablet()) {
			fragment.layoutResId = config.getGridLayout(ColorTvContentRecommendationConfig.Device.TABLET);
		} else {
			fragment.layoutResId = config.getGridLayout(ColorTvContentRecommendationConfig.Device.MOBILE);
		}
		return RecommendationFragment.withResponse(fragment, baseResponse);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners must exist before showGrid, since bindAdapter passes loadState and
		// itemSelectListener into the adapter.
		initItemListener();
		showGrid();
	}

	private void showGrid() {
		// This progress is hidden either right after binding or when loadState.markFinished
		// runs.
		OverlayHost.showOverlay(getActivity());
		setUpGrid();
	}

	private void setUpGrid() {
		setUpLayoutManager();
		bindAdapter();
	}

	private void setUpLayoutManager() {
		// With HORIZONTAL orientation the span count sets the number of rows. For example, a
		// config value of 2 lays items out in two rows that scroll sideways.
		int rows = getRowCount();
		final GridLayoutManager manager = new ScrollingListenableGridLayoutManager(getActivity(), rows);
		manager.setOrientation(GridLayoutManager.HORIZONTAL);
		gridView.setLayoutManager(manager);
	}

	private int getRowCount() {

		return deviceInfo.isTablet() ? config.getRowCount(ColorTvContentRecommendationConfig.Device.TABLET) : config.getRowCount(ColorTvContentRecommendationConfig.Device.MOBILE);
	}

	private void bindAdapter() {
		// loadState.markFinished calls back into adapter, so it must not fire before this
		// assignment.
		adapter = new GridRecommendationAdapter(response, itemListener, loadState, itemSelectListener, getActivity());
		gridView.setAdapter(adapter);
		// When no more items load, the timer starts and progress hides at once. Otherwise both
		// wait for markFinished.
		if (adapter.isLoadComplete()) {
			adapter.resumeTimer();
			OverlayHost.dismissOverlay(getActivity());
		}
	}

	@Override
	protected void initItemListener() {
		super.initItemListener();
		loadState = createLoadState();
		itemSelectListener = createItemSelectListener();
	}

	/**
	 * Selecting a video registers its URL with eventLogger before onContentLoaded handles the
	 * video.
	 */
	private GridRecommendationAdapter.ItemSelectListener createItemSelectListener() {
		return new GridRecommendationAdapter.ItemSelectListener() {
			@Override
			public void onItemSelected(RecommendationsResponse.Video video) {
				eventLogger.registerVideoUrl(video);
				onContentLoaded(video);
			}
		};
	}

	private RecommendationAdapter.LoadState createLoadState() {
		return new RecommendationAdapter.LoadState() { //<= default implementation
			@Override
			public void markFinished() {
				// super.markFinished keeps the base load-state behaviour; only after it runs does
				// the adapter timer resume and the overlay close.
				super.markFinished();
				adapter.resumeTimer();
				OverlayHost.dismissOverlay(getActivity());
			}
		};
	}

	@Override
	protected RecommendationAdapter getPresenter() {
		return adapter;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-down and key-up events both pause the timer. adapter is null before onViewCreated,
		// so events must not arrive earlier.
		adapter.pauseTimer();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		adapter.pauseTimer();
		return super.dispatchTouchEvent(event);
	}
}
