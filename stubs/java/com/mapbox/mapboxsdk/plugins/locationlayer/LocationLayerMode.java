// Stand-in for the Mapbox location-layer plugin 0.x (it needs the native Maps SDK, which can't load
// here): the mode values setLocationLayerEnabled takes; the app passes TRACKING as the literal 4.
package com.mapbox.mapboxsdk.plugins.locationlayer;

public final class LocationLayerMode {
    public static final int NONE = 0x00000000;
    public static final int TRACKING = 0x00000004;
    public static final int COMPASS = 0x00000008;
    public static final int NAVIGATION = 0x00000012;

    private LocationLayerMode() {
    }
}
