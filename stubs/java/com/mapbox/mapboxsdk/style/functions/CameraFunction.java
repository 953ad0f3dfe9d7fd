// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

public class CameraFunction<I extends Number, O> extends Function<I, O> {

    CameraFunction(Stops<I, O> stops) {
        super(stops);
    }
}
