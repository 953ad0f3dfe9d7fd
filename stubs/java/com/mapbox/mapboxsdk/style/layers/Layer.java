// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
// A layer holds its id, source id and the property values set on it.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {

    private final String mId;
    private final String mSourceId;
    private final Map<String, PropertyValue<?>> mProperties = new HashMap<>();

    protected Layer(String id, String sourceId) {
        mId = id;
        mSourceId = sourceId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            mProperties.put(property.name, property);
        }
    }

    public String getId() {
        return mId;
    }

    /**
     * The id of the source the layer draws, or null (a Mapbox 6 member; 5.x keeps it in native code).
     */
    public String getSourceId() {
        return mSourceId;
    }

    public PropertyValue<String> getVisibility() {
        return getProperty("visibility", Property.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    <T> PropertyValue<T> getProperty(String name, T defaultValue) {
        PropertyValue<?> property = mProperties.get(name);
        return property != null ? (PropertyValue<T>) property : new PropertyValue<>(name, defaultValue);
    }
}
