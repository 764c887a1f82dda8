/*
 * Uses the Play Services provider when its LocationServices class can be loaded at runtime, and
 * otherwise the fallback provider that reports no location.
 */
package app.ads;

import android.content.Context;

public class LocationProviderFactory {

    public static LocationProvider create(final Context context) {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return new PlayServicesLocationProvider(context);
        } catch (ClassNotFoundException e) {
            return new FallbackLocationProvider();
        }
    }

}
