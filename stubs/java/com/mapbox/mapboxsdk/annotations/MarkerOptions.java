// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

public final class MarkerOptions extends BaseMarkerOptions<Marker, MarkerOptions> {

    public MarkerOptions() {
    }

    @Override
    public MarkerOptions getThis() {
        return this;
    }

    @Override
    public Marker getMarker() {
        return new Marker(position, icon, title, snippet);
    }
}
