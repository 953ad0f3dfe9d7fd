/*
 * Shows a map at the latitude, longitude, bearing and zoom passed as string extras, and lets the
 * user either trace a new road or pick an existing one, depending on the integer "type" extra. For
 * type 0, each Next press drops a numbered marker at the screen center and joins it to the
 * previous point with a red segment. Delete undoes the last point, marker and segment, and End
 * returns the points to the caller. A tap on a road, in any mode, keeps its GeoJSON and draws it
 * in blue through a background task; for other types End forwards that GeoJSON to
 * RoadAddOrEditActivity. A layers popup switches the satellite and traffic layers once the map is
 * ready.
 */
package quadazo.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;

import quadazo.live.auth.AuthManager;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoadLocationActivity extends AppCompatActivity {

    private QuadazoMap map;
    private MapView mapView;
    private SatelliteLayer mSatelliteLayer;
    private TrafficLayer mTrafficLayer;
    private TransportLayer mTransportLayer;
    private GeoJsonSource mMarkerSource;
    /**
     * Most recent marker added by handleNextClick; the same marker is also pushed onto markers.
     */
    private Marker destinationMarker;
    /**
     * Line of the currently selected road, kept so the next selection can remove it before drawing
     * its own.
     */
    private Polyline selectedRoadLine;
    /**
     * Read from the intent with a default of 1; 1 hides the point-placing controls, and only 0
     * makes End return placed points.
     */
    int type;
    /**
     * Geometry object of the last tapped road feature; DrawGeoJson reads it on a background
     * thread.
     */
    public JSONObject geometry;
    String currentLang = "";
    /**
     * points, polylines and markers move together: each Next after the first adds a segment, so
     * three points have three markers and two segments, and each Delete pops one of each.
     */
    ArrayList<LatLng> points = new ArrayList<>();
    Stack<Polyline> polylines = new Stack<>();
    Stack<Marker> markers = new Stack<>();
    /**
     * Numbers marker snippets; Delete resets it to the marker count so the next point reuses the
     * freed number.
     */
    int markerCount = 0;
    boolean satelliteLayerVisible = false;
    /**
     * Full GeoJSON of the last tapped LineString feature; it stays empty until a road is tapped,
     * and End refuses to continue while it is empty.
     */
    String ToServer = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_location);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        // With no "type" extra the screen opens in the edit layout.
        type = getIntent().getIntExtra("type", 1);

        currentLang = LocaleHelper.onAttach(getBaseContext(), "bn");

        // All four extras are required, since Double.parseDouble throws on a null or non-numeric
        // string.
        double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
        double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
        double bearing = Double.parseDouble(getIntent().getStringExtra("bearing"));
        double zoom = Double.parseDouble(getIntent().getStringExtra("zoom"));

        mapView = findViewById(R.id.mapView);
        mapView.setFocusable(false);

        mapView.onCreate(savedInstanceState);

        // The API is initialized with the user's token before the map is requested.
        QuadazoMapAPI.initialize(this, AuthManager.getInstance(this).getUser().getAccessToken());
        // map, mSatelliteLayer and mTrafficLayer stay null until this callback runs.
        mapView.initializeMap(quadazoMap -> {
            // For English, labels are switched to the {name} field.
            if (currentLang.equals("en")) {
                Utils.setMapTextLabelField(quadazoMap, "{name}", "Klokantech Noto Sans Regular");
            }

            map = quadazoMap;
            map.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(lat, lng))
                    .zoom(zoom)
                    .bearing(bearing)
                    .build());
            map.getUiSettings().setCompassEnabled(false);

            mSatelliteLayer = new SatelliteLayer(map);
            mTrafficLayer = new TrafficLayer(this, map, mapView);
            // toggle runs only when the stored setting says traffic should be shown.
            if (AppConstants.isTrafficLayerVisible(this)) {
                mTrafficLayer.toggle();
            }

            map.addOnMapClickListener(latLng -> {
                Feature feature = Utils.getSelectedRoad(map, latLng);
                if (feature != null) {
                    try {
                        // A quick string test that skips point features; DrawGeoJson checks the
                        // geometry type again before drawing.
                        if (feature.toJson().toString().contains("LineString")) {
                            ToServer = feature.toJson().toString();
                            geometry = new JSONObject(feature.toJson()).getJSONObject("geometry");
                            new DrawGeoJson().execute();
                        }
                    } catch (Exception e) {
                        Log.e("ERRR", e.toString());
                    }
                }

            });
        });

        // The edit layout hides Next, Delete and the center picker, so the only way to choose a
        // road there is by tapping the map.
        if(type == 1) {
            findViewById(R.id.next).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.location_picker_marker).setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.edit_road));
        } else {
            toolbar.setTitle(getString(R.string.add_road));
        }
    }

    /**
     * The camera target is the map's center, so new points go wherever the screen center sits.
     */
    private LatLng getLatLng() {
        double lat = map.getCameraPosition().target.getLatitude();
        double lng = map.getCameraPosition().target.getLongitude();
        return new LatLng(lat, lng);
    }

    private float getD(int id) {
        return getResources().getDimension(id);
    }

    /**
     * Builds the layers popup each time it is opened. Its icons show the current layer state, and
     * each row toggles or reports one layer.
     */
    public void layersClicked(View v) {
        final View popUpView = LayoutInflater.from(this).inflate(R.layout.layers_popup, null);
        final PopupWindow window = new PopupWindow(popUpView, (int) getD(R.dimen.layers_popup_width), (int) getD(R.dimen.layers_popup_height), true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(null);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        int offset_x = 100;

        int p = Gravity.TOP | Gravity.RIGHT;
        // x and y are the button's screen coordinates; with RIGHT gravity the x offset is counted
        // from the window's right edge.
        window.showAtLocation(v, p, x - offset_x - (int) getD(R.dimen.layers_popup_width), y);
        popUpView.findViewById(R.id.close).setOnClickListener(v1 -> window.dismiss());

        final ImageView trafficImg = (ImageView) popUpView.findViewById(R.id.traffic_layer_img);
        final ImageView busImg = (ImageView) popUpView.findViewById(R.id.bus_layer_img);
        final ImageView satelliteImg = (ImageView) popUpView.findViewById(R.id.satellite_layer_img);
        final ImageView defaultImg = (ImageView) popUpView.findViewById(R.id.default_layer_img);


        // Icons start out reflecting whether the satellite layer is on when the popup opens.
        defaultImg.setImageResource(satelliteLayerVisible ? R.drawable.map_default_inactive : R.drawable.map_default_active);
        satelliteImg.setImageResource(satelliteLayerVisible ? R.drawable.sattelite_active : R.drawable.sattelite);
        if (mTrafficLayer != null && mTrafficLayer.isVisible()) {
            trafficImg.setImageResource(R.drawable.traffic_active);
        }

        popUpView.findViewById(R.id.traffic_layer_row).setOnClickListener(v1 -> {
            if (mTrafficLayer == null) return;
            Analytics.getInstance(this).log("traffic", mTrafficLayer.isVisible() ? "disable" : "enable", null);
            mTrafficLayer.toggle();
            trafficImg.setImageResource(mTrafficLayer.isVisible() ? R.drawable.traffic_active : R.drawable.traffic_inactive);
            // Turning traffic on at a low zoom, for example 12, raises the zoom to 13.5.
            if (mTrafficLayer.isVisible() && map.getCameraPosition().zoom < 13.5)
                map.setZoom(13.5);

        });
        if (mTransportLayer != null && mTransportLayer.isVisible()) {
            busImg.setImageResource(R.drawable.bus_active);
        }

        popUpView.findViewById(R.id.bus_layer_row).setOnClickListener(v1 -> {
            Utils.showToast(this, R.string.coming_soon);
        });

        popUpView.findViewById(R.id.satellite_layer_row).setOnClickListener(v1 -> {
            // Like the traffic row, ignored until the map-ready callback has created the layer.
            if (!satelliteLayerVisible && mSatelliteLayer != null) {
                // init runs on each enable because turning the layer off removes its layer and
                // source.
                mSatelliteLayer.init();
                satelliteLayerVisible = !satelliteLayerVisible;
                mSatelliteLayer.setVisibility(true);
                satelliteImg.setImageResource(R.drawable.sattelite_active);
                defaultImg.setImageResource(R.drawable.map_default_inactive);
                Analytics.getInstance(this).log("satellite", "enable", null);
            }
        });

        popUpView.findViewById(R.id.default_layer_row).setOnClickListener(v1 -> {
            if (satelliteLayerVisible) {
                satelliteLayerVisible = false;
                mSatelliteLayer.setVisibility(false);
                satelliteImg.setImageResource(R.drawable.sattelite);
                defaultImg.setImageResource(R.drawable.map_default_active);
                Analytics.getInstance(this).log("satellite", "disable", null);
            }
        });

        // Logs each opening of the popup.
        Analytics.getInstance(this).log("layers", "default", null);
    }

    /**
     * Adds the screen-center point, and from the second point on joins it to the previous one. For
     * example, the third press draws a segment between points three and two and labels its marker
     * "point no : 3".
     */
    public void handleNextClick(View v) {
        LatLng latLng = getLatLng();
        points.add(latLng);
        if(points.size() > 1) {
            drawLine(points.get(points.size() - 1), points.get(points.size() - 2));
        }
        markerCount ++;
        String snippet = "point no : " + markerCount;
        destinationMarker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .setSnippet(snippet));
        markers.push(destinationMarker);
    }

    /**
     * Each stack is popped only when it is non-empty, so Delete with nothing placed changes
     * nothing, and Delete after a single point removes only its marker and point.
     */
    public void handleDeleteClick(View v) {
        Polyline polyline = null;
        Marker marker = null;

        if (polylines.size() > 0) polyline = polylines.pop();
        if (polyline != null) map.removePolyline(polyline);

        if (markers.size() > 0) marker = markers.pop();
        if (marker != null) map.removeMarker(marker);

        markerCount = markers.size();

        if (points.size() > 0) points.remove(points.size() - 1);
    }

    /**
     * For type 0 at least two points are needed. They are flattened as latitude, longitude pairs,
     * so two points become four strings, lat0, lng0, lat1, lng1. Other types need a tapped road,
     * and this screen finishes after starting the editor.
     */
    public void handleEndClick(View v) {
        if(type == 0) {
            if (points.size() > 1) {
                Intent intent = new Intent();
                ArrayList<String> locations = new ArrayList<>();
                for (LatLng point : points) {
                    locations.add(String.valueOf(point.getLatitude()));
                    locations.add(String.valueOf(point.getLongitude()));
                }
                intent.putStringArrayListExtra("points", locations);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, "" + getString(R.string.add_two_point), Toast.LENGTH_SHORT).show();
            }
        } else {
            if(ToServer.length() > 0) {
                Intent intent = new Intent(this, RoadAddOrEditActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("pointsEd", ToServer);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, R.string.selectroad, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each segment is pushed so Delete can remove the newest one; the local list shadows the
     * points field.
     */
    public void drawLine(LatLng firstLoc, LatLng secondLoc) {
        ArrayList<LatLng> points = new ArrayList<>();
        points.add(firstLoc);
        points.add(secondLoc);
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points)
                .color(Color.RED)
                .width(3);
        Polyline polyline = map.addPolyline(polylineOptions);
        polylines.push(polyline);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        if (mTrafficLayer != null) {
            // Stops the traffic layer's updates, which exist only once the map callback has
            // created it.
            mTrafficLayer.stopUpdating();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private class DrawGeoJson extends AsyncTask<Void, Void, List<LatLng>> {

        /**
         * Parses the stored geometry off the UI thread into map coordinates. An error ends parsing
         * early and returns the points read so far, so part of a line can still be drawn.
         */
        @Override
        protected List<LatLng> doInBackground(Void... voids) {
            ArrayList<LatLng> points = new ArrayList<>();

            try {

                if (geometry != null) {
                    String type = geometry.getString("type");

                    // Only line strings are drawn
                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("LineString")) {

                        // Get the Coordinates
                        JSONArray coords = geometry.getJSONArray("coordinates");
                        for (int lc = 0; lc < coords.length(); lc++) {
                            JSONArray coord = coords.getJSONArray(lc);
                            // GeoJSON stores longitude first, so [90.4, 23.8] becomes LatLng(23.8,
                            // 90.4).
                            LatLng latLng = new LatLng(coord.getDouble(1), coord.getDouble(0));
                            points.add(latLng);
                        }
                    }
                }
            } catch (Exception exception) {
                Log.e("0000", "Exception Loading GeoJSON: " + exception.toString());
            }

            return points;
        }

        @Override
        protected void onPostExecute(List<LatLng> latLngs) {
            super.onPostExecute(latLngs);

            // An empty result leaves the map unchanged. Otherwise the line of the road selected
            // before is removed first, so only the selected road is shown; points placed in add
            // mode stay.
            if (latLngs.size() > 0) {

                if (selectedRoadLine != null) map.removePolyline(selectedRoadLine);
                // Draw polyline on map
                selectedRoadLine = map.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .color(Color.parseColor("#3bb2d0"))
                        .width(3));
            }
        }
    }
}
