// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions.stops;

public class IntervalStops<I, O> extends Stops<I, O> {

    private final Stop<I, O>[] stops;

    IntervalStops(Stop<I, O>[] stops) {
        this.stops = stops;
    }
}
