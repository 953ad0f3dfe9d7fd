/*
 * Stand-in for Play services location (play-services-location): the fused provider lives in the
 * Play services app, which isn't here; the client below hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
