/*
 * Media helpers: isPlayable probes a URI by creating and releasing a MediaPlayer, and toUri
 * prefers a local file over a remote URL.
 */
package app.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class MediaUtils {

    /**
     * A null URI, a null player from MediaPlayer.create or any exception all count as not
     * playable. A created player is released at once, so the probe keeps no player open.
     */
    public static boolean isPlayable(final Context context, final Uri uri) {
        boolean isPlayable;
        if (uri != null) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    isPlayable = true;
                } else {
                    isPlayable = false;
                }
            } catch (Exception e) {
                isPlayable = false;
            }
        } else {
            isPlayable = false;
        }
        return isPlayable;
    }

    public static Uri toUri(final String url, final File file) {
        // A null or missing file falls back to parsing url.
        if (file != null && file.exists()) {
            return Uri.fromFile(file);
        } else {
            return Uri.parse(url);
        }
    }

}
