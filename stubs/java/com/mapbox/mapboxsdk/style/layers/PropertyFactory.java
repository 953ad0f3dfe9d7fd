// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.functions.Function;

import java.util.Locale;

/**
 * Each factory here returns a plain PropertyValue, whereas the SDK's returns paint or layout
 * subclasses, which Layer.setProperties uses to choose where each value is applied.
 */
public class PropertyFactory {

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> fillColor(int value) {
        return new PropertyValue<>("fill-color", colorToRgbaString(value));
    }

    public static PropertyValue<String> fillColor(String value) {
        return new PropertyValue<>("fill-color", value);
    }

    public static PropertyValue<Float> fillOpacity(Float value) {
        return new PropertyValue<>("fill-opacity", value);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> lineColor(String value) {
        return new PropertyValue<>("line-color", value);
    }

    public static <T> PropertyValue<Function<T, String>> lineColor(Function<T, String> function) {
        return new PropertyValue<>("line-color", function);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static <T> PropertyValue<Function<T, Float>> lineWidth(Function<T, Float> function) {
        return new PropertyValue<>("line-width", function);
    }

    public static PropertyValue<Float> lineOffset(Float value) {
        return new PropertyValue<>("line-offset", value);
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] value) {
        return new PropertyValue<>("line-dasharray", value);
    }

    public static PropertyValue<Float> lineOpacity(Float value) {
        return new PropertyValue<>("line-opacity", value);
    }

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<String> iconAnchor(String value) {
        return new PropertyValue<>("icon-anchor", value);
    }

    public static PropertyValue<Float[]> iconOffset(Float[] value) {
        return new PropertyValue<>("icon-offset", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new PropertyValue<>("text-field", value);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new PropertyValue<>("text-font", value);
    }

    public static PropertyValue<String> textColor(String value) {
        return new PropertyValue<>("text-color", value);
    }

    public static PropertyValue<String> textHaloColor(String value) {
        return new PropertyValue<>("text-halo-color", value);
    }

    public static PropertyValue<Float> textHaloWidth(Float value) {
        return new PropertyValue<>("text-halo-width", value);
    }

    private static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, ((color >> 24) & 0xFF) / 255f);
    }
}
