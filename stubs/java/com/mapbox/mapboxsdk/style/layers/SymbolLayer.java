// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getTextField() {
        return getProperty("text-field", "");
    }

    public PropertyValue<String> getTextColor() {
        return getProperty("text-color", "rgba(0, 0, 0, 1)");
    }
}
