/*
 * Shows a map placed from the latitude, longitude, bearing and zoom passed as string extras, with
 * a layers popup that switches traffic and satellite overlays. onCreate parses the extras,
 * initializes the map API with the user's access token, and in the map-ready callback stores the
 * map and creates the satellite and traffic layers. layersClicked reads and changes those same
 * fields, so its rows are ignored until that callback has run. satelliteLayerVisible is one flag
 * shared by the satellite row, the default row and the icons chosen when the popup opens. The
 * lifecycle overrides forward each callback to mapView.
 */
package quadazo.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import quadazo.live.auth.AuthManager;
import quadazo.live.model.SearchAddress;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressSearch extends AppCompatActivity {
    private MapView mapView;
    private SatelliteLayer mSatelliteLayer;

    private TransportLayer mTransportLayer;
    private TrafficLayer mTrafficLayer;
    private GeoJsonSource mFillSource;
    private QuadazoMap map;
    /**
     * Only the satellite row sets this to true and only the default row sets it to false; it
     * starts false, so the popup first opens with the default map icon active.
     */
    boolean satelliteLayerVisible = false;
    /**
     * Holds the language returned by LocaleHelper.onAttach, called with "bn"; when it equals "en",
     * the map callback sets the label field to {name}.
     */
    String currentLang = "";
    EditText edHouse;
    AutoCompleteTextView edRegion;
    AutoCompleteTextView edRoad;
    String way_id = "";
    boolean isRegSelected = false;
    boolean isRoadSelected = false;
    List<String> regionList;
    List<String> roadList;
    HashMap<String, String> roadListID = new HashMap<String, String>();
    HashMap<String, String> regionListID = new HashMap<String, String>();
    String SelectedRegion = "";
    List<SearchAddress> address = new ArrayList<>();
    String SelectedRoad = "";
    String Lang;


    /**
     * If no view has focus, a new View stands in so getWindowToken has an object to run on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Returns a dimension resource in pixels as a float; callers truncate it to int.
     */
    private float getD(int id) {
        return this.getResources().getDimension(id);
    }

    /**
     * Inflates a new popup on each call, sizes it from dimension resources, sets the icons from
     * the current layer state and wires one click handler per row.
     */
    public void layersClicked(View v) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.layers_popup, null);

        int W = (int) getD(R.dimen.layers_popup_width);
        int H = (int) getD(R.dimen.layers_popup_height);
        PopupWindow popupWindow = new PopupWindow(popupView, W, H, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);

        int[] location = new int[2];
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
                location[0] - 100 - W, location[1]);

        //close the popup view
        View close = popupView.findViewById(R.id.close);
        close.setOnClickListener(view -> popupWindow.dismiss());

        final ImageView traffic = popupView.findViewById(R.id.traffic_layer_img);
        final ImageView bus = popupView.findViewById(R.id.bus_layer_img);
        final ImageView satellite = popupView.findViewById(R.id.satellite_layer_img);
        final ImageView default_layer = popupView.findViewById(R.id.default_layer_img);

        // The default and satellite icons always mirror satelliteLayerVisible, so they match
        // whatever the two rows last did.
        default_layer.setImageResource(
                satelliteLayerVisible ? R.drawable.map_default_inactive : R.drawable.map_default_active
        );
        satellite.setImageResource(
                satelliteLayerVisible ? R.drawable.sattelite_active : R.drawable.sattelite
        );

        // The traffic icon is set only when the layer exists and is visible; otherwise the
        // layout's own icon stays.
        if (mTrafficLayer != null) {
            if (mTrafficLayer.isVisible()) {
                traffic.setImageResource(R.drawable.traffic_active);
            }
        }

        // traffic layer row clicked
        popupView.findViewById(R.id.traffic_layer_row).setOnClickListener(view -> {
            // Before the map-ready callback there is no traffic layer, so a tap does nothing.
            if (mTrafficLayer == null) {
                return;
            }

            // The log records the action about to happen, "disable" if traffic is visible now,
            // because it runs before toggle.
            Analytics.getInstance(AddressSearch.this).log("traffic",
                    mTrafficLayer.isVisible() ? "disable" : "enable", null);
            mTrafficLayer.toggle();
            traffic.setImageResource(mTrafficLayer.isVisible()
                    ? R.drawable.traffic_active
                    : R.drawable.traffic_inactive);
// zoom in to at least 13.5 while traffic is shown
            if (mTrafficLayer.isVisible() && map.getCameraPosition().zoom < 13.5) {
                map.setZoom(13.5);
            }
        });

        if (mTransportLayer != null && mTransportLayer.isVisible()) {
            bus.setImageResource(R.drawable.bus_active);
        }

        // transport layer row clicked
        popupView.findViewById(R.id.bus_layer_row).setOnClickListener(view -> {
            // The transport row only shows a coming-soon toast and changes no layer.
            Utils.showToast(AddressSearch.this, R.string.coming_soon);
        });

        // satellite layer row clicked
        popupView.findViewById(R.id.satellite_layer_row).setOnClickListener(view -> {
            // This row only switches satellite on and calls init() every time it does so. The
            // default row switches it off, so the two rows act as a pair. Like the traffic row,
            // it is ignored until the map-ready callback has created the layer.
            if (!satelliteLayerVisible && mSatelliteLayer != null) {
                mSatelliteLayer.init();
                satelliteLayerVisible = !satelliteLayerVisible;
                mSatelliteLayer.setVisibility(true);
                satellite.setImageResource(R.drawable.sattelite_active);
                default_layer.setImageResource(R.drawable.map_default_inactive);

                Analytics.getInstance(AddressSearch.this).log("satellite",
                        "enable", null);

            }
        });

        // mSatelliteLayer needs no null check here: satelliteLayerVisible can only be true after
        // the satellite row found the layer non-null.
        popupView.findViewById(R.id.default_layer_row).setOnClickListener(view -> {
            if (satelliteLayerVisible) {
                satelliteLayerVisible = false;
                mSatelliteLayer.setVisibility(false);
                satellite.setImageResource(R.drawable.sattelite);
                default_layer.setImageResource(R.drawable.map_default_active);

                Analytics.getInstance(AddressSearch.this).log("satellite",
                        "disable", null);
            }
        });

        // Logged each time the popup opens, whatever the rows later do.
        Analytics.getInstance(AddressSearch.this).log("layers", "default", null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);

        currentLang = LocaleHelper.onAttach(getBaseContext(), "bn");


        Intent i = getIntent();
        // All four extras must be numeric strings; a missing one makes Double.parseDouble throw
        // NullPointerException and a non-number throws NumberFormatException, so onCreate fails.
        double Lat = Double.parseDouble(i.getStringExtra("lat"));
        double Lon = Double.parseDouble(i.getStringExtra("lng"));
        double Bearing = Double.parseDouble(i.getStringExtra("bearing"));
        double Zoom = Double.parseDouble(i.getStringExtra("zoom"));
        Log.e("Lat,Long", Lat + " " + Lon + " " + Bearing + " " + Zoom);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.adress_search);
        toolbar.setNavigationOnClickListener(view -> {
            finish();


        });


        Lang = LocaleHelper.getLanguage(AddressSearch.this);



        mapView = findViewById(R.id.mapView);
        mapView.setFocusable(false);
        // The saved bundle is passed to mapView.onCreate so the map view goes through the same
        // lifecycle as the activity.
        mapView.onCreate(savedInstanceState);

        // Runs before initializeMap is called, using the current user's access token.
        QuadazoMapAPI.initialize(this, AuthManager.getInstance(this).getUser().getAccessToken());

        // Until this callback runs, map, mSatelliteLayer and mTrafficLayer are null; the layer
        // rows and onDestroy check for that.
        mapView.initializeMap(gmap -> {
            if (currentLang.equals("en")) {
                Utils.setMapTextLabelField(gmap, "{name}", "Klokantech Noto Sans Regular");
            }
            map = gmap;


            // The starting camera uses the parsed extras; for example, zoom "15" and bearing "0"
            // give a north-up view at zoom 15.
            map.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(Lat, Lon))
                    .zoom(Zoom)
                    .bearing(Bearing)
                    .build());

            map.getUiSettings().setCompassEnabled(false);

            mSatelliteLayer = new SatelliteLayer(map);
            mTrafficLayer = new TrafficLayer(AddressSearch.this, map, mapView);

            // When the stored setting says traffic is on, the new layer is toggled once as soon as
            // it is made.
            if (AppConstants.isTrafficLayerVisible(this)) {
                mTrafficLayer.toggle();
            }


        });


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

        // The layer may not exist if the map never became ready, so the null check avoids calling
        // stopUpdating on null.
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
