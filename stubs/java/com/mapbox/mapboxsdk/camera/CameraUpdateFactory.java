// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        return mapboxMap -> mapboxMap.getCameraForLatLngBounds(bounds,
                new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
    }
}
