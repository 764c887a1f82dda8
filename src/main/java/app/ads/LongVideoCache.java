/*
 * Video cache in a longVideos folder, capped at 50 MB (52,428,800 bytes).
 */
package app.ads;

import android.content.Context;

public class LongVideoCache extends VideoCache {

	public LongVideoCache(Context context, ThreadDispatcher executor) {
		super(context, executor, "longVideos", 50 * 1024 * 1024);
	}
}
