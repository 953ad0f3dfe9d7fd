/*
 * Shows a map so the user can pick a spot. The map opens at the lat, lng, bearing and zoom extras
 * of the starting intent. The location-set menu item returns the camera centre as "lat" and "lng"
 * strings with RESULT_OK. map, mSatelliteLayer and mTrafficLayer are filled only in the
 * initializeMap callback, so the layers popup and the menu handler check them for null before use.
 * The popup toggles the traffic and satellite layers and shows their state through its icons.
 */
package quadazo.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.auth.AuthManager;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;

import java.util.Locale;

public class LocationPickerActivity extends AppCompatActivity {

    private MapView mapView;
    private QuadazoMap map;
    private TransportLayer mTransportLayer;
    private TrafficLayer mTrafficLayer;
    private SatelliteLayer mSatelliteLayer;

    /**
     * Language code returned by LocaleHelper.onAttach, with "bn" passed in; it is handed to the
     * map API, and "en" also switches the label field.
     */
    String currentLang = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_picker);

        Context context = getBaseContext();
        currentLang = LocaleHelper.onAttach(context, "bn");


        // Missing extras fall back to 0,0, bearing 0 and zoom 16.
        final double lat = getIntent().getDoubleExtra("lat", 0);
        final double lng = getIntent().getDoubleExtra("lng", 0);
        final double bearing = getIntent().getDoubleExtra("bearing", 0.0d);
        final double zoom = getIntent().getDoubleExtra("zoom", 16.0d);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setFocusable(false);
        // mapView must get onCreate before anything else; the rest of the lifecycle is forwarded
        // in the methods below.
        mapView.onCreate(savedInstanceState);


        // The map API gets the signed-in user's access token and the chosen language before the
        // map is requested.
        QuadazoMapAPI.initialize(this, AuthManager.getInstance(this).getUser().getAccessToken()).setLang(currentLang);
        // Runs once the map is ready; the fields it assigns stay null until then.
        mapView.initializeMap(quadazoMap -> {

            // Only for English, labels use the "{name}" field with that font; other languages keep
            // the style's own labels.
            if (currentLang.equals("en")) {
                Utils.setMapTextLabelField(quadazoMap, "{name}", "Klokantech Noto Sans Regular");
            }

            map = quadazoMap;

            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(lat, lng)) // Sets the new camera position
                    .zoom(zoom) // Sets the zoom
                    .bearing(bearing) // Rotate the camera
                    .build(); // Creates a CameraPosition from the builder


            map.setCameraPosition(position);

            // The satellite layer is only created here; init runs when satellite is picked in the
            // popup.
            mSatelliteLayer = new SatelliteLayer(map);
            mTrafficLayer = new TrafficLayer(this, map, mapView);

            // Restores the saved traffic preference by toggling the freshly created layer.
            if (AppConstants.isTrafficLayerVisible(this)) {
                mTrafficLayer.toggle();
            }

            map.getUiSettings().setCompassEnabled(false);

        });


    }

    /**
     * Returns a dimension resource in pixels as a float; callers cast it to int.
     */
    private float getD(int id) {
        return getResources().getDimension(id);
    }


    /**
     * Builds a new popup on every tap, so its icons always reflect the current layer state.
     */
    public void layersClicked(View target) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View layoutView = inflater.inflate(R.layout.layers_popup, null);

        final PopupWindow popWindow = new PopupWindow(
                layoutView,
                (int) getD(R.dimen.layers_popup_width),
                (int) getD(R.dimen.layers_popup_height),
                true
        );

        // Together with the focusable flag above, this lets a touch outside dismiss the popup.
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(null);

        // With Gravity.TOP|RIGHT the x offset counts in from the right edge; e.g. button left 900
        // and popup width 300 give 900 - 100 - 300 = 500.
        int[] location = new int[2];
        target.getLocationOnScreen(location);

        // The offsets come from the button's place on screen: x = its left - 100 - popup width and
        // y = its top.
        popWindow.showAtLocation(target, Gravity.TOP | Gravity.RIGHT, location[0] - 100 - (int) getD(R.dimen.layers_popup_width), location[1]);

        layoutView.findViewById(R.id.close).setOnClickListener((v) -> popWindow.dismiss());


        ImageView trafficImage = (ImageView) layoutView.findViewById(R.id.traffic_layer_img);
        ImageView busImage = (ImageView) layoutView.findViewById(R.id.bus_layer_img);
        ImageView satelliteImage = (ImageView) layoutView.findViewById(R.id.satellite_layer_img);
        ImageView defaultLayerImage = (ImageView) layoutView.findViewById(R.id.default_layer_img);


        // The default and satellite icons are opposite states of the one satelliteLayerVisible
        // flag.
        if (satelliteLayerVisible) {
            defaultLayerImage.setImageResource(R.drawable.map_default_inactive);
        } else {
            defaultLayerImage.setImageResource(R.drawable.map_default_active);
        }

        if (satelliteLayerVisible) {
            satelliteImage.setImageResource(R.drawable.sattelite_active);
        } else {
            satelliteImage.setImageResource(R.drawable.sattelite);
        }


        // The traffic icon is switched only to active here; otherwise it keeps the layout's image.
        if (mTrafficLayer != null && mTrafficLayer.isVisible()) {
            trafficImage.setImageResource(R.drawable.traffic_active);
        }

        layoutView.findViewById(R.id.traffic_layer_row).setOnClickListener(v -> {

            // Taps before the map is ready do nothing.
            if (mTrafficLayer == null) {
                return;
            }

            // Logged before the toggle, so "enable" means the layer was hidden when tapped.
            Analytics.getInstance(this).log("traffic", mTrafficLayer.isVisible() ? "disable" : "enable", null);

            mTrafficLayer.toggle();
            trafficImage.setImageResource(mTrafficLayer.isVisible() ? R.drawable.traffic_active : R.drawable.traffic_inactive);


            // Turning traffic on below zoom 13.5 zooms in to 13.5; e.g. a camera at 12 jumps to
            // 13.5, while one at 15 stays.
            if (mTrafficLayer.isVisible() && map.getCameraPosition().zoom < 13.5) {
                map.setZoom(13.5);
            }

        });

        if (mTransportLayer != null && mTransportLayer.isVisible()) {
            busImage.setImageResource(R.drawable.bus_active);
        }

        layoutView.findViewById(R.id.bus_layer_row).setOnClickListener(v -> {

            // transport layer under implementation
            Utils.showToast(this, R.string.coming_soon);

        });

        layoutView.findViewById(R.id.satellite_layer_row).setOnClickListener(
                v -> {
                    // Like the traffic row, ignored until the map is ready.
                    if (satelliteLayerVisible || mSatelliteLayer == null) {
                        return;
                    }

                    // Runs on each switch from default to satellite, since the guard above returns
                    // whenever satellite is already on.
                    mSatelliteLayer.init();
                    // Always yields true here, because the guard ensured the flag was false.
                    satelliteLayerVisible = !satelliteLayerVisible;
                    mSatelliteLayer.setVisibility(satelliteLayerVisible);
                    satelliteImage.setImageResource(R.drawable.sattelite_active);
                    defaultLayerImage.setImageResource(R.drawable.map_default_inactive);

                    Analytics.getInstance(this).log("satellite", "enable", null);
                }
        );

        layoutView.findViewById(R.id.default_layer_row).setOnClickListener(
                v -> {
                    // Acts only when satellite is on; the flag is set only after mSatelliteLayer
                    // was used, so the layer is non-null below.
                    if (!satelliteLayerVisible) {
                        return;
                    }
                    satelliteLayerVisible = false;
                    mSatelliteLayer.setVisibility(satelliteLayerVisible);
                    satelliteImage.setImageResource(R.drawable.sattelite);
                    defaultLayerImage.setImageResource(R.drawable.map_default_active);

                    Analytics.getInstance(this).log("satellite", "disable", null);

                }
        );

        // Logged on every popup open, whatever layer is active.
        Analytics.getInstance(this).log("layers", "default", null);
    }


    /**
     * Read and written by the popup handlers; it lives in the activity so each new popup shows the
     * current choice.
     */
    boolean satelliteLayerVisible = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.location_set) {

            // The map's centre is known once the map is ready; until then the tap is ignored.
            if (map == null) {
                return true;
            }

            Intent intent = new Intent();


            // Locale.ENGLISH keeps '.' as the decimal separator on any device locale, and %3.6f
            // gives six decimals, e.g. 23.8103 becomes "23.810300".
            intent.putExtra("lat", String.format(Locale.ENGLISH, "%3.6f", map.getCameraPosition().target.getLatitude()));
            intent.putExtra("lng", String.format(Locale.ENGLISH, "%3.6f", map.getCameraPosition().target.getLongitude()));
            // The caller receives the coordinates as strings, not doubles.
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Each lifecycle callback is forwarded to mapView so the map follows the activity; the traffic
     * layer's fetches stop with the screen.
     */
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

        // The traffic layer stays null if the map never became ready, so this check avoids calling
        // stopUpdating on nothing.
        if (mTrafficLayer != null) {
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
}
