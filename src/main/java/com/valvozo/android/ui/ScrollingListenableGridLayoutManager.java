/*
 * Extends the grid layout manager so one optional listener hears each scroll state change of the
 * RecyclerView it lays out. FixedFocusGridLayoutManager builds on it and also tracks whether a
 * scroll is running.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager that reports every RecyclerView scroll state change to one listener.
 */
public class ScrollingListenableGridLayoutManager extends GridLayoutManager {

    /**
     * Holds only one listener; setting another replaces it, and null stops the reports.
     */
    private OnScrollStateListener onScrollStateListener;

    public ScrollingListenableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setOnScrollStateListener(OnScrollStateListener onScrollStateListener) {
        this.onScrollStateListener = onScrollStateListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Without a listener the change is only handled by the base class.
        if (onScrollStateListener != null) {
            onScrollStateListener.onScrollStateChanged(state);
        }
    }

    public interface OnScrollStateListener {
        void onScrollStateChanged(int state);
    }
}
