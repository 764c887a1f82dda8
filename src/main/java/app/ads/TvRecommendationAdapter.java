/*
 * Adapts a paged list of content items for a TV RecyclerView grid. It picks one of four holder
 * types per item, binds each one, and drives focus colours, entrance animation, impression
 * reporting and paging. Focus listeners record the focused position and holder, give the focused
 * card its focused look through hideOverlay, and restore the previous card with showOverlay. When
 * focus nears the end and a next page exists, that page is loaded, and around each load a trailing
 * odd item is held back so the count stays even while more pages remain. onAttachedToRecyclerView
 * must run before binding, because binding reads the layout manager it stores.
 */
package app.ads;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.valvozo.android.R;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.FixedFocusGridLayoutManager;
import com.valvozo.android.ui.ScrollingListenableGridLayoutManager;

import java.util.List;

public class TvRecommendationAdapter extends RecommendationAdapter<GenreViewHolder> {

    /**
     * These are static, so all adapter instances share them. They hold the threshold and time of
     * the latest page load, which animateEntrance uses to slide in only new items within 700 ms of
     * that load.
     */
    static int loadedItemCount;
    static long lastLoadTime;

    private RecyclerView recyclerView;
    private GenreViewHolder focusedHolder;
    private FixedFocusGridLayoutManager gridLayoutManager;
    /**
     * focusedPosition stays -1 until some item gains focus. lastFocusedPosition starts at 0,
     * matching the item that focusFirstItem focuses.
     */
    private int focusedPosition = -1;
    private int lastFocusedPosition = 0;
    /**
     * The last item held back by extractOddItem while further pages remain. onBeforeLoad puts it
     * back ahead of the next page.
     */
    BaseResponse.ContentItem pendingItem;

    public TvRecommendationAdapter(BaseResponse model, ItemClickListener itemClickListener, LoadState loadState) {
        super(model, itemClickListener, loadState, 6);

        Holder.get().injectTvRecommendationAdapter(this);
        layoutId = settings.getItemLayout(ColorTvContentRecommendationConfig.Device.TV);
        startPaging();
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onViewRecycled(GenreViewHolder holder) {
        recycleItem(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Non-video items are ads and get type 0. A video gets 3 when the model is a
        // RecommendationsResponse whose layout differs from the TV default, otherwise 2 for the
        // SIMPLE format, otherwise 1. For example, a SIMPLE-format model with a custom layout
        // still yields 3.
        BaseResponse.ContentItem item = items.get(position);
        int viewType;

        if (item instanceof RecommendationsResponse.Video) {
            if (hasContentModel() && layoutId != ColorTvContentRecommendationConfig.Device.TV.getDefaultItemLayout()) {
                viewType = 3;
            } else if (hasContentModel() && isSimpleLayout()) {
                viewType = 2;
            } else {
                viewType = 1;
            }
        } else {
            viewType = 0;
        }
        return viewType;
    }

    public GenreViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        ViewGroup inflatedView;
        // Chooses the outer card layout: the custom layoutId for type 3, the simplified grid for
        // any type when the model is SIMPLE, and the standard grid otherwise. An ad in a SIMPLE
        // model therefore sits in the simplified grid.
        if (hasContentModel() && (viewType == 3)) {
            inflatedView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        } else if (hasContentModel() && isSimpleLayout()) {
            inflatedView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.color_tv_simplified_item_grid, parent, false);
        } else {
            inflatedView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.color_tv_item_grid, parent, false);
        }
        return buildViewHolder(viewType, context, inflatedView);
    }

    private boolean hasContentModel() {
        return model instanceof RecommendationsResponse;
    }

    private boolean isSimpleLayout() {
        return ((RecommendationsResponse) model).getFormat() == RecommendationsResponse.Format.SIMPLE;
    }

    private GenreViewHolder buildViewHolder(int viewType, Context context, View inflatedView) {
        ViewGroup cardContent = (ViewGroup) inflatedView.findViewById(R.id.ctv_card);
        GenreViewHolder builtItem;
        switch (viewType) {
            case 0: {
                // Ad and tile content is inflated into the ctv_card container. Type 3 instead
                // fills the preview and timer containers of the custom layout.
                LayoutInflater.from(context).inflate(R.layout.color_tv_layout_ad_item, cardContent, true);
                builtItem = new AdItemViewHolder(inflatedView);
                break;
            }

            case 1: {
                LayoutInflater.from(context).inflate(R.layout.color_tv_layout_recommendation_item, cardContent, true);
                builtItem = new TileViewHolder(inflatedView);
                break;
            }

            case 3: {
                setupPreviewContainers((ViewGroup) inflatedView, context);
                builtItem = new ToggleTileViewHolder(inflatedView);
                break;

            }

            // Any other type falls through to the simplified tile.
            default:
            case 2: {
                LayoutInflater.from(context).inflate(R.layout.color_tv_layout_simplified_recommendation_item, cardContent, true);
                builtItem = new OverlayTileViewHolder(inflatedView);
                break;
            }
        }
        // bindModel runs once per holder, so the colour scheme is applied when the holder is
        // created, not on every bind.
        builtItem.bindModel(model);
        return builtItem;
    }

    private void setupPreviewContainers(ViewGroup inflatedView, Context context) {
        ViewGroup videoPreviewContainer = (ViewGroup) inflatedView.findViewById(R.id.ctv_videoPreviewContainer);
        if (videoPreviewContainer != null) {
            LayoutInflater.from(context).inflate(R.layout.color_tv_texture_video_view, videoPreviewContainer, true);
        }

        FrameLayout timerContainer = (FrameLayout) inflatedView.findViewById(R.id.ctv_autoPlayTimerContainer);
        if (timerContainer != null) {
            LayoutInflater.from(context).inflate(R.layout.color_tv_countdown_timer_layout, timerContainer, true);
        }
    }

    public void bindItem(final GenreViewHolder holder, final int position) {
        final View itemView = holder.itemView;

        boolean wasFocused = (position == focusedPosition);
        // A holder rebound at the focused position takes focus back, so focus stays with the item
        // after recycling.
        if (wasFocused && !itemView.hasFocus()) {
            itemView.requestFocus();
        }

        applyAudioPreviewSetting(holder);

        final BaseResponse.ContentItem item = items.get(position);
        holder.bindItem(item);

        itemView.setOnFocusChangeListener(createFocusListener(holder, position));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, item);
            }
        });

        // Every bind of position 0 calls focusFirstItem. It claims focus only while no holder has
        // been focused, but it starts the timer of an AutoPlayTimer holder on each such bind.
        if (position == 0) {
            focusFirstItem(holder);
        }
        // Items not yet viewed get the entrance animation. notifyVisibleItems then reports the
        // completely visible range.
        if (!viewedItems.get(position)) {
            animateEntrance(position, itemView);
        }
        notifyVisibleItems();
    }

    private void applyAudioPreviewSetting(GenreViewHolder holder) {
        if (holder instanceof VolumeControl) {
            RecommendationsResponse recommendationsModel = ((RecommendationsResponse) model);
            ((VolumeControl) holder).setVolumeEnabled(recommendationsModel.isAudioPreviewEnabled());
        }
    }

    private void focusFirstItem(GenreViewHolder holder) {
        if (holder instanceof AutoPlayTimer) {
            startTimer((AutoPlayTimer) holder);
        }
        if (focusedHolder == null) {
            focusedHolder = holder;
            holder.itemView.requestFocus();
            holder.onBlur();
        }
    }

    private View.OnFocusChangeListener createFocusListener(final GenreViewHolder holder, final int position) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moving focus restores the unfocused look on the previous card, when it is
                    // still bound, before the new position is recorded.
                    if (lastFocusedPosition != position) {
                        showOverlayAt(lastFocusedPosition);
                        lastFocusedPosition = position;
                    }
                    focusedPosition = position;
                    focusedHolder = holder;
                    holder.hideOverlay();
                    holder.onBlur();
                    // Paging is triggered by focus rather than by scrolling, and only while
                    // nextPage is non-empty.
                    if (isNearEnd(position) && !TextUtils.isEmpty(nextPage)) {
                        loadNextPage();
                    }
                } else {
                    // When focus is lost during a scroll, the previous card is restored and
                    // lastFocusedPosition becomes -1. The null check in showOverlayAt covers
                    // positions that have no bound holder.
                    if (gridLayoutManager.isScrolling()) {
                        showOverlayAt(lastFocusedPosition);
                        lastFocusedPosition = -1;
                    }
                }
            }

            private void showOverlayAt(int adapterPosition) {
                GenreViewHolder viewHolder = (GenreViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
                if (viewHolder != null) {
                    viewHolder.showOverlay();
                }
            }
        };
    }

    // check to see if the focused item is near the end of the list
    private boolean isNearEnd(int position) {
        boolean nearEnd;
        // With an even count the last two positions are near the end; for example, 10 items gives
        // 8 and 9. With an odd count only the last position is, so 9 items gives 8.
        if (getItemCount() % 2 == 0) {
            nearEnd = position >= getItemCount() - 2;
        } else {
            nearEnd = position >= getItemCount() - 1;
        }
        return nearEnd;
    }

    private void animateEntrance(int position, final View itemView) {
        // Only items at or past loadedItemCount animate.
        int diff = position - loadedItemCount;
        if (diff >= 0) {
            // The time left in a 700 ms window after the load serves as both the duration and the
            // start offset in pixels. For example, a bind 200 ms after the load starts 500 px to
            // the right and slides for 500 ms. Binds after the window do not move.
            long duration = 700 - (System.currentTimeMillis() - lastLoadTime);
            if (duration > 0) {

                itemView.setTranslationX(duration);

                itemView.animate()
                        .translationX(0)
                        .setDuration(duration)
                        .setInterpolator(new DecelerateInterpolator(1f))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                itemView.setTranslationX(0);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();
            }
        }
    }

    public void recycleItem(GenreViewHolder holder) {
        // The holder clears its own state before the base class handles recycling.
        holder.recycle();
        super.onViewRecycled(holder);
    }

    public BaseResponse.ContentItem getFocusedItem() {
        // Call this only after an item has gained focus, because focusedPosition is -1 before
        // that.
        return items.get(focusedPosition);
    }

    @Override
    protected void onStart() {
        extractOddItem();
    }

    final void extractOddItem() {
        // With more pages to come and an odd count, the last item is held back. For example, 7
        // items show 6 and keep 1 pending. On the next load it is put back first, so 7 plus a page
        // of 6 becomes 13, which is trimmed again to 12.
        if (!TextUtils.isEmpty(nextPage) && items.size() % 2 == 1) {
            int lastItemIndex = items.size() - 1;
            pendingItem = items.get(lastItemIndex);
            items.remove(lastItemIndex);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
        // The RecyclerView must use a FixedFocusGridLayoutManager. notifyVisibleItems relies
        // on this field, so the adapter must be attached before binding.
        gridLayoutManager = (FixedFocusGridLayoutManager) recyclerView.getLayoutManager();
        // Impressions are also reported whenever the scroll state changes, not only on bind.
        gridLayoutManager.setOnScrollStateListener(new ScrollingListenableGridLayoutManager.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int newScrollState) {
                notifyVisibleItems();
            }
        });
    }

    private void notifyVisibleItems() {
        // Only completely visible positions are passed to registerImpressions.
        int firstVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        registerImpressions(firstVisiblePosition, lastVisiblePosition);
    }

    @Override
    protected PageLoadCallback createPageCallback() {
        return new PageLoadCallback() {
            @Override
            protected void onBeforeLoad() {
                // The held-back item is restored before the new page is appended, so the order is
                // kept.
                if (pendingItem != null) {
                    items.add(pendingItem);
                    pendingItem = null;
                }
            }

            @Override
            protected void onAfterLoad() {
                extractOddItem();
            }

            @Override
            protected void onItemsAdded(List<BaseResponse.ContentItem> loadedItems) {
                super.onItemsAdded(loadedItems);
                TvRecommendationAdapter.lastLoadTime = System.currentTimeMillis();
                // previousCount from the callback becomes the entrance-animation threshold, stored
                // together with the load time.
                loadedItemCount = previousCount;
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the focused holder is told about the pause, and about the resume below.
        if (focusedHolder != null) {
            focusedHolder.onDetach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (focusedHolder != null) {
            focusedHolder.onAttach();
        }
    }
}
