/*
 * Caches bitmaps as files capped at 20 MB (20,971,520 bytes), decoding them on the network
 * dispatcher thread.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ImageCache extends DiskCache {

	private final ThreadDispatcher executor;

	public ImageCache(Context context, ThreadDispatcher executor) {
		super(context, "images", 20 * 1024 * 1024);
		this.executor = executor;
	}

	public void loadImage(final String key, final ImageLoadCallback callback) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
			@Override
			public void run() {
				// Holding the cache lock keeps trimToSize, which locks the same object, from
				// deleting the file between hasKey and the decode. The callback also runs on the
				// network thread.
				synchronized (ImageCache.this) {
					if (hasKey(key)) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(
									String.format("%s/%s", directory.getAbsolutePath(), hashKey(key)),
									options);
							callback.onLoaded(bitmap);
							return;
						} catch (OutOfMemoryError e) {
							// Out-of-memory is logged and falls through to onFailure, as does a
							// missing key.
							SdkLog.error("OutOfMemory while loading image: " + e.getMessage());
						}
					}
				}
				callback.onFailure();
			}
		});
	}

	public void saveImage(String key, Bitmap bitmap) throws IOException {
		if (key == null || bitmap == null) {
			throw new NullPointerException("key == null || bitmap == null");
		}
		if (!hasKey(key)) {
			FileUtils.saveBitmap(directory, hashKey(key), bitmap);
		}
		// markUsed runs even for an existing entry, refreshing its recency. It must come before
		// trimToSize so that a new image is queued at the tail rather than left unqueued.
		markUsed(key);
		trimToSize();
	}

	public interface ImageLoadCallback {
		void onLoaded(Bitmap bitmap);

		void onFailure();
	}
}
