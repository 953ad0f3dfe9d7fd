// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
// A GeoJSON source keeps its features; the map's queryRenderedFeatures reads them.
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {

    private volatile List<Feature> mFeatures = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(Feature feature) {
        mFeatures = Collections.singletonList(feature);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> features = featureCollection != null ? featureCollection.getFeatures() : null;
        mFeatures = features != null ? new ArrayList<>(features) : Collections.emptyList();
    }

    public void setGeoJson(String json) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        String type = object.get("type").getAsString();
        if (type.equals("FeatureCollection")) {
            setGeoJson(FeatureCollection.fromJson(json));
        } else if (type.equals("Feature")) {
            setGeoJson(Feature.fromJson(json));
        } else {
            setGeoJson(Feature.fromJson("{\"type\":\"Feature\",\"properties\":{},\"geometry\":" + json + "}"));
        }
    }

    /**
     * The filter is ignored here and the whole feature list last set is returned, unlike the
     * Mapbox SDK, which returns only the source features that match the filter.
     */
    public List<Feature> querySourceFeatures(Filter.Statement filter) {
        return mFeatures;
    }
}
