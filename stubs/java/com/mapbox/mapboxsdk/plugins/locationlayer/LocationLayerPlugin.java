// Stand-in for the Mapbox location-layer plugin 0.x: the real plugin draws the device location
// through the native Maps SDK, which can't load here. This one listens to the location engine and
// keeps the last location and the mode; nothing is drawn.
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.location.Location;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

public final class LocationLayerPlugin implements LocationEngineListener {
    private final LocationEngine mLocationEngine;
    private Location mLastLocation;
    private int mLocationLayerMode = LocationLayerMode.NONE;

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
        mLocationEngine = locationEngine;
        onStart();
    }

    public void setLocationLayerEnabled(int locationLayerMode) {
        mLocationLayerMode = locationLayerMode;
    }

    public int getLocationLayerMode() {
        return mLocationLayerMode;
    }

    public LocationEngine getLocationEngine() {
        return mLocationEngine;
    }

    public Location getLastKnownLocation() {
        if (mLastLocation == null && mLocationEngine != null) {
            mLastLocation = mLocationEngine.getLastLocation();
        }
        return mLastLocation;
    }

    public void onStart() {
        if (mLocationEngine != null) {
            mLocationEngine.addLocationEngineListener(this);
        }
    }

    public void onStop() {
        if (mLocationEngine != null) {
            mLocationEngine.removeLocationEngineListener(this);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLastLocation = location;
        }
    }
}
