package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.ui.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images through a disk cache backed by network downloads. Batch completion is tracked with
 * a per-id countdown.
 */
public class ImageLoader {

    private ImageCache diskCache;
    private final ThreadDispatcher executor;
    private final HttpRequester networkFetcher;
    private ConcurrentHashMap<String, AtomicInteger> pendingCounts;

    public ImageLoader(ImageCache diskCache, ThreadDispatcher executor, HttpRequester networkFetcher) {
        this.diskCache = diskCache;
        this.executor = executor;
        this.pendingCounts = new ConcurrentHashMap<>();
        this.networkFetcher = networkFetcher;
    }

    /** Loads and resizes a list of images. Calls back on {@link Completion#onComplete()} when all images are
     * loaded or failed to load
     * @param id a unique id for this load operation
     * @param urls a list of urls to load
     * @param callback the callback
     * @param targetWidth the widht images should be resized to
     */
    public void loadImages(String id, List<String> urls, Completion callback, int targetWidth) {
        // With nothing to load, completion fires immediately on the calling thread.
        if (urls == null || urls.isEmpty()) {
            callback.onComplete();
        } else {
            // The counter is set to the full URL count before any fetch starts, so early finishers
            // cannot reach zero too soon. put replaces any counter for the same id, so overlapping
            // batches need distinct ids.
            pendingCounts.put(id, new AtomicInteger(urls.size()));
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    fetchAndResize(id, url, callback, targetWidth);
                } else {
                    countDown(id, callback);
                }
            }
        }
    }

    /** Loads and resizes images fro the given response
     * @param response a response; will load images from all of its items
     * @param resizeKey a key to identify which images should be resized; it looks for a image with this key
     *                  in each response item
     * @param callback a callback for completion. {@link Completion#onComplete()} will be called when all
     *                 images fail to load or are loaded (and possible resized)
     * @param targetWidth the width the images should be resized to
     */

    public void loadModelImages(BaseResponse response, String resizeKey, Completion callback, int targetWidth) {
        // getItems() must be non-null.
        if (response.getItems().isEmpty()) {
            callback.onComplete();
        } else {
            // The id is placement plus key, e.g. "home" and "thumb" give "homethumb". Two loads
            // with the same pair share one counter.
            String id = response.getPlacement() + resizeKey;
            pendingCounts.put(id, new AtomicInteger(response.getItems().size()));

            for (BaseResponse.ContentItem item : response.getItems()) {
                loadFromItem(item, resizeKey, callback, targetWidth, id);
            }
        }
    }

    /** Loads and image for a single response item
     * @param id a unique id for this image
     * @param item the item to load the image from
     * @param key the key of the image url in the item
     * @param callback callback for completion; {@link Completion#onComplete()} will be called when the image is loaded or failed to load
     * @param targetWidth the width the images should be resized to
     */
    public void loadItemImage(String id, BaseResponse.ContentItem item, String key, Completion callback, int targetWidth) {
        if (item != null) {
            String resizeId = id + key;
            pendingCounts.put(resizeId, new AtomicInteger(1));
            loadFromItem(item, key, callback, targetWidth, resizeId);
        } else {
            callback.onComplete();
        }
    }

    private void loadFromItem(BaseResponse.ContentItem item, String key, Completion callback, int targetWidth, String id) {
        // optString returns "" for a missing key, which is counted down as done.
        String url = item.getJson().optString(key);

        if (!TextUtils.isEmpty(url)) {
            fetchAndResize(id, url, callback, targetWidth);
        } else {
            countDown(id, callback);
        }
    }

    private void fetchAndResize(final String id, final String url, final Completion completion, final int targetWidth) {
        executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                // A cached URL is only marked used; it is neither downloaded again nor resized.
                if (!diskCache.hasKey(url)) {
                    Bitmap bitmap = networkFetcher.downloadBitmap(url);
                    if (bitmap != null) {
                        // Downscales only when wider, keeping aspect ratio. For example, 1280x720
                        // at target 640 gives 640x360. Multiplying before dividing avoids early
                        // truncation.
                        if (bitmap.getWidth() > targetWidth) {
                            int height = bitmap.getHeight() * targetWidth / bitmap.getWidth();
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height, false);
                        }
                        cacheBitmap(url, bitmap);
                        // The bitmap is recycled once saved. The countdown runs whether or not the
                        // download succeeded.
                        bitmap.recycle();
                    }
                } else {
                    diskCache.markUsed(url);
                }
                countDown(id, completion);
            }
        });
    }

    /**
     * Completion fires once, when the count reaches zero. An unknown or already finished id fires
     * it immediately. It runs on the caller's thread, which is the network thread for fetches.
     */
    private void countDown(String id, Completion callback) {
        AtomicInteger pendingCount = pendingCounts.get(id);
        if (pendingCount != null) {
            int count = pendingCount.decrementAndGet();
            if (count == 0 && callback != null) {
                pendingCounts.remove(id);
                System.gc();
                callback.onComplete();
            }
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Tries the disk cache first. On failure, downloads on the network thread, caches, and shows
     * the unscaled bitmap.
     */
    public void displayImage(final String url, final ImageView view, final ImageCallback callback) {
        System.gc();
        final Object request = ImageDisplay.startRequest(view);

        ImageCache.ImageLoadCallback loadCallback = new ImageCache.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A cached file that does not decode is downloaded again.
                if (bitmap != null) {
                    setBitmapToView(bitmap, view, callback, request);
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = networkFetcher.downloadBitmap(url);
                        if (bitmap != null) {
                            cacheBitmap(url, bitmap);
                            setBitmapToView(bitmap, view, callback, request);
                        } else
                            notifyFailure(callback);
                    }
                });
            }
        };

        diskCache.loadImage(url, loadCallback);
    }

    /** Loads a bitmap from the image url and display it inside the given ImageView.
     * @param url the url of the image
     * @param view the view to sets the bitmap on
     */
    public void displayImageDefault(final String url, final ImageView view) {
        displayImage(url, view, null);
    }

    /** Loads a bitmap from the image url and display it inside the given ImageView. The image is
     * to be scaled down to the given width
     * @param url the url of the image
     * @param view the view to sets the bitmap on
     * @param maxWidth the maximum width the bitmap should have
     */public void displayImageScaled(final String url, final ImageView view, final ImageCallback callback, final int maxWidth) {
        System.gc();
        final Object request = ImageDisplay.startRequest(view);

        ImageCache.ImageLoadCallback loadCallback = new ImageCache.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    bitmap = ImageDisplay.scaleBitmap(bitmap, maxWidth);
                    setBitmapToView(bitmap, view, callback, request);
                } else {
                    notifyFailure(callback);
                }
            }

            @Override
            public void onFailure() {
                executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = networkFetcher.downloadBitmap(url);
                        if (bitmap != null) {
                            cacheBitmap(url, bitmap);
                            bitmap = ImageDisplay.scaleBitmap(bitmap, maxWidth);
                            setBitmapToView(bitmap, view, callback, request);
                        } else {
                            notifyFailure(callback);
                        }
                    }
                });
            }
        };

        diskCache.loadImage(url, loadCallback);
    }

    private void setBitmapToView(final Bitmap bitmap, final ImageView view, final ImageCallback callback, final Object request) {
        // Views may only be touched on the main thread, so the bitmap is handed over there.
        executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                // A load cancelled or replaced since it started (ImageDisplay) is dropped.
                if (view != null && ImageDisplay.finishRequest(view, request)) {
                    // For a destroyed activity, the bitmap is recycled and the callback is not
                    // called. A null view leaves the bitmap untouched.
                    if (isActivityDestroyed()) {
                        bitmap.recycle();
                    } else {
                        view.setImageBitmap(bitmap);
                        if (callback != null)
                            callback.onLoaded();
                    }
                }
            }

            private boolean isActivityDestroyed() {
                boolean result = false;
                Context context = view.getContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // BaseActivity's own isDestroyed is used on every API level.
                    if (context instanceof BaseActivity) {
                        result = ((BaseActivity)context).isDestroyed();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        result = activity.isDestroyed();
                    }
                }
                return result;
            }
        });
    }

    private void notifyFailure(final ImageCallback callback) {
        executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailed();
            }
        });
    }

    /**
     * A failed save is ignored; the image is simply downloaded again next time.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        try {
            diskCache.saveImage(key, bitmap);
        } catch (IOException e) {
            // the image is simply left uncached
        }
    }

    /**
     * A class with empty defaults, so callers override only the events they need.
     */
    public static class ImageCallback {
        public void onLoaded() {}
        public void onFailed() {}
    }

    public interface Completion {
        void onComplete();
    }
}
