/*
 * Holds per-device overrides for the recommendation grid layout, item layout, row count and font,
 * plus one snap setting. Each getter returns the override stored for that device if there is one.
 * Otherwise it falls back to the device's own default, or to Typeface.DEFAULT for fonts.
 * resetToDefault empties every override map and turns snap back on, so later reads return the
 * defaults again.
 */
package app.ads;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;

import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;

import java.util.HashMap;
import java.util.Map;

public final class RecommendationConfig implements ColorTvContentRecommendationConfig {
    /**
     * Snap starts enabled, and resetToDefault restores that.
     */
    private boolean snapEnabled = true;
    private Map<Device, Typeface> fonts = new HashMap<>();
    private Map<Device, Integer> gridLayouts = new HashMap<>();
    private Map<Device, Integer> itemLayouts = new HashMap<>();
    private Map<Device, Integer> rowCounts = new HashMap<>();

    @LayoutRes
    public int getGridLayout(Device device) {
        Integer layout = gridLayouts.get(device);
        // A missing entry reads as null and the device default applies; a stored 0 is kept as an
        // override.
        return layout != null ? layout : device.getDefaultGridLayout();
    }

    @Override
    public void setGridLayout(Device device, @LayoutRes int layout) {
        gridLayouts.put(device, layout);
    }

    @LayoutRes
    public int getItemLayout(Device device) {
        Integer layout = itemLayouts.get(device);
        return layout != null ? layout : device.getDefaultItemLayout();
    }

    @Override
    public void setItemLayout(Device device, @LayoutRes  int layout) {
        itemLayouts.put(device, layout);
    }

    public int getRowCount(Device device) {
        Integer count = rowCounts.get(device);
        return count != null ? count : device.getDefaultRowCount();
    }

    @Override
    public void setRowCount(Device device, int rows) {
        rowCounts.put(device, rows);
    }

    public Typeface getFont(Device device) {
        Typeface font = fonts.get(device);
        return font != null ? font : Typeface.DEFAULT;
    }

    @Override
    public void setFont(Device device, Typeface font) {
        fonts.put(device, font);
    }

    public boolean isSnapEnabled() {
        return snapEnabled;
    }

    @Override
    public void setSnapEnabled(boolean enableSnap) {
        this.snapEnabled = enableSnap;
    }

    @Override
    public void resetToDefault() {
        fonts.clear();
        gridLayouts.clear();
        itemLayouts.clear();
        rowCounts.clear();
        snapEnabled = true;
    }
}
