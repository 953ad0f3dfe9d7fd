// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions.stops;

public abstract class Stops<I, O> {

    @SafeVarargs
    public static <I, O> CategoricalStops<I, O> categorical(Stop<I, O>... stops) {
        return new CategoricalStops<>(stops);
    }

    @SafeVarargs
    public static <I, O> ExponentialStops<I, O> exponential(Stop<I, O>... stops) {
        return new ExponentialStops<>(stops);
    }

    public static <T> IdentityStops<T> identity() {
        return new IdentityStops<>();
    }

    @SafeVarargs
    public static <I, O> IntervalStops<I, O> interval(Stop<I, O>... stops) {
        return new IntervalStops<>(stops);
    }
}
