/*
 * Downloads videos by URL into a size-limited disk cache on the network dispatcher thread and
 * hands back cached files, refreshing their recency on each use.
 */
package app.ads;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public class VideoCache extends DiskCache {

	private final ThreadDispatcher executor;

	VideoCache(Context context, ThreadDispatcher executor, String cacheDirectoryName, int maxSize) {
		super(context, cacheDirectoryName, maxSize);
		this.executor = executor;
	}

	public void download(final String url, @Nullable final VideoDownloadCallback callback) {
		executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
			@Override
			public void run() {
				if (!hasKey(url)) {
					try {
						FileUtils.downloadFile(directory, url, hashKey(url));
					} catch (IOException e) {
						// On failure the optional callback gets onError and the method returns, so
						// the URL is not marked used.
						SdkLog.logExceptionWithMessage(e, "Downloading video for " + url + " failed.");
						if (callback != null) {
							callback.onError(url);
						}
						return;
					}
				}
				markUsed(url);
				trimToSize();
				if (callback != null) {
					callback.onSuccess(url);
				}
			}
		});
	}

	@Nullable
	public File getFile(String key) {
		// Returns null for an unknown URL, or for a queued one whose file is gone.
		if (hasKey(key)) {
			markUsed(key);
			return FileUtils.getFile(directory, hashKey(key));
		}
		return null;
	}

	public interface VideoDownloadCallback {
		void onSuccess(String url);

		void onError(String url);
	}
}
