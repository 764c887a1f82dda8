/*
 * Entry point that forwards the context to Sdk.init.
 */
package app.ads;

import android.content.Context;

import com.valvozo.android.Sdk;

public class SdkInitializer {
    public static void initialize(final Context context) {
        Sdk.init(context);
    }
}
