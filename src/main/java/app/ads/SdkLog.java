package app.ads;

import android.util.Log;

/**
 * The SDK's logger: every message goes to logcat under one tag.
 */
public class SdkLog {

    private static final String TAG = "ColorTV";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Request and response trace of the ad server client.
     */
    public static void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    /**
     * Accepts null: some callers have no exception to hand on.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, throwable == null ? "Unknown error" : String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logExceptionWithMessage(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
