/*
 * Lays satellite imagery under the map's road layers and restyles text labels so they stay
 * readable on it. init records the current color of each label layer as hex, adds the raster
 * source and layer, and turns labels white with a black halo. setVisibility(true) reapplies that
 * style and dims every layer's lines to 0.25 opacity. setVisibility(false) restores the recorded
 * colors and full line opacity, then removes the layer and source, so init must run again before
 * the next show.
 */
package quadazo.live;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import quadazo.maps.QuadazoMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SatelliteLayer {
    Layer setellitelayer;
    Source satelliteSource;
    /**
     * Maps a layer id to its label color before the satellite style was applied; init fills it.
     */
    Map<String, String> colorsMap;

    private QuadazoMap map;

    public SatelliteLayer(QuadazoMap map) {
        this.map = map;
    }

    /**
     * Takes every number in the color string as a fraction from 0 to 1, scales it by 255.99 and
     * truncates, then formats only red, green and blue. For "rgba(0.2, 0.4, 0.6, 1)" that gives
     * 51, 102 and 153, which is "#336699", and the alpha is dropped.
     */
    public static String rgbaToHex(String color) {
        Pattern pattern = Pattern.compile("(\\d+(?:\\.\\d+)?)");
        Matcher colorMatcher = pattern.matcher(color);
        int index = 0;
        int[] rgba = new int[4];
        while (colorMatcher.find()) {
            rgba[index] = (int) (Float.parseFloat(colorMatcher.group()) * 255.99);
            index++;
        }

        return String.format("#%02x%02x%02x", rgba[0], rgba[1], rgba[2]);
    }

    public void init() {
        // If the raster layer is already on the map, labels are already white, so recording colors
        // again would store white.
        if (map.getLayer("raster-layer") != null) return;

        colorsMap = new HashMap<>();

        List<Layer> layers = map.getLayers();

        // Extracting colors of text labels of all layers
        for (Layer layer : layers) {
            if (Utils.layerHasAdjustableTextField(layer)) {
                SymbolLayer symbolLayer = (SymbolLayer) layer;
                if(symbolLayer.getTextField().getValue() != null) {
                    String hex = rgbaToHex(symbolLayer.getTextColor().toString());
                    colorsMap.put(layer.getId(), hex);
                }
            }
        }

        satelliteSource = new RasterSource("satellite-source" , "mapbox://mapbox.satellite");
        setellitelayer = new RasterLayer("raster-layer" , "satellite-source");
        map.addSource(satelliteSource);
        // Placed below this named layer so road lines and labels draw above the imagery.
        map.addLayerBelow(setellitelayer, "tunnel-service-track-casing");

        // Applying new label colors
        for (Layer layer : layers) {
            if (Utils.layerHasAdjustableTextField(layer)
                    && ((SymbolLayer) layer).getTextField().getValue() != null) {
                layer.setProperties(
                        PropertyFactory.textColor("#FFFFFF"),
                        PropertyFactory.textHaloWidth(0.5f),
                        PropertyFactory.textHaloColor("rgba(0,0,0,1)"));

            }
        }
    }

    public boolean getVisibility() {
        Layer layer = map.getLayer("raster-layer");
        if (layer == null) return false;

        // Reports true only when the raster layer exists and its visibility value is "visible".
        return layer.getVisibility().value.equals("visible");
    }

    public void setVisibility(boolean visibility) {
        Layer layer = map.getLayer("raster-layer");
        if (layer != null) {
            layer.setProperties(PropertyFactory.visibility(visibility ? "visible" : "none"));
        }

        // Changing text label styles of other layers
        List<Layer> layers = map.getLayers();
        for (Layer otherLayer : layers) {
            if (Utils.layerHasAdjustableTextField(otherLayer)
                    && ((SymbolLayer) otherLayer).getTextField().getValue() != null) {
                // Hiding restores each label's recorded color and removes the halo.
                if (!visibility) {
                    otherLayer.setProperties(
                            PropertyFactory.textColor(colorsMap.get(otherLayer.getId())),
                            PropertyFactory.textHaloWidth(0f));

                } else {
                    otherLayer.setProperties(
                            PropertyFactory.textColor("#FFFFFF"),
                            PropertyFactory.textHaloWidth(0.5f),
                            PropertyFactory.textHaloColor("rgba(0,0,0,1)"));
                }
            }

            // Line opacity of all layers
            if (!visibility) {
                // Line opacity is set on every layer, not only label layers.
                otherLayer.setProperties(
                        PropertyFactory.lineOpacity(1f));

            } else {
                otherLayer.setProperties(
                        PropertyFactory.lineOpacity(0.25f));
            }
        }

        // Removing the satellite layer and then its source when hidden (a source that a layer
        // still uses isn't removed); the next init adds both again
        if (!visibility) {
            map.removeLayer(setellitelayer);
            map.removeSource(satelliteSource);
        }
    }
}
