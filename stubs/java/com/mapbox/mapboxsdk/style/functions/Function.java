// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.CategoricalStops;
import com.mapbox.mapboxsdk.style.functions.stops.ExponentialStops;
import com.mapbox.mapboxsdk.style.functions.stops.IdentityStops;
import com.mapbox.mapboxsdk.style.functions.stops.IntervalStops;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;

public class Function<I, O> {

    /**
     * The stops are stored but never read here: this stub has no getStops or value conversion,
     * unlike the SDK's Function.
     */
    private final Stops<I, O> stops;

    Function(Stops<I, O> stops) {
        this.stops = stops;
    }

    public static <Z extends Number, O> CameraFunction<Z, O> zoom(ExponentialStops<Z, O> stops) {
        return new CameraFunction<>(stops);
    }

    public static <Z extends Number, O> CameraFunction<Z, O> zoom(IntervalStops<Z, O> stops) {
        return new CameraFunction<>(stops);
    }

    public static <T> SourceFunction<T, T> property(String property, IdentityStops<T> stops) {
        return new SourceFunction<>(property, stops);
    }

    public static <I, O> SourceFunction<I, O> property(String property, CategoricalStops<I, O> stops) {
        return new SourceFunction<>(property, stops);
    }
}
