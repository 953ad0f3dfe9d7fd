/*
 * Draws live traffic as colored lines from a GeoJSON source that the layer adds to the map. The
 * layer is placed above a named layer of the map style. Data is fetched for an area larger than
 * the screen on a java.util.Timer that repeats every five minutes. Each fetch task moves to the UI
 * thread to read the camera, send the request and push the parsed features into the source. A
 * camera-idle listener hides the lines below zoom 13.49 and restarts the timer when the view
 * leaves the fetched area or crosses zoom 15. toggle switches the layer on and off and saves the
 * choice, and stopUpdating cancels the timer.
 */
package quadazo.live;

import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.functions.CameraFunction;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

public class TrafficLayer extends LineLayer {
    private static final String SOURCE_ID = "traffic-layer-source";
    private AppCompatActivity activity;
    private boolean visible = false;
    private Timer timer;
    /**
     * Time in milliseconds when the latest fetch was sent, set by the fetch task. It stays 0 until
     * the first fetch, so the first toggle on always fetches at once.
     */
    private long lastTime = 0;
    private long lastCallbackTime = 0;
    private GeoJsonSource trafficLayerSource;
    private QuadazoMap map;
    /**
     * 5 * 60 * 1000 = 300000 ms. It is both the timer's repeat period and the minimum gap toggle
     * keeps between fetches.
     */
    private static final int REFRESH_TIME = 5 * 60 * 1000;
    /**
     * Box covered by the latest fetch, which reaches half a screen past every edge. While it is
     * null, the idle handler always fetches.
     */
    private LatLngBounds lastFetchedBounds;
    /**
     * Zoom at the moment the idle handler last restarted the timer, compared with the current zoom
     * around the threshold of 15.
     */
    private double lastFetchedZoom = 0;

    public TrafficLayer(AppCompatActivity activity, QuadazoMap map, MapView mapView) {
        super("traffic-layer", SOURCE_ID);
        this.map = map;
        this.activity = activity;
        init();

        trafficLayerSource = new GeoJsonSource(SOURCE_ID);
        map.addSource(trafficLayerSource);

        map.addLayerAbove(this, "water-name-other");

        map.addOnCameraIdleListener(() -> {
            if (!visible) {
                return;
            }
            // Idle events within 300 ms of the last handled one are dropped entirely, including
            // the visibility switch below.
            if (System.currentTimeMillis() - lastCallbackTime < 300) {
                return;
            }
            lastCallbackTime = System.currentTimeMillis();

            double zoom = map.getCameraPosition().zoom;
            // Hiding the lines does not end the handler, so the timer may still be restarted
            // below.
            if (zoom < 13.49f) {
                setProperties(PropertyFactory.visibility(Property.NONE));
            } else {
                setProperties(PropertyFactory.visibility(Property.VISIBLE));
            }

            if (lastFetchedBounds != null) {
                // The visible screen's lower-left and upper-right corners, converted to
                // coordinates so they can be tested against the larger fetched box.
                LatLng w = map.getProjection().fromScreenLocation(new PointF(0, Utils.getScreenHeight()));
                LatLng e = map.getProjection().fromScreenLocation(new PointF(Utils.getScreenWidth(), 0));
                LatLngBounds bounds = new LatLngBounds.Builder().include(e).include(w).build();
                // Skip refetching while the view stays inside the fetched area on the same side of zoom 15
                if (lastFetchedBounds.contains(bounds)) {
                    // Example: last fetch at zoom 14 and now 14.5 gives no refetch. A zoom of
                    // exactly 15 satisfies neither side, so it always refetches.
                    if ((zoom < 15 && lastFetchedZoom < 15) || (zoom > 15 && lastFetchedZoom > 15)) {
                        Log.e("LL", "Not fetching because: in same bound, zoom: " + zoom + ", lastFetched: " + lastFetchedZoom);
                        return;
                    }
                } else {
                    Log.e("LL", "Different bounds");
                }
            }

            // The old timer is cancelled before it is replaced, so only one repeating task runs.
            // The new task fires at once and then every five minutes.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TrafficDataFetchTask(), 0, REFRESH_TIME);
            // Recorded here and not in the fetch task, so timer runs started by toggle leave it
            // unchanged.
            lastFetchedZoom = zoom;
        });

    }

    /**
     * Base 1 means linear interpolation between stops. For example, zoom 7.5 lies halfway between
     * 6 (0.5) and 9 (1.5), which gives width 1.0.
     */
    private static CameraFunction getWidthFunction() {
        return Function.zoom(Stops.exponential(
                Stop.stop(6, lineWidth(.5f)),
                Stop.stop(9, lineWidth(1.5f)),
                Stop.stop(18f, lineWidth(2f)),
                Stop.stop(20f, lineWidth(3f))
        ).withBase(1));
    }

    private static CameraFunction getOffsetFunction() {
        return Function.zoom(Stops.exponential(
                Stop.stop(7, lineOffset(0f)),
                Stop.stop(9, lineOffset(1.2f)),
                Stop.stop(11, lineOffset(1.2f)),
                Stop.stop(18, lineOffset(10f)),
                Stop.stop(20, lineOffset(15.5f))
        ).withBase(1.5f));
    }

    private void init() {
        setProperties(
                lineCap(Property.LINE_CAP_ROUND),
                lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineColor(lineColorFunction()),
                lineWidth(getWidthFunction())
        );
    }

    /**
     * Picks the line color from each feature's "color" property. A value outside the four listed,
     * or a missing property, falls back to transparent, so such features do not show.
     */
    private Function lineColorFunction() {
        return Function.property("color", Stops.categorical(
                Stop.stop("orange", fillColor(Color.parseColor("#ffa500"))),
                Stop.stop("green", fillColor(Color.parseColor("#39c66d"))),
                Stop.stop("red", fillColor(Color.parseColor("#981b25"))),
                Stop.stop("#641E16", fillColor(Color.parseColor("#641E16")))
        )).withDefaultValue(fillColor(Color.TRANSPARENT));
    }

    public void toggle() {
        visible = !visible;
        setProperties(PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE));
        // The timer is created lazily for the first toggle.
        if (timer == null) timer = new Timer();
        if (visible) {
            long delta = System.currentTimeMillis() - lastTime;
            // The first run waits out what is left of the five-minute period. A fetch two minutes
            // ago gives delta 120000 and a delay of 180000 ms. With lastTime still 0, delta is at
            // least 300000, so the fetch runs at once.
            timer.schedule(new TrafficDataFetchTask(), delta >= REFRESH_TIME ? 0 : REFRESH_TIME - delta, REFRESH_TIME);
        } else {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so a fresh one is kept ready for the next
            // toggle on.
            timer = new Timer();
        }
        AppConstants.saveTrafficLayerVisibility(activity, visible);
    }

    public void stopUpdating() {
        if (timer != null)
            timer.cancel();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Runs on the Timer's background thread and hands the fetch to the UI thread, where the map's
     * projection and camera may be read and the fetch fields are shared with the camera-idle
     * handler.
     */
    private class TrafficDataFetchTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                int width = Utils.getScreenWidth();
                int height = Utils.getScreenHeight();
                // Corners half a screen outside each edge. On a 1080x1920 screen the points are
                // (-540,-960) and (1620,2880), so the fetched box spans twice the screen in each
                // direction and the view can pan half a screen before it leaves the box.
                LatLng w = map.getProjection().fromScreenLocation(new PointF(-width / 2, -height / 2));
                LatLng e = map.getProjection().fromScreenLocation(new PointF(width * 1.5f, height * 1.5f));
                // Both fields are set when the request goes out rather than when a response
                // arrives, so a failed request still counts as the latest fetch.
                lastTime = System.currentTimeMillis();
                lastFetchedBounds = new LatLngBounds.Builder().include(w).include(e).build();
                QuadazoMapAPI.getInstance().getTrafficData(w, e, map.getCameraPosition().zoom, (result, statusCode) -> {
                    // A null result leaves the previously drawn lines in the source.
                    if (result == null) {
                        Log.e("LL", "Traffic json error");
                        return;
                    }
                    FeatureCollection collection;
                    try {
                        collection = getFeatureCollectionFromTrafficData(result);
                    } catch (JSONException e1) {
                        Log.e("LL", "Traffic JSONEX: " + e1.getMessage());
                        return;
                    }
                    // Posted to the UI thread because the thread this callback runs on is not
                    // known here.
                    activity.runOnUiThread(() -> trafficLayerSource.setGeoJson(collection));
                });
            });
        }
    }

    /**
     * Expects {"traffic": [[polyline, color], ...]}, with each polyline decoded at precision 6. A
     * missing or non-array "traffic" gives an empty collection, which clears the lines. A
     * malformed entry throws to the caller, which logs it and keeps the old data.
     */
    @NonNull
    FeatureCollection getFeatureCollectionFromTrafficData(
            JSONObject result) throws JSONException {
        JSONArray array;
        try {
            array = result.getJSONArray("traffic");
        } catch (JSONException e) {
            return FeatureCollection.fromFeatures(new ArrayList<>());
        }
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray tuple = array.getJSONArray(i);
            JsonObject object = new JsonObject();
            object.addProperty("color", tuple.getString(1));
            features.add(Feature.fromGeometry(
                    LineString.fromPolyline(tuple.getString(0), 6), object
            ));
        }
        return FeatureCollection.fromFeatures(features);
    }
}
