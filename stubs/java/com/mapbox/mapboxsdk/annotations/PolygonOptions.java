// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

public final class PolygonOptions {

    public PolygonOptions() {
    }

    public Polygon getPolygon() {
        return new Polygon();
    }
}
