/*
 * Stand-in for Play services' LocationCallback (play-services-location, not served here): the
 * client calls onLocationResult for each LocationManager fix.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
