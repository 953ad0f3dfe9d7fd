/*
 * Draws transport routes as lines, each colored by its feature's own color, from a GeoJSON source
 * added together with the layer. Data is requested per zoom bucket of 16, 18 or 20. Both toggle
 * and a camera-idle listener call fetchAgain, which sends a request only when the bucket changes.
 * The response is parsed off the UI thread by an AsyncTask, and the result is stored and pushed
 * into the source. showSingleRoad and showAllRoads swap the source between one feature and the
 * stored full set.
 */
package quadazo.live;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stop;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;

import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

public class TransportLayer extends LineLayer {
    public static final String SOURCE_ID = "transport-layer-source";
    AppCompatActivity activity;
    GeoJsonSource transportLayerSource;
    QuadazoMap map;
    boolean visible = false;
    /**
     * Latest fully parsed set, which showAllRoads restores. It stays null until the first parse
     * finishes.
     */
    FeatureCollection featureCollection;
    boolean fetched = false;
    /**
     * 100 matches no bucket, so the first fetchAgain always sends a request.
     */
    double lastZoom = 100;

    public TransportLayer(AppCompatActivity activity, QuadazoMap map, MapView mapView) {
        super("transport-layer", SOURCE_ID);
        this.map = map;
        this.activity = activity;
        init();

        map.addSource(transportLayerSource = new GeoJsonSource(SOURCE_ID));
        map.addLayerAbove(this, "water-name-other");

        // There is no debounce here: repeated idle events are filtered only by the bucket check in
        // fetchAgain.
        map.addOnCameraIdleListener(() -> {
            if (!visible) {
                return;
            }
            fetchAgain(map.getCameraPosition().zoom);
        });
    }

    private void init() {
        setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineColor(Function.property("color", Stops.identity())),
                lineWidth(Function.zoom(
                        Stops.interval(
                                Stop.stop(6, lineWidth(1f)),
                                Stop.stop(9, lineWidth(2f)),
                                Stop.stop(16, lineWidth(4f)),
                                Stop.stop(18f, lineWidth(7f)),
                                Stop.stop(20f, lineWidth(10f))
                        )
                )));
    }

    public void toggle() {
        visible = !visible;

        setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));

        // Turning the layer off keeps lastZoom, so turning it back on in the same bucket sends no
        // request and shows the data already in the source.
        if (visible) {
            fetchAgain(map.getCameraPosition().zoom);
        }
        AppConstants.saveTransportLayerVisibility(activity, visible);
    }

    private void fetchAgain(double zoom) {
        double alignedZoom = getSupportedZoomLevel(zoom);
        // Example: zoom 15.2 and then 12 both map to 16, so no request is sent. Zoom 16.5 maps to
        // 18, which sends one.
        if (alignedZoom == lastZoom) {
            return;
        }
        // Updated before the response arrives. A null response leaves the source as it was, and
        // the same bucket is not requested again until the bucket changes.
        lastZoom = alignedZoom;
        QuadazoMapAPI.getInstance().getTransportData(alignedZoom, (data, code) -> {
            if (data == null) {
                return;
            }
            fetched = true;
            // Parsing runs in the background, and the callback runs from onPostExecute on the UI
            // thread, so the source is updated there.
            new TransportLayerDataParsingTask(result -> {
                featureCollection = result;
                transportLayerSource.setGeoJson(result);
            }).execute(data);

        });
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Replaces the whole source with one feature until showAllRoads puts the stored set back.
     */
    public void showSingleRoad(Feature feature) {
        transportLayerSource.setGeoJson(feature);
    }

    public void showAllRoads() {
        transportLayerSource.setGeoJson(featureCollection);
    }

    static class TransportLayerDataParsingTask extends AsyncTask<JSONArray, Void, FeatureCollection> {
        private final OnParsingDoneCallback callback;

        TransportLayerDataParsingTask(OnParsingDoneCallback callback) {
            this.callback = callback;
        }

        @Override
        protected FeatureCollection doInBackground(JSONArray... arrays) {
            try {
                return getFeatureCollectionFromTransportData(arrays[0]);
            } catch (JSONException e) {
                Log.e("LL", "Trnasport: " + e.getMessage());
                return FeatureCollection.fromFeatures(new ArrayList<>());
            }
        }

        /**
         * Each entry is [name, color, destinations array, polyline at precision 6]. The
         * destinations array is stored as one string joined with commas.
         */
        @NonNull
        FeatureCollection getFeatureCollectionFromTransportData(
                JSONArray array) throws JSONException {
            List<Feature> features = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONArray tuple = array.getJSONArray(i);
                JsonObject object = new JsonObject();
                object.addProperty("color", tuple.getString(1));
                object.addProperty("name", tuple.getString(0));
                JSONArray destinations = tuple.getJSONArray(2);
                object.addProperty("destinations", destinations.join(","));
                features.add(Feature.fromGeometry(
                        LineString.fromPolyline(tuple.getString(3), 6), object
                ));
            }
            return FeatureCollection.fromFeatures(features);
        }

        @Override
        protected void onPostExecute(FeatureCollection featureCollection) {
            super.onPostExecute(featureCollection);
            callback.onParsingDone(featureCollection);
        }
    }

    interface OnParsingDoneCallback {
        void onParsingDone(FeatureCollection collection);
    }

    /**
     * Buckets: zoom ≤ 16 gives 16, 16 < zoom ≤ 18 gives 18, zoom > 18 gives 20.
     */
    int getSupportedZoomLevel(double zoom) {
        if (zoom <= 16) {
            return 16;
        }
        if (zoom > 16 && zoom <= 18) {
            return 18;
        }
        if (zoom > 18) {
            return 20;
        }
        // Reached only when zoom is NaN, since every comparison above is then false.
        return 16;
    }
}
