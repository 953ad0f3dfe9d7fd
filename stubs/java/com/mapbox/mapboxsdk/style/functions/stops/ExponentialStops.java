// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions.stops;

public class ExponentialStops<I, O> extends Stops<I, O> {

    private final Stop<I, O>[] stops;
    private float base = 1f;

    ExponentialStops(Stop<I, O>[] stops) {
        this.stops = stops;
    }

    public ExponentialStops<I, O> withBase(float base) {
        this.base = base;
        return this;
    }
}
