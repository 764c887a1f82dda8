package com.valvozo.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * D-pad grid: the focused cell stays at the start edge while the grid scrolls under it, and focus
 * leaving the first row goes to the featured unit, or to the close button without one.
 */
public class FixedFocusGridLayoutManager extends ScrollingListenableGridLayoutManager {

    private boolean scrolling = false;
    private View closeView;
    private View featuredView;

    public FixedFocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setCloseView(View closeView) {
        this.closeView = closeView;
    }

    public void setFeaturedView(View featuredView) {
        this.featuredView = featuredView;
    }

    @Override
    public void onScrollStateChanged(int state) {
        scrolling = state != RecyclerView.SCROLL_STATE_IDLE;
        super.onScrollStateChanged(state);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        // Scrolls the focused cell to the start edge; the grid clamps this at both ends.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int delta = canScrollHorizontally()
                ? getDecoratedLeft(child) - params.leftMargin - getPaddingLeft()
                : getDecoratedTop(child) - params.topMargin - getPaddingTop();
        if (delta == 0) {
            return false;
        }
        int dx = canScrollHorizontally() ? delta : 0;
        int dy = canScrollHorizontally() ? 0 : delta;
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        View cell = findContainingItemView(focused);
        if (cell != null && leavesFirstRow(getPosition(cell), direction)) {
            View target = canTakeFocus(featuredView) ? featuredView : closeView;
            if (canTakeFocus(target)) {
                return target;
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }

    private static boolean canTakeFocus(View view) {
        return view != null && view.isFocusable() && view.getVisibility() == View.VISIBLE;
    }

    private boolean leavesFirstRow(int position, int direction) {
        // Horizontal grids fill each column top to bottom, so the first row is position % spans.
        if (getOrientation() == HORIZONTAL) {
            return direction == View.FOCUS_UP && position % getSpanCount() == 0;
        }
        return direction == View.FOCUS_UP && position < getSpanCount();
    }
}
