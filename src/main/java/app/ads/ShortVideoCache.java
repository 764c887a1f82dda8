/*
 * Video cache in a shortVideos folder, capped at 30 MB (31,457,280 bytes).
 */
package app.ads;

import android.content.Context;

public class ShortVideoCache extends VideoCache {

	public ShortVideoCache(Context context, ThreadDispatcher executor) {
		super(context, executor, "shortVideos", 30 * 1024 * 1024);
	}
}
