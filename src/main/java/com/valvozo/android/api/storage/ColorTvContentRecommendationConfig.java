/*
 * Declares the settings of the recommendation grid for each device kind: grid and item layout, row
 * count and font, plus one snapping switch and a reset. Device carries each kind's default grid
 * layout, item layout and row count.
 */
package com.valvozo.android.api.storage;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;

import com.valvozo.android.R;

/**
 * Layout, rows and font of the recommendation grid per device kind.
 */
public interface ColorTvContentRecommendationConfig {

    /**
     * Each setter names the device kind it applies to, so TV, TABLET and MOBILE can be set apart.
     */
    void setGridLayout(Device device, @LayoutRes int layout);

    void setItemLayout(Device device, @LayoutRes int layout);

    void setRowCount(Device device, int rows);

    void setFont(Device device, Typeface font);

    /**
     * Snapping is a single switch for all device kinds, unlike the per-device setters.
     */
    void setSnapEnabled(boolean enableSnap);

    void resetToDefault();

    /**
     * MOBILE and TABLET share one default item layout.
     */
    enum Device {
        TV(R.layout.color_tv_layout_grid_tv, R.layout.color_tv_layout_tv_item, 2),
        TABLET(R.layout.color_tv_layout_grid_tablet, R.layout.color_tv_layout_mobile_item, 2),
        MOBILE(R.layout.color_tv_layout_grid_mobile, R.layout.color_tv_layout_mobile_item, 1);

        private final int gridLayout;
        private final int itemLayout;
        /**
         * Default rows are two for TV and TABLET and one for MOBILE.
         */
        private final int rowCount;

        Device(@LayoutRes int gridLayout, @LayoutRes int itemLayout, int rowCount) {
            this.gridLayout = gridLayout;
            this.itemLayout = itemLayout;
            this.rowCount = rowCount;
        }

        @LayoutRes
        public int getDefaultGridLayout() {
            return gridLayout;
        }

        @LayoutRes
        public int getDefaultItemLayout() {
            return itemLayout;
        }

        public int getDefaultRowCount() {
            return rowCount;
        }
    }
}
