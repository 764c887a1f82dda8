/*
 * Backs a RecyclerView with recommendation items that arrive in pages. It starts with the model's
 * items and more-URL, and after injection startPaging asks api for further pages until pageSize
 * items are held or no URL remains. Each position is tracked in viewedItems so its impression is
 * sent once. A shared LoadState is marked finished on the main thread when a requested load ends.
 * The autoplay timer comes from a subclass through startTimer and is started by resumeTimer, in
 * either order.
 */
package app.ads;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valvozo.android.AdActionController;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.ErrorResponse;
import com.valvozo.android.model.RecommendationsResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class RecommendationAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

	final protected BaseResponse model;
	final protected ItemClickListener itemClickListener;
	protected List<BaseResponse.ContentItem> items;
	protected String nextPage;
	protected int layoutId;
	protected AdActionController api;
	protected RecommendationConfig settings;
	protected ThreadDispatcher executor;
	protected final Map<Integer, Boolean> viewedItems;
	private final LoadState loadState;
	private int pageSize;
	private AutoPlayTimer timer;
	private boolean timerPending;

	public RecommendationAdapter(BaseResponse model, ItemClickListener itemClickListener, LoadState loadState,
			int pageSize) {
		this.itemClickListener = itemClickListener;
		this.model = model;
		this.loadState = loadState;
		this.pageSize = pageSize;
		this.nextPage = model.getMoreUrl();
		this.items = model.getItems();
		// Every position starts unviewed so that registerImpressions reports each one once.
		viewedItems = new HashMap<>();
		for (int i = 0; i < items.size(); i++) {
			viewedItems.put(i, false);
		}
	}

	/**
	 * Subclasses call this at the end of their constructor, once injected, since paging uses api.
	 */
	protected void startPaging() {
		if (!isLoadComplete()) {
			// loadRequested lets the page callback mark LoadState finished once loading ends or
			// gives up.
			this.loadState.loadRequested = true;
			loadNextPage();
		} else if (!TextUtils.isEmpty(nextPage)) {
			onStart();
		}
	}

	protected void onStart() {
	}

	public boolean isLoadComplete() {
		// Example with pageSize 2: one item and a non-empty next URL gives false, so paging
		// starts. Two items, or an empty URL, gives true.
		return this.items.size() >= pageSize || TextUtils.isEmpty(nextPage);
	}

	protected void registerImpressions(int start, int end) {
		// Both ends are inclusive. Positions absent from viewedItems, such as -1, are skipped.
		for (int i = start; i <= end; i++) {
			Boolean viewed = viewedItems.get(i);
			if (viewed != null && !viewed) {
				this.api.registerAdImpression(this.items.get(i));
				viewedItems.put(i, true);
			}
		}
	}

	protected void startTimer(AutoPlayTimer timer) {
		// Only the first timer is kept. Its duration is set only when autoplay is on with a
		// positive duration in seconds, so 5 becomes 5000 ms. It starts here only if resumeTimer
		// was called first.
		if (this.timer == null) {
			this.timer = timer;
			RecommendationsResponse resp = (RecommendationsResponse) this.model;
			if (resp.isAutoPlayEnabled() && resp.getAutoPlayDuration() > 0) {
				this.timer.setDurationMillis(resp.getAutoPlayDuration() * 1000);
				if (this.timerPending) {
					this.timer.start();
				}
			}
		}
	}

	public void resumeTimer() {
		if (this.timer != null) {
			this.timer.start();
		} else {
			this.timerPending = true;
		}
	}

	public void pauseTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	protected void loadNextPage() {
		this.api.requestAds(nextPage, createPageCallback());
	}

	protected PageLoadCallback createPageCallback() {
		return new PageLoadCallback();
	}

	public void onPause() {
		pauseTimer();
	}

	public void onResume() {
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public interface ItemClickListener {
		void onItemClick(View v, BaseResponse.ContentItem item);
	}

	public static abstract class LoadState {

		boolean finished = false;
		boolean loadRequested = false;

		public void markFinished() {
			this.finished = true;
		}
	}

	protected class PageLoadCallback extends ApiCallback {

		protected long lastLoadTime;
		/**
		 * previousCount is the item count before the latest page, so new positions run from
		 * previousCount to size - 1.
		 */
		protected int previousCount = 999;
		private int retryCount = 0;

		@Override
		public void onModelLoaded(BaseResponse model) {
			nextPage = model.getMoreUrl();
			retryCount = 0;
			// previousCount is taken before appending. With 4 items and a page of 3, the new
			// positions 4 to 6 are marked unviewed and notifyItemRangeInserted(4, 3) follows.
			previousCount = items.size();
			onBeforeLoad();
			List<BaseResponse.ContentItem> newItems = model.getItems();
			items.addAll(newItems);

			onAfterLoad();
			for (int i = previousCount; i < items.size(); i++) {
				viewedItems.put(i, false);
			}

			onItemsAdded(newItems);
		}

		protected void onBeforeLoad() {
		}

		protected void onAfterLoad() {
		}

		protected void onItemsAdded(List<BaseResponse.ContentItem> added) {

			// Keeps fetching while below pageSize and a next URL exists. Otherwise a requested
			// load is finished, or else the load time is recorded.
			if (items.size() < pageSize && !TextUtils.isEmpty(nextPage)) {
				loadNextPage();
			} else if (loadState.loadRequested && !loadState.finished) {
				postDone();
			} else {
				lastLoadTime = System.currentTimeMillis();
			}

			notifyItemRangeInserted(previousCount, items.size() - previousCount);
		}

		private void postDone() {
			executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
				@Override
				public void run() {
					loadState.markFinished();
				}
			});
		}

		@Override
		public void onErrorResponse(HttpResponse error) {
			// An error code other than NO_ADS retries. NO_ADS or any other body finishes the load
			// only when fewer than 6 items are held, and an unparseable body retries.
			try {
				BaseResponse model = BaseResponse.fromJson(error.getJson());
				if (model instanceof ErrorResponse &&
						((ErrorResponse) model).getErrorCode() != ColorTvError.ErrorCode.NO_ADS.getCode()) {
					retry();
				} else if (items.size() < 6 && !loadState.finished) {
					postDone();
				}
			} catch (JSONException | IOException e) {
				retry();
			}
		}

		@Override
		public void onException(Exception error) {
			retry();
		}

		private void retry() {
			// The same callback is reused, so retryCount persists across attempts. After up to 3
			// repeat requests, the count resets and a requested load is finished.
			if (retryCount < 3) {
				SdkLog.debug("Retrying the additional items request");
				retryCount++;
				api.requestAds(nextPage, this);
			} else {
				retryCount = 0;
				SdkLog.error("Couldn't load more items");
				if (loadState.loadRequested && !loadState.finished) {
					postDone();
				}
			}
		}
	}
}
