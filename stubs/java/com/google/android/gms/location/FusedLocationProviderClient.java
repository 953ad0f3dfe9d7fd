/*
 * Stand-in for Play services' fused location client (play-services-location): the fused provider
 * lives in the Play services app, which isn't here, so fixes come from Android's LocationManager
 * (every provider but the passive one).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Newest fix by time over all providers, passive included, not one fused fix as in
            // Play services.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        mListeners.put(callback, listener);
        for (String provider : mLocationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Minimum time 0 drops the request's intervals, which the real fused provider uses
                // to pace updates.
                mLocationManager.requestLocationUpdates(provider, 0,
                        request.getSmallestDisplacement(), listener,
                        looper != null ? looper : Looper.myLooper());
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
