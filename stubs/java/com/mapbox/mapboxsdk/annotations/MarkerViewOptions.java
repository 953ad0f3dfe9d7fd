// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

public class MarkerViewOptions extends BaseMarkerViewOptions<MarkerView, MarkerViewOptions> {

    public MarkerViewOptions() {
    }

    @Override
    public MarkerViewOptions getThis() {
        return this;
    }

    @Override
    public MarkerView getMarker() {
        return new MarkerView(position, icon, title, snippet);
    }
}
