/*
 * Binds paged recommendation videos into tiles of a RecyclerView for phones and tablets, choosing
 * the item layout and row count from injected settings by device type. On single-row phone layouts
 * with snapping on, a snap helper centres a tile, and a scroll listener moves focus and overlay
 * state to the snapped tile as scrolling stops and starts. Impressions are reported for the fully
 * visible range on every bind and scroll change. The first tile drives the shared autoplay timer,
 * and the focused tile is detached on pause and reattached on resume.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.ScrollingListenableGridLayoutManager;

/**
 * Grid of recommendation tiles for mobile or tablet. The page size is the static pageSize value
 * (2). Snapping and focus handling apply only to single-row phone layouts.
 */
public class GridRecommendationAdapter extends RecommendationAdapter {

	/**
	 * These fields are static, so the most recently built adapter sets autoFocus, focusable,
	 * tablet and rowCount for every instance.
	 */
	private static int pageSize = 2;
	private static boolean autoFocus = false;
	private static boolean focusable = true;
	private static boolean tablet = false;
	private static int rowCount = 1;
	private final ItemSelectListener itemSelectListener;
	private final Context context;
	DeviceInfo deviceInfo;
	private ScrollingListenableGridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private SnapHelper snapHelper;
	private MobileTileViewHolder focusedHolder;
	private boolean focusRequested = false;

	public GridRecommendationAdapter(BaseResponse model, ItemClickListener itemClickListener,
			LoadState loadState, ItemSelectListener itemSelectListener, Context context) {
		// The injection on the next line fills settings, deviceInfo, api and executor, all of
		// which are read below. startPaging runs last because it may call api.
		super(model, itemClickListener, loadState, pageSize);
		SdkGraph.Holder.get().injectGridRecommendationAdapter(this);
		this.itemSelectListener = itemSelectListener;
		this.context = context;

		autoFocus = ValidationUtils.supportsGlEs2(this.context);
		// focusable comes from the snap setting and, together with tablet and rowCount, decides
		// isSnapEnabled.
		focusable = this.settings.isSnapEnabled();
		tablet = deviceInfo.isTablet();
		if (tablet) {
			this.layoutId = this.settings.getItemLayout(ColorTvContentRecommendationConfig.Device.TABLET);
			// isSnapEnabled requires rowCount to be 1.
			rowCount = this.settings.getRowCount(ColorTvContentRecommendationConfig.Device.TABLET);
		} else {
			this.layoutId = this.settings.getItemLayout(ColorTvContentRecommendationConfig.Device.MOBILE);
			rowCount = this.settings.getRowCount(ColorTvContentRecommendationConfig.Device.MOBILE);
		}
		startPaging();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((MobileTileViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleViewHolder((MobileTileViewHolder) holder);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		// The snap helper exists only when snapping is enabled, and every call that uses it sits
		// behind the same check.
		if (isSnapEnabled()) {
			this.snapHelper = new LinearSnapHelper();
			this.snapHelper.attachToRecyclerView(recyclerView);
		}
		// The RecyclerView must use ScrollingListenableGridLayoutManager or this cast throws.
		// updateVisibleRange needs this field set before any bind.
		this.layoutManager = (ScrollingListenableGridLayoutManager) recyclerView.getLayoutManager();
		this.layoutManager.setOnScrollStateListener(createScrollListener());
	}

	private ScrollingListenableGridLayoutManager.OnScrollStateListener createScrollListener() {
		return new ScrollingListenableGridLayoutManager.OnScrollStateListener() {
			// Adapter position of the tile last focused at rest. restoreFocus uses it to unfocus
			// an end tile that has scrolled out of full view.
			private int lastFocusedPosition = 0;

			@Override
			public void onScrollStateChanged(int state) {
				updateVisibleRange();
				// While moving, the snapped tile loses focus only if neither end tile is fully
				// visible. At rest, the snapped tile gains focus and its position is saved.
				if (state != RecyclerView.SCROLL_STATE_IDLE && canScroll() && isSnapEnabled()) {
					setFocus(false);
					restoreFocus();
				} else if (state == RecyclerView.SCROLL_STATE_IDLE && isSnapEnabled()) {
					setFocus(true);
					restoreFocus();
					MobileTileViewHolder holder = getSnapViewHolder();
					if (holder != null) {
						this.lastFocusedPosition = holder.getAdapterPosition();
					}
				}
			}

			private boolean canScroll() {
				// Example: with 5 items and tiles 1 to 3 fully visible this is true. Once tile 0
				// or tile 4 is fully visible it is false.
				return layoutManager.findFirstCompletelyVisibleItemPosition() != 0 &&
						layoutManager.findLastCompletelyVisibleItemPosition() !=
								recyclerView.getAdapter().getItemCount() - 1;
			}

			private void restoreFocus() {
				// Acts only when the remembered tile is the first or last item and that item is no
				// longer fully visible. A holder that is off screen comes back null and is
				// skipped.
				if (isFirstItemHidden() || isLastItemHidden()) {
					MobileTileViewHolder holder =
							(MobileTileViewHolder) recyclerView.findViewHolderForAdapterPosition(
									this.lastFocusedPosition);
					if (holder != null) {
						setFocus(false, holder);
					}
				}
			}

			private boolean isLastItemHidden() {
				return this.lastFocusedPosition == recyclerView.getAdapter().getItemCount() - 1 &&
						layoutManager.findLastCompletelyVisibleItemPosition() !=
								recyclerView.getAdapter().getItemCount() - 1;
			}

			private boolean isFirstItemHidden() {
				return this.lastFocusedPosition == 0 && layoutManager.findFirstCompletelyVisibleItemPosition() != 0;
			}

			private void setFocus(boolean active) {
				setFocus(active, getSnapViewHolder());
			}

			private void setFocus(boolean active, MobileTileViewHolder holder) {
				// Focusing records the holder in focusedHolder so that onPause and onResume reach
				// it. With autoFocus, the overlay is also hidden and onBlur is called.
				if (active) {
					holder.itemView.requestFocus();
					if (autoFocus) {
						holder.hideOverlay();
						holder.onBlur();
					}
					focusedHolder = holder;
				} else {
					holder.itemView.clearFocus();
					holder.showOverlay();
				}
			}

			private MobileTileViewHolder getSnapViewHolder() {
				View view = snapHelper.findSnapView(layoutManager);
				return (MobileTileViewHolder) recyclerView.findContainingViewHolder(view);
			}
		};
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 only when layoutId equals both the mobile and the tablet default layout. Any
		// other layout gives 2, which createItemHolder turns into a ClickableViewHolder.
		return this.layoutId == ColorTvContentRecommendationConfig.Device.MOBILE.getDefaultItemLayout() &&
				this.layoutId == ColorTvContentRecommendationConfig.Device.TABLET.getDefaultItemLayout() ? 1 : 2;
	}

	public MobileTileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		ViewGroup itemView =
				(ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

		if (tablet) {
			configureTabletItem(parent, itemView);
		} else {
			configureItemLayout(parent, itemView);
		}

		// The video preview and countdown timer views are added only if the layout lacks them and
		// provides their container.
		addOverlayViews(itemView, this.context);

		MobileTileViewHolder holder = createItemHolder(viewType, itemView);
		RecommendationsResponse resp = (RecommendationsResponse) model;
		// The audio preview setting and the whole model are set once per holder at creation.
		// Per-item data is bound in bindViewHolder.
		holder.setVolumeEnabled(resp.isAudioPreviewEnabled());
		holder.bindModel(this.model);
		return holder;
	}

	private void configureItemLayout(ViewGroup parent, ViewGroup itemView) {
		if (this.layoutId == ColorTvContentRecommendationConfig.Device.MOBILE.getDefaultItemLayout()) {
			// Example: a 200 px tall list gives tiles 200 × 1.2 = 240 px wide that fill the
			// height.
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			itemView.getLayoutParams().width = (int) (parent.getHeight() * 1.2f);
		}
		itemView.setFocusable(focusable);
	}

	private void configureTabletItem(ViewGroup parent, ViewGroup itemView) {
		if (this.layoutId == ColorTvContentRecommendationConfig.Device.TABLET.getDefaultItemLayout()) {
			// The integer halving happens after the cast. A 201 px parent gives (int) 241.2 = 241,
			// then 241 / 2 = 120 px.
			itemView.getLayoutParams().width = (int) (parent.getHeight() * 1.2f) / 2;
		}
		// Tablet tiles are never focusable, whatever the snap setting.
		itemView.setFocusable(false);
	}

	private void addOverlayViews(ViewGroup itemView, Context ctx) {
		if (itemView.findViewById(R.id.ctv_tvvVideoPreview) == null) {
			ViewGroup videoParent = (ViewGroup) itemView.findViewById(R.id.ctv_videoPreviewContainer);
			if (videoParent != null) {
				LayoutInflater.from(ctx)
						.inflate(R.layout.color_tv_texture_video_view, videoParent, true);
			}
		}

		if (itemView.findViewById(R.id.ctv_ctlAutoPlayTimer) == null) {
			FrameLayout timerParent = (FrameLayout) itemView.findViewById(R.id.ctv_autoPlayTimerContainer);
			if (timerParent != null) {
				LayoutInflater.from(ctx)
						.inflate(R.layout.color_tv_countdown_timer_layout, timerParent, true);
			}
		}
	}

	private MobileTileViewHolder createItemHolder(int viewType, View itemView) {
		return viewType == 2 ? new ClickableViewHolder(itemView) : new MobileTileViewHolder(itemView);
	}

	public void bindViewHolder(MobileTileViewHolder holder, int position) {
		RecommendationsResponse.Video video = (RecommendationsResponse.Video) this.items.get(position);
		holder.bindItem(video);
		holder.setOnClickListener(createItemClickListener(holder, video));
		holder.setFavoriteClickListener(createSelectListener(video));
		// Impressions are refreshed on every bind, which relies on layoutManager having been set
		// in onAttachedToRecyclerView.
		updateVisibleRange();

		// Only the tile at position 0 becomes focusedHolder here and is offered to startTimer,
		// which keeps just the first timer it receives.
		if (position == 0) {
			this.focusedHolder = holder;
			startTimer(holder);
			maybeFocusFirst(holder);
		}
	}

	private boolean isSnapEnabled() {
		return !tablet && focusable && rowCount == 1;
	}

	private void maybeFocusFirst(MobileTileViewHolder holder) {
		// focusRequested makes this happen at most once per adapter, even when position 0 is bound
		// again after recycling.
		if (!focusRequested && autoFocus && isSnapEnabled()) {
			this.focusRequested = true;
			holder.itemView.requestFocus();
			holder.hideOverlay();
			holder.onBlur();
		}
	}

	private View.OnClickListener createItemClickListener(final MobileTileViewHolder holder,
			final RecommendationsResponse.Video video) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback runs at once, and the click listener is told 200 ms later on the looper
				// of the thread that handled the click.
				holder.onFocus();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						itemClickListener.onItemClick(holder.itemView, video);
					}
				}
				,
				200);
			}
		};
	}

	private View.OnClickListener createSelectListener(final RecommendationsResponse.Video video) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemSelectListener.onItemSelected(video);
			}
		};
	}

	public void recycleViewHolder(MobileTileViewHolder holder) {
		holder.recycle();
		super.onViewRecycled(holder);
	}

	private void updateVisibleRange() {
		// RecyclerView reports -1 when no item is fully visible. Position -1 has no viewedItems
		// entry, so nothing is reported.
		registerImpressions(layoutManager.findFirstCompletelyVisibleItemPosition(),
				layoutManager.findLastCompletelyVisibleItemPosition());
	}

	@Override
	public void onPause() {
		// The base class cancels the timer before the focused tile is detached. onResume
		// reattaches the same tile.
		super.onPause();
		if (this.focusedHolder != null) {
			this.focusedHolder.onDetach();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.focusedHolder != null) {
			this.focusedHolder.onAttach();
		}
	}

	public interface ItemSelectListener {
		void onItemSelected(RecommendationsResponse.Video video);
	}
}
