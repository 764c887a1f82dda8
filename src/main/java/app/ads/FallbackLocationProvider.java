/*
 * Location provider with no location source: getLastLocation always returns null and stopUpdates
 * does nothing.
 */
package app.ads;

import android.location.Location;

class FallbackLocationProvider extends LocationProvider {
    @Override
    public Location getLastLocation() {
        return null;
    }

    @Override
    public void stopUpdates() {

    }
}
