// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

public class SourceFunction<I, O> extends Function<I, O> {

    private final String property;
    private PropertyValue<O> defaultValue;

    SourceFunction(String property, Stops<I, O> stops) {
        super(stops);
        this.property = property;
    }

    public SourceFunction<I, O> withDefaultValue(PropertyValue<O> defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
