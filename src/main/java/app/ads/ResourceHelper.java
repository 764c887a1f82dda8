/*
 * Wraps a Context's Resources to fetch colors and drawables through the API that fits the running
 * Android version, and to read screen size.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ResourceHelper {
    private final Context context;
    private final Resources resources;

    public ResourceHelper(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    public int getColorCompat(int colorRes) {
        // Resources.getColor with a theme argument exists from API 23; older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(colorRes, null);
        } else {
            return ContextCompat.getColor(context, colorRes);
        }
    }

    public Drawable getDrawableCompat(int drawableRes) {
        // Context.getDrawable exists from API 21; older versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(drawableRes);
        } else {
            return ContextCompat.getDrawable(context, drawableRes);
        }
    }

    public int getLongerScreenSide() {
        int width;
        // Landscape takes the width, and any other orientation takes the height. A 1920x1080
        // landscape display gives 1920.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = resources.getDisplayMetrics().widthPixels;
        } else {
            width = resources.getDisplayMetrics().heightPixels;
        }
        return width;
    }

    /**
     * Width tile thumbnails are scaled to when preloaded: the longer screen side, so a thumbnail
     * shown up to full width loses no detail.
     */
    public int getThumbnailWidth() {
        return getLongerScreenSide();
    }

}
