// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView extends Marker {

    MarkerView(LatLng position, Icon icon, String title, String snippet) {
        super(position, icon, title, snippet);
    }
}
