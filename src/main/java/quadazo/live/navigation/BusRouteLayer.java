/*
 * Draws bus route lines on the map as a line layer fed by its own GeoJSON source. The constructor
 * styles the layer, creates a source under the given source id and adds both to the map below the
 * layer with id poi-level-3. setFeatureCollection then swaps the drawn lines and changeVisibility
 * shows or hides them.
 */
package quadazo.live.navigation;

import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.FeatureCollection;

import quadazo.maps.QuadazoMap;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

public class BusRouteLayer extends LineLayer {

    private final GeoJsonSource busLayerSource;

    public BusRouteLayer(QuadazoMap map, String id, String sourceId) {
        super(id, sourceId);
        init();

        busLayerSource = new GeoJsonSource(sourceId);
        map.addSource(busLayerSource);
        map.addLayerBelow(this, "poi-level-3");
    }


    /**
     * Each feature's color property is used as is for its line; width steps with zoom, for example
     * 7 between zoom 9 and 18 and 10 from zoom 20.
     */
    protected void init(){
        setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                lineColor(Function.property("color", Stops.identity())),
                lineWidth(Function.zoom(
                        Stops.interval(
                                Stop.stop(6, lineWidth(4f)),
                                Stop.stop(9, lineWidth(7f)),
                                Stop.stop(18f, lineWidth(8f)),
                                Stop.stop(20f, lineWidth(10f))
                        )
                ))
        );
    }

    public void changeVisibility(boolean visible) {
        setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
    }

    /**
     * Replaces all lines at once; an empty collection clears the layer.
     */
    public void setFeatureCollection(FeatureCollection fc) {
        busLayerSource.setGeoJson(fc);
    }
}
