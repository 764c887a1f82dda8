/*
 * Location provider backed by the Google Play Services fused location API. The constructor builds
 * a GoogleApiClient and starts connecting at once. getLastLocation returns null when neither
 * location permission is granted and otherwise queries the fused API through that client, and
 * stopUpdates disconnects it.
 */
package app.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

class PlayServicesLocationProvider extends LocationProvider {

    private final GoogleApiClient apiClient;
    private final Context context;

    /* package */ PlayServicesLocationProvider(final Context context) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(createConnectionCallbacks())
                .build();

        apiClient.connect();
    }

    @NonNull
    private GoogleApiClient.ConnectionCallbacks createConnectionCallbacks() {
        return new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                // The returned location is discarded; the call only queries the fused API once the
                // client has connected.
                getLastLocation();
            }

            @Override
            public void onConnectionSuspended(int i) { }
        };
    }

    @Override
    public Location getLastLocation() {
        // Either fine or coarse permission is enough; null is returned only when both are denied.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void stopUpdates() {
        apiClient.disconnect();
    }
}
