package app.ads;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.valvozo.android.R;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only in television UI mode. Other mode types, such as desk or car, return false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isTablet() {
        // The value comes from a boolean resource, so it follows whichever resource qualifiers
        // match the current configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Ads load and show on every device; false would make AdControllerImpl.load and show no-ops.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Every video tile shows the app logo (TileViewHolder.bindItem), so logos are always preloaded.
     */
    public boolean isLogoEnabled() {
        return true;
    }
}
