package quadazo.live.navigation;

import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.Property;

import quadazo.maps.QuadazoMap;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

/**
 * The walking legs of a bus route: a thinner dashed line in each feature's "color", beside the
 * solid bus legs of BusRouteLayer.
 */
public class BusRouteWalkingLayer extends BusRouteLayer {

    public BusRouteWalkingLayer(QuadazoMap map, String id, String sourceId) {
        super(map, id, sourceId);
    }

    @Override
    protected void init() {
        setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                lineColor(Function.property("color", Stops.identity())),
                lineWidth(4f),
                lineDasharray(new Float[]{0.5f, 2f})
        );
    }
}
