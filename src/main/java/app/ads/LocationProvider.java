/*
 * Abstract source of the device's last known location, with a hook that stops location updates.
 */
package app.ads;

import android.location.Location;

public abstract class LocationProvider {
    public abstract Location getLastLocation();

    public abstract void stopUpdates();
}
