/*
 * Formats whole seconds as zero-padded hours, minutes and seconds, and wraps TextUtils.isEmpty.
 */
package app.ads;

import android.text.TextUtils;

import java.util.Locale;

public class FormatUtils {

    /**
     * Integer division splits the total; 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 5
     * seconds, formatted as 01:02:05.
     */
    public static String formatDuration(int seconds) {
        final int hours = (int) Math.floor(seconds / 60 / 60);
        final int minutes = (int) Math.floor((seconds - (hours * 60 * 60)) / 60);
        seconds = seconds - (hours * 60 * 60) - (minutes * 60);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static boolean isNullOrEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

}
