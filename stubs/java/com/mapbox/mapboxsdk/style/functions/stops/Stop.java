// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions.stops;

import com.mapbox.mapboxsdk.style.layers.PropertyValue;

public class Stop<I, O> {

    public final I in;
    public final O out;

    Stop(I in, O out) {
        this.in = in;
        this.out = out;
    }

    public static <I, O> Stop<I, O> stop(I in, PropertyValue<O> output) {
        return new Stop<>(in, output.value);
    }
}
