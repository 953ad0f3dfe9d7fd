// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
// Screen points and LatLngs convert by Web Mercator (512 dp tiles) for the camera and the view's size.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double MAX_LATITUDE = 85.051128779806;
    private final MapboxMap mMap;

    Projection(MapboxMap map) {
        mMap = map;
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mMap.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double x = point.x - mMap.getWidth() / 2;
        double y = point.y - mMap.getHeight() / 2;
        double dx = x * Math.cos(b) - y * Math.sin(b);
        double dy = x * Math.sin(b) + y * Math.cos(b);
        return unproject(project(camera.target, scale, 0) + dx, project(camera.target, scale, 1) + dy, scale);
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mMap.getCameraPosition();
        double scale = worldSize(camera.zoom);
        double b = Math.toRadians(camera.bearing);
        double dx = project(latLng, scale, 0) - project(camera.target, scale, 0);
        double dy = project(latLng, scale, 1) - project(camera.target, scale, 1);
        return new PointF((float) (dx * Math.cos(b) + dy * Math.sin(b) + mMap.getWidth() / 2),
                (float) (-dx * Math.sin(b) + dy * Math.cos(b) + mMap.getHeight() / 2));
    }

    double worldSize(double zoom) {
        return 512 * mMap.getDensity() * Math.pow(2, zoom);
    }

    /** The world pixel x (axis 0) or y (axis 1) of a LatLng at the given world size. */
    static double project(LatLng latLng, double worldSize, int axis) {
        if (axis == 0) {
            return (latLng.getLongitude() + 180) / 360 * worldSize;
        }
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLatitude())));
        return (1 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / Math.PI) / 2 * worldSize;
    }

    static LatLng unproject(double x, double y, double worldSize) {
        double lng = x / worldSize * 360 - 180;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * y / worldSize))) - Math.PI / 2);
        return new LatLng(lat, lng);
    }
}
