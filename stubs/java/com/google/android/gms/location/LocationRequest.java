/*
 * Stand-in for Play services' LocationRequest (play-services-location, not served here): the
 * smallest displacement becomes the LocationManager request's minimum distance; intervals and
 * priority only steer the fused provider's own scheduling, which isn't here, so every fix the
 * device reports is delivered.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private float mSmallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
