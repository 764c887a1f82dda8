package app.ads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers for images shown in views: scaling, and the record of the load each view waits
 * for, so that a cancelled or replaced load does not land in a reused view.
 */
public final class ImageDisplay {

    private static final Map<ImageView, Object> requests = new WeakHashMap<>();

    private ImageDisplay() {
    }

    /**
     * Shrinks to maxWidth keeping the aspect ratio. A narrower bitmap, or a maxWidth of 0 or less
     * (a LayoutParams constant), is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * Records a new load for the view, replacing the one it waited for. Returns its token.
     */
    static synchronized Object startRequest(ImageView view) {
        Object request = new Object();
        if (view != null) {
            requests.put(view, request);
        }
        return request;
    }

    /**
     * True when the view still waits for this load; the record is dropped then.
     */
    static synchronized boolean finishRequest(ImageView view, Object request) {
        if (requests.get(view) != request) {
            return false;
        }
        requests.remove(view);
        return true;
    }

    public static void clear(ImageView view) {
        cancelLoad(view);
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public static void cancelDisplay(ImageView view) {
        cancelLoad(view);
    }

    public static synchronized void cancelLoad(ImageView view) {
        if (view != null) {
            requests.remove(view);
        }
    }
}
