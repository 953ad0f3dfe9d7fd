/*
 * Runs the app's main map screen, where a user can search places, browse nearby results and
 * services, view place details, plan routes and start turn-by-turn guidance. onCreate returns at
 * once to login when no user is signed in; otherwise it wires the map, the location engine, the
 * search panel and the drawer. The stack in mStates records which panel is open: show methods push
 * a State, and goBack pops one, undoes what the popped panel showed and redraws the panel of the
 * new top. Search requests carry a rising counter, so a late reply to an older request is dropped.
 * Route requests are dispatched by showNavigationRouteIfRequired to the city bus helper, the
 * intercity helpers or the directions API, whose replies arrive in onResponse.
 */
package quadazo.live;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.crashlytics.android.Crashlytics;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions;
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute;
import com.mapbox.services.android.navigation.ui.v5.route.OnRouteSelectionChangeListener;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigationOptions;
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.LoginActivity;
import quadazo.live.auth.User;
import quadazo.live.db.AppDatabase;
import quadazo.live.db.CachedSearchResultItem;
import quadazo.live.db.CachedServiceItem;
import quadazo.live.misc.BijoyToUnicodeConverter;
import quadazo.live.misc.WebViewActivity;
import quadazo.live.navigation.BusRouteHelper;
import quadazo.live.navigation.QuadazoNavigationView;
import quadazo.live.navigation.IntercityRouteHelper;
import quadazo.live.navigation.NavigationSourceDestSwitcher;
import quadazo.live.navigation.SegmentedRouteDetailsLayout;
import quadazo.live.search.DelayedTextWatcher;
import quadazo.live.search.NearbyBusStopHelper;
import quadazo.live.search.NearbySearchResultLayout;
import quadazo.live.search.PoiDetailsLayout;
import quadazo.live.search.SearchHomeFragment;
import quadazo.live.search.SearchLayout;
import quadazo.live.search.SearchPagerAdapter;
import quadazo.live.search.SearchResultAdapter;
import quadazo.live.search.SearchResultItem;
import quadazo.live.service.ServiceDetailsActivity;
import quadazo.live.service.ServiceHelper;
import quadazo.live.service.ServiceHistoryActivity;
import quadazo.live.service.ServiceItem;
import quadazo.live.service.ServiceListAdapter;
import quadazo.live.service.ServiceProviderAvailabilityHelper;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;
import quadazo.maps.SearchAPI;
import quadazo.maps.api.Constants;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Besides being the screen, the activity is the directions callback (onResponse, onFailure), the
 * listener for route selection on the drawn map route, the receiver of events from the search
 * pager fragments and the long-press listener that is registered on the map once it is ready.
 */
public class MapActivity extends AppCompatActivity implements Callback<DirectionsResponse>,
        OnRouteSelectionChangeListener, SearchPagerAdapter.SearchPagerFragmentEventListener, MapboxMap.OnMapLongClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; when location is granted there, the
     * location engine is deactivated and activated again so it starts delivering fixes.
     */
    public static final int CURRENT_LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Request code matched in onRequestPermissionsResult; on that result, the number kept in
     * pendingCallNumber is passed to callNumber again.
     */
    public static final int CALL_PERMISSION_REQUEST = 2;
    /**
     * Animation time in milliseconds that boundCameraToRoute uses when it fits the camera around
     * the drawn routes.
     */
    private static final int CAMERA_ANIMATION_DURATION = 1000;
    /**
     * Matched in onActivityResult to tell a speech recognizer result apart from the image-pick
     * result, which uses code 100.
     */
    private static final int SPEECH_REQUEST_CODE = 109;
    /**
     * Values of mCurrentNavigationViewMode. Intercity mode changes which mode buttons are shown,
     * the colours, the station search used while typing, and stores picks in mInterCitySourceDest
     * instead of navigationSourceDest.
     */
    private final int NAVIGATION_VIEW_NORMAL = 0;
    private final int NAVIGATION_VIEW_INTERCITY = 1;
    protected MapView mapView;
    /**
     * Filled from the launching intent in onCreate; showCustomSearchPlace builds its request from
     * this field.
     */
    String customSearchID = "";
    FloatingActionButton mCurrentLocationBtn;
    View mTransportLayerRoadDetailsView;
    View mMapMenuItems;
    private SearchPagerAdapter adapter;

    public String myToken;

    /*Navigation*/
    NavigationSourceDestSwitcher navigationSourceDestSwitcher;
    /**
     * Normal-mode route endpoints: index 0 is the source and 1 the destination.
     * showNavigationRouteIfRequired sends nothing in normal mode while either slot is null.
     */
    LatLng[] navigationSourceDest = new LatLng[2];
    /**
     * lastSearchedCounter is increased for every search request and sent with it;
     * lastResultCounter is the highest counter whose reply has been shown. A reply whose counter
     * is not above lastResultCounter is dropped. For example, after requests 5 and 6, if 6 answers
     * first it sets lastResultCounter to 6, and the late reply to 5 is then ignored. The start
     * value of -1 lets the first reply through.
     */
    int lastSearchedCounter = 0, lastResultCounter = -1;
    /**
     * True when the box text was set by code while the box did not have focus, such as a place
     * title. Focusing the box then clears that text, and the clear button only moves focus instead
     * of erasing it.
     */
    boolean searchBoxAutoFilled = false;
    private MaterialMenuView mSearchNav;
    private EditText mSearchBox;
    private RecyclerView mSearchResultListView;
    private RecyclerView mNavigationSuggestionListView;
    private SearchResultAdapter mSearchResultAdapter;
    View mSearchHomeTabsView;
    private NearbySearchResultLayout mNearbySearchResultLayout;
    private SatelliteLayer mSatelliteLayer;
    private TabLayout tabLayout;
    private TransportLayer mTransportLayer;
    private TrafficLayer mTrafficLayer;
    private SegmentedRouteDetailsLayout mSegmentedRouteDetailsLayout;
    private Drawer mDrawer;
    ContentLoadingProgressBar searchProgressBar;
    private TextView mServiceNearbyBtn, mServiceTopRatedBtn;
    private LocationEngine locationEngine;
    private boolean locationFound;
    private View mServiceListHeader;
    private ServiceListAdapter mServiceResultAdapter;
    boolean satelliteLayerVisible = false;
    private LocationLayerPlugin locationPlugin;
    QuadazoNavigationView mNavigationView;
    private ImageView mMapLogoView;
    /**
     * Half of the display height in pixels (1920 gives 960). mLayoutMoveListener ignores any panel
     * position above this line, so the logo and the location button never rise past the middle of
     * the screen.
     */
    private float mMaxPositionForLogo;
    /**
     * Created in setupAnnotationLayers once the map exists: one source holds nearby result
     * markers, one the single selected marker, and one a filled region outline.
     */
    private GeoJsonSource mMarkerGroupSource, mMarkerSource, mFillSource;
    private SearchLayout mSearchLayout;
    PoiDetailsLayout mPOIDetailsView;
    /**
     * Default only; onCreate replaces it with the language from LocaleHelper. It picks the map
     * label field, the API language and the text choices made in code.
     */
    String currentLang = "bn";
    private BusRouteHelper.BusRouteResultAdapter mBusRouteAdapter;
    private BusRouteHelper mBusRouteHandler;
    private NavigationMapRoute mapRoute;
    private IntercityRouteHelper.BusResultAdapter mBusResultAdapter;
    private IntercityRouteHelper.TrainResultAdapter mTrainResultAdapter;

    /**
     * Intercity endpoints: index 0 is the from-station and 1 the to-station. Whole items are kept
     * because the intercity helpers need their id and source, not just coordinates.
     */
    SearchResultItem[] mInterCitySourceDest = new SearchResultItem[2];


    Handler mHandler;
    HashMap<String, String> toListID = new HashMap<>();
    List<String> toList = new ArrayList<>();
    /**
     * Emptied in mNavigationResultSelectedListener and rebuilt from each reply in
     * getFromBusSuggetions; fromListID maps station id to name.
     */
    List<String> fromList;
    HashMap<String, String> fromListID;
    /**
     * Hides the search loading indicator. Each search reply posts it 100 ms later, and starting a
     * new query removes any pending post, so a hide left over from an older reply cannot clear the
     * indicator of the request now running.
     */
    Runnable mSearchLoaderRunnable = new Runnable() {
        @Override
        public void run() {
            mSearchLayout.hideLoading();
        }
    };

    /**
     * Returns the map coordinate under the middle of the physical display, or null while the map
     * is not ready. The point
     * is (width/2, height/2); for example, 1080×1920 gives (540, 960). The halves use integer
     * division before the conversion to float.
     */
    private LatLng getMapCenter() {
        if (map == null) {
            return null;
        }
        float x = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        float y = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
        PointF middle = new PointF(x, y);
        LatLng latLng = map.getProjection().fromScreenLocation(middle);
        return latLng;
    }

    /**
     * Passed to the guidance options in launchNavigation; when true, guidance would follow a
     * simulated trip along the route instead of real fixes.
     */
    private boolean shouldSimulateRoute = false;
    /**
     * The service list request reads location, type id and order from this object after update,
     * not from the arguments directly; the sort buttons and the service location listener pass
     * null for some of those arguments.
     */
    private ServiceHelper.LastServiceSearch mLastServiceSearch = new ServiceHelper.LastServiceSearch();

    /**
     * While true, shortening the text below three characters does not push an empty result list.
     * The first non-null reply sets it false, and focusing a box holding code-filled text sets it
     * true again.
     */
    private boolean mSearchNoServerResultYet = true;
    /**
     * Set true when a nearby or bus stop search starts and false by goBack, so a reply that
     * arrives after the user has left the list is ignored by both nearby callbacks.
     */
    private boolean mShouldShowNearbySearchResults = true;
    /**
     * Stays null until the initializeMap callback runs; getMapCenter, onDestroy and the location
     * layer poll test for this.
     */
    QuadazoMap map;

    /**
     * Titles kept so goBack can put the right text back into the search box when it returns to the
     * nearby list or to place details.
     */
    String lastNearbyTitle, lastPoiTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Override locale*/
        currentLang = LocaleHelper.onAttach(getBaseContext(), "bn");
        AuthManager authManager = AuthManager.getInstance(this);

        Utils.askLocationPermission(this);

        // Without a signed-in user, login opens and this activity finishes before any view or map
        // is set up; the null checks in onDestroy keep that path from touching the missing map,
        // view or engine.
        if (!authManager.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        // The engine is made before the permission check so that later code always has an
        // instance; updates are requested only when permission is already held.
        locationEngine = new GoogleFusedLocationEngine(this);
        if (Utils.hasLocationPermission(this)) {
            locationEngine.requestLocationUpdates();
        } else {
            Utils.askLocationPermission(this);
        }

        authManager.refreshToken(this);

        myToken = AuthManager.getInstance(this).getUser().getAccessToken();

        mHandler = new Handler();

        // QuadazoMapAPI.getInstance is used by every search and details call below, so this setup
        // must come first, with the token and the language.
        QuadazoMapAPI.initialize(this, AuthManager.getInstance(this).getUser().getAccessToken()).setLang(currentLang);

        SplashRunnable splashRunnable = new SplashRunnable(this, findViewById(R.id.splash)).init();

        mapView = findViewById(R.id.mapView);
        // The map view must receive the same bundle that onSaveInstanceState later writes into, so
        // its own state survives recreation.
        mapView.onCreate(savedInstanceState);

        mMapLogoView = mapView.findViewById(R.id.logoView);
        mCurrentLocationBtn = findViewById(R.id.btn_location_fab);

        mMaxPositionForLogo = Resources.getSystem().getDisplayMetrics().heightPixels / 2;

        // Everything that needs the map object runs in this callback, once the map is ready; the
        // rest of onCreate keeps going without waiting for it.
        mapView.initializeMap(map -> {
            this.map = map;

            // English labels read the "{n}" field with the named font; other languages keep the
            // style's default label field.
            if (currentLang.equals("en")) {
                Utils.setMapTextLabelField(this.map, "{n}", "Klokantech Noto Sans Regular");
            }

            this.map.getUiSettings().setLogoMargins(40, 0, 0, 0);

            // place the logo relative to the search layout
            if (mSearchLayout != null) {
                mLayoutMoveListener.onMoveLayout(mSearchLayout.getY(), 0);
            }


            // A saved position restores target and bearing; the zoom is set to 14 in both
            // branches, so the saved zoom is not applied.
            Utils.LastMapPosition lastMapPosition = Utils.getLastMapPosition(this);

            if (lastMapPosition != null) {
                this.map.setLatLng(lastMapPosition.location);
                this.map.setBearing(lastMapPosition.bearing);
                this.map.setZoom(14);
            } else {
                this.map.setZoom(14);
            }

            // The route line and the annotation layers need the map, which is why they are created
            // here and not earlier in onCreate.
            initMapRoute();

            setupAnnotationLayers();

            // The splash is handed to a handler one second after the map is ready, and the status
            // bar turns translucent 200 ms after that.
            new Handler().postDelayed(splashRunnable, 1000);

            new Handler().postDelayed(() -> {
                makeTranslucentStatusBar();
            }, 1200);

            // The location button's selected state is set only when an animation to the device
            // location finishes; any later camera move clears it.
            this.map.addOnCameraMoveListener(() -> {
                if (mCurrentLocationBtn.isSelected()) {
                    mCurrentLocationBtn.setSelected(false);
                }
            });

            this.map.addOnMapLongClickListener(this);

            this.map.addOnCameraIdleListener(() -> {
                Log.e("LL", "zoom: " + this.map.getCameraPosition().zoom);
            });

            // Created here because it needs the map; layersClicked uses it when the satellite row
            // is tapped.
            mSatelliteLayer = new SatelliteLayer(this.map);
        });

        mMapMenuItems = findViewById(R.id.map_menu_items);

        try {
            if (Utils.hasLocationPermission(this)) {
                // The engine made above already requests updates; they stop before it is replaced.
                locationEngine.removeLocationUpdates();
                locationEngine = new GoogleFusedLocationEngine(this);
                locationEngine.requestLocationUpdates();
            } else {
                Utils.askLocationPermission(this);
            }

            Handler h = new Handler();

            // wait until the map is ready, and the permission held, before attaching the location
            // layer
            h.postDelayed(new Runnable() {
                // Re-posts itself every 100 ms, while the activity lives, until the map exists and
                // the permission is held, also when it is granted after the start.
                // locationPlugin and mTrafficLayer are created only then and stay null before that.
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    if (map == null || !Utils.hasLocationPermission(MapActivity.this)) {
                        h.postDelayed(this, 100);
                        return;
                    }

                    locationPlugin = new LocationLayerPlugin(mapView, map.getMap(), locationEngine);
                    locationPlugin.setLocationLayerEnabled(4);
                    // The traffic layer is built together with the location layer, and switched on
                    // at once when the saved preference says it was visible.
                    mTrafficLayer = new TrafficLayer(MapActivity.this, map, mapView);

                    if (AppConstants.isTrafficLayerVisible(MapActivity.this)) {
                        mTrafficLayer.toggle();
                    }
                }
            }, 100);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        // Registers the search panel listeners before the first state is pushed; the listeners
        // only read mStates when the user acts.
        setupSearchView();

        mDB = AppDatabase.getInstance(getApplicationContext());

        // HOME is the bottom of the stack. When goBack pops it, the stack is empty, current()
        // gives null, goBack returns false and onBackPressed lets the activity close.
        mStates.push(State.HOME);
        mTransportLayerRoadDetailsView = findViewById(R.id.transport_layer_road_details);
        mTransportLayerRoadDetailsView.setVisibility(View.GONE);
        setupDrawer();
        makeStatusBarWithColor(R.color.colorPrimary);
        Utils.createNotificationChannel(this);
        // Sends the device messaging token for the signed-in user, when Utils decides it is
        // needed.
        Utils.sendFirebaseTokenToServerIfNecessary(this, authManager.getUser());

        try {
            // A search id passed in the launching intent opens that place, with the last saved map
            // position sent along when it is known. Any failure falls back to centring on the
            // device location without a toast, once the map is ready.
            customSearchID = getIntent().getStringExtra("customSearchID");

            try {
                Utils.LastMapPosition lastMapPosition = Utils.getLastMapPosition(this);

                if (lastMapPosition != null) {
                    showCustomSearchPlace(customSearchID, lastMapPosition.location.getLatitude(), lastMapPosition.location.getLongitude());
                } else {
                    showCustomSearchPlace(customSearchID, null, null);
                }

            } catch (Exception ex) {
                mapView.initializeMap(quadazoMap -> gotoMyLocation(false));
            }

        } catch (Exception e) {
            mapView.initializeMap(quadazoMap -> gotoMyLocation(false));
            Log.e("MapPro", e.toString());
        }
    }

    /**
     * Checks in turn permission, then the location services alert (which returns true when it had
     * to show a prompt), and only then moves the camera, with a toast if no fix is known yet.
     */
    public void myLocationClicked(View view) {
        Analytics.getInstance(this).log("my_location", null, null);

        if (!Utils.hasLocationPermission(this)) {
            Utils.askLocationPermission(this);
            return;
        }
        if (Utils.showLocationDisabledAlert(this)) return;
        gotoMyLocation(true);
    }

    /**
     * Builds three source and layer pairs: group markers for nearby results, a single marker for
     * the selected place, and a red fill at 10% opacity for a region outline. Both symbol layers
     * use the same image, anchor and offset, so a single marker and a group marker are drawn the
     * same way. It also installs the map click handler.
     */
    private void setupAnnotationLayers() {
        @DrawableRes int iconImage = R.drawable.map_marker;

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), iconImage);
        map.addImage("marker-group-image", icon);
        mMarkerGroupSource = new GeoJsonSource("marker-group-source");
        SymbolLayer markerGroupLayer = new SymbolLayer("marker-group-layer", "marker-group-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-group-image"),
                        PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                        PropertyFactory.iconOffset(new Float[]{0f, 16.25f})
                );

        map.addSource(mMarkerGroupSource);
        map.addLayer(markerGroupLayer);

        mMarkerSource = new GeoJsonSource("marker-source");
        SymbolLayer singleMarkerLayer = new SymbolLayer("marker-layer", "marker-source")
                .withProperties(
                        PropertyFactory.iconImage("marker-group-image"),
                        PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                        PropertyFactory.iconOffset(new Float[]{0f, 16.25f})
                );

        map.addSource(mMarkerSource);
        map.addLayer(singleMarkerLayer);

        mFillSource = new GeoJsonSource("quadazo-fill-source");
        FillLayer fillLayer = new FillLayer("quadazo-fill-layer", "quadazo-fill-source").withProperties(
                        PropertyFactory.fillColor("#FF0000"),
                        PropertyFactory.fillOpacity(0.1F));
        map.addSource(mFillSource);
        map.addLayer(fillLayer);

        // Taps are ignored unless the state stack allows place details; a road under the tap wins
        // over a point feature.
        map.addOnMapClickListener((latLng -> {
            if (!mStates.canOpenPOIDetails()) {
                return;
            }

            Feature roadFeature = Utils.getRoadFeatureIfClicked(map, latLng);

            if (roadFeature != null) {
                // Shows the single road panel and hides the search panel and map menu without
                // pushing a state; exitSingleRoadMode undoes it.
                mTransportLayerRoadDetailsView.setVisibility(View.VISIBLE);
                mTransportLayer.showSingleRoad(roadFeature);
                ((TextView) mTransportLayerRoadDetailsView.findViewById(R.id.txt_single_road)).setText(roadFeature.getStringProperty("destinations"));
                mSearchLayout.hide();
                mMapMenuItems.setVisibility(View.GONE);

                Log.e("LL", "XD: " + roadFeature.toJson());
                return;
            }

            Feature pointFeature = Utils.searchPointFeatureByLatLng(map, latLng);

            if (pointFeature != null) {
                try {
                    // The marker is moved before the id and name are checked, so a feature without
                    // them still gets the marker but no details panel.
                    mMarkerSource.setGeoJson(pointFeature);

                    String id, name = null;

                    id = pointFeature.getProperty("_id") != null ? pointFeature.getProperty("_id").getAsString() : null;

                    // English reads the "n" property; other languages prefer "u" and fall back to
                    // "b", which is first passed through BijoyToUnicodeConverter.
                    if (currentLang.equals("en")) {
                        name = pointFeature.getProperty("n").getAsString();
                    } else {
                        if (pointFeature.hasProperty("u")) {
                            name = pointFeature.getProperty("u").getAsString();
                        } else if (pointFeature.hasProperty("b")) {
                            name = BijoyToUnicodeConverter.convert(pointFeature.getProperty("b").getAsString());
                        }
                    }

                    // This return leaves the whole click handler, so the "map_click" event below
                    // is not logged for such a feature.
                    if (id == null || name == null) {
                        return;
                    }

                    String level = null;
                    if (pointFeature.hasProperty("class")) {
                        level = pointFeature.getStringProperty("class");
                    }

                    SearchResultItem item = new SearchResultItem(name, latLng);
                    item.id = id;
                    // Features of these four classes get source "region"; showPOIDetailsView then
                    // asks for their geometry and may fill the area on the map.
                    if (level != null && (
                            level.equals("village")
                            || level.equals("suburb")
                            || level.equals("town")
                            || level.equals("city"))
                            ) {
                        item.source = "region";
                    }

                    showPOIDetailsView(item);

                    Analytics.getInstance(this).log("poi_found", null, "map_click");
                } catch (Exception e) {

                }
            }

            Analytics.getInstance(this).log("map_click", null, null);
        }));
    }

    /**
     * Places the logo and the location button for the search panel's minimized position.
     */
    private void moveLogoToInitialPosition() {
        mLayoutMoveListener.onMoveLayout(mSearchLayout.getMinimizedStateYPos(), 0);
    }

    /**
     * True when the visible list cannot scroll further down; when the result list is hidden, the
     * pager adapter answers for the tab pages.
     */
    public boolean isFullyScrolled() {
        if (mSearchResultListView.getVisibility() == View.VISIBLE) {
            return !mSearchResultListView.canScrollVertically(1);
        } else {
            return adapter.isFullyScrolled();
        }
    }

    /**
     * True when the visible list is at its top, so it cannot scroll further up; otherwise the
     * pager adapter answers.
     */
    public boolean isNotScrolled() {
        if (mSearchResultListView.getVisibility() == View.VISIBLE) {
            return !mSearchResultListView.canScrollVertically(-1);
        } else {
            return adapter.isNotScrolled();
        }
    }

    /**
     * Wires the tabbed pager, the result list with its two location picker rows, the service list,
     * the search panel and the box. Typed text runs through a watcher that sends searches, and the
     * IME search action starts a nearby search. It must run before any method that uses
     * mSearchLayout or mSearchBox.
     */
    private void setupSearchView() {
        ViewPager pager = findViewById(R.id.search_pager);
        adapter = new SearchPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        tabLayout = findViewById(R.id.search_tabs);
        tabLayout.setupWithViewPager(pager);
        Utils.setTabLayoutTitles(tabLayout, this);

        // The list starts with the current location and pick on map rows; updateSearchResult
        // refills it with these rows plus cached picks.
        mSearchResultAdapter = new SearchResultAdapter(this, getLocationPickerItems());
        mSearchResultListView = findViewById(R.id.search_result_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchResultListView.setLayoutManager(linearLayoutManager);
        mSearchResultListView.setAdapter(mSearchResultAdapter);

        mServiceResultAdapter = new ServiceListAdapter(this, new ArrayList<>(), (view, item) -> {
            Intent intent = new Intent(this, ServiceDetailsActivity.class);
            intent.putExtra("service", item);
            startActivity(intent);
        });

        mServiceListHeader = findViewById(R.id.service_list_header);
        mServiceListHeader.setVisibility(View.GONE);

        searchProgressBar = findViewById(R.id.result_loading_progress);

        mServiceNearbyBtn = findViewById(R.id.service_nearby);
        mServiceTopRatedBtn = findViewById(R.id.service_top_rated);

        // Both sort buttons pass only an order; location and type come from the last service
        // search kept in mLastServiceSearch.
        mServiceNearbyBtn.setOnClickListener(view -> {
            getAndShowServiceResults(null, null, "distance");
        });

        mServiceTopRatedBtn.setOnClickListener(view -> {
            getAndShowServiceResults(null, null, "rating");
        });

        // Pushing SEARCH_SERVICE_LOCATION makes search replies and the picker rows report to
        // mServiceLocationResultSelectedListener.
        findViewById(R.id.service_location).setOnClickListener(view -> {
            mStates.push(State.SEARCH_SERVICE_LOCATION);
            showInitialSearchResultView();
        });

        mSearchLayout = findViewById(R.id.map_search_root);
        mSearchLayout.setLayoutMoveListener(mLayoutMoveListener);
        // A duration of 0 places the panel at once, before the first frame.
        mSearchLayout.moveToInitialPosition(0);
        mSearchLayout.setActivity(this);
        mSearchLayout.setVisibility(View.VISIBLE);

        mSearchNav = mSearchLayout.findViewById(R.id.btn_search_nav);

        mSearchNav.setOnClickListener(v -> {
            // The burger opens the drawer and hides the keyboard 200 ms later; the arrow acts as
            // back and depends on the current state.
            if (mSearchNav.getIconState() == MaterialMenuDrawable.IconState.BURGER) {
                mDrawer.openDrawer();

                new Handler().postDelayed(() -> {
                    Utils.hideKeyboardFrom(this);
                }, 200);

                Analytics.getInstance(this).log("search_nav", "drawer_open", null);
            } else if (mSearchNav.getIconState() == MaterialMenuDrawable.IconState.ARROW) {
                Analytics.getInstance(this).log("search_nav", "back", null);
                // Leaving a source or destination search pops that state and shows the route panel
                // again instead of running goBack.
                if (mStates.isSearchingSourceOrDest()) {
                    mSearchLayout.hide();
                    mStates.pop();
                    showNavigationView();
                } else if (mStates.current() == State.HOME) {
                    Utils.hideKeyboardFrom(this);

                    if (mSearchResultListView.getVisibility() == View.VISIBLE) {
                        mSearchResultListView.setVisibility(View.GONE);
                        mSearchHomeTabsView.setVisibility(View.VISIBLE);
                        mSearchBox.setText("");
                    } else {
                        mSearchLayout.moveToHalfRevealedPosition(300);
                    }

                    mSearchNav.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                } else {
                    goBack();
                }
            }
        });

        mSearchBox = findViewById(R.id.search_box);

        mSearchBox.setOnClickListener(v -> {
            showFullViewSearch();
        });

        // Focus clears code-filled text and sets mSearchNoServerResultYet, so the clearing does
        // not push an empty list over the home tabs.
        mSearchBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showFullViewSearch();
                if (searchBoxAutoFilled) {
                    mSearchNoServerResultYet = true;
                    mSearchBox.setText("");
                }
            }
        });

        mSearchLayout.findViewById(R.id.btn_search_mic).setOnClickListener(view -> {
            displaySpeechRecognizer();

            Analytics.getInstance(this).log("mic", null, null);
        });

        mSearchLayout.findViewById(R.id.btn_search_navigation).setOnClickListener(view -> {
            // Coordinates are sent as strings. Without a last known location, the map's centre is
            // sent (AddressSearch needs lat and lng).
            try {
                Location lastLocation = locationEngine.getLastLocation();
                if (lastLocation != null) {
                    Intent intent = new Intent(this, AddressSearch.class);
                    intent.putExtra("lat", "" + lastLocation.getLatitude());
                    intent.putExtra("lng", "" + lastLocation.getLongitude());
                    intent.putExtra("bearing", "0");
                    intent.putExtra("zoom", "12");
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(this, AddressSearch.class);
                    intent.putExtra("lat", "" + map.getCameraPosition().target.getLatitude());
                    intent.putExtra("lng", "" + map.getCameraPosition().target.getLongitude());
                    intent.putExtra("bearing", "0");
                    intent.putExtra("zoom", "12");
                    startActivity(intent);

                }
            } catch (Exception ex) {
            }
        });

        mSearchHomeTabsView = findViewById(R.id.search_home_tabs);

        View searchClear = findViewById(R.id.search_cancel);

        mSearchBox.setHint(R.string.search_hint);
        mSearchBox.setTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali));
        mSearchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Receives the box text through DelayedTextWatcher's onTextChanged(CharSequence) and
        // decides whether to search, clear or do nothing; any exception inside is swallowed.
        mSearchBox.addTextChangedListener(new DelayedTextWatcher(1000) {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                try {
                    if (mCurrentDirectionMode == DirectionMode.INTERCITY_BUS) {
                        getFromBusSuggetions(mSearchBox.getText().toString());
                    }
                    // The clear button is shown only while the box holds text.
                    if (charSequence != null && charSequence.length() < 1) {
                        if (searchClear.getVisibility() == View.VISIBLE) {
                            searchClear.setVisibility(View.GONE);
                        }
                    } else if (searchClear.getVisibility() == View.GONE) {
                        searchClear.setVisibility(View.VISIBLE);
                    }

                    // Text set while the box has no focus, such as a place title, is marked as
                    // code-filled and never sent as a query.
                    if (getCurrentFocus() != mSearchBox) {
                        searchBoxAutoFilled = true;
                        return;
                    } else {
                        searchBoxAutoFilled = false;
                    }

                    if (!Utils.hasInternet(MapActivity.this)) {
                        Utils.showToast(MapActivity.this, R.string.internet_not_available);

                        return;
                    }

                    // Only three or more characters trigger a request; "ab" sends nothing, "abc"
                    // sends one with the next counter value.
                    if (charSequence != null && charSequence.length() >= 3) {

                        // While picking intercity endpoints, the destination search passes the
                        // chosen source item with its id and source, so the results depend on the
                        // source; a source search passes "0" for both.
                        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY && mStates.isSearchingSourceOrDest()) {
                            Log.e("LL", "intercity");
                            if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
                                IntercityRouteHelper.getBusStations(
                                        MapActivity.this,
                                        mStates.peek() == State.SEARCH_DEST ? mInterCitySourceDest[0] : null,
                                        charSequence.toString(),
                                        ++lastSearchedCounter,
                                        mStates.peek() == State.SEARCH_DEST ? mInterCitySourceDest[0].id : "0",
                                        mStates.peek() == State.SEARCH_DEST ? mInterCitySourceDest[0].source : "0",
                                        currentLang, onSearchAPIResultListener

                                );
                                Log.d("asd", " after the buses of from station is picked   :  " + mInterCitySourceDest[0]);
                            } else {
                                IntercityRouteHelper.getTrainStations(
                                        MapActivity.this,
                                        mStates.peek() == State.SEARCH_DEST ? mInterCitySourceDest[0] : null,
                                        charSequence.toString(),
                                        ++lastSearchedCounter,
                                        0,
                                        currentLang, onSearchAPIResultListener
                                );
                            }

                        } else {
                            // All other searches go to the general query, anchored on the device
                            // location or, without a fix, on the map centre.
                            QuadazoMapAPI.getInstance().getLocationsByQuery(charSequence.toString(), getAnchorLocationForSearch(), 0, false, ++lastSearchedCounter, onSearchAPIResultListener);
                        }

                        // The indicator is shown and any pending hide from an earlier reply is
                        // cancelled, so it stays up until this request answers.
                        mSearchLayout.showLoading();
                        mHandler.removeCallbacks(mSearchLoaderRunnable);
                    } else {
                        // Short text returns HOME to its tabs and strips the panel to its bare
                        // form in the nearby list or place details.
                        if (mStates.current() == State.HOME) {
                            mSearchResultListView.setVisibility(View.GONE);
                            mSearchHomeTabsView.setVisibility(View.VISIBLE);
                        } else if (mStates.current() == State.NEARBY_LIST || mStates.current() == State.POI_DETAILS) {
                            mSearchLayout.makeNude();
                        }

                        // Once the server has answered, a short query pushes an empty list with a
                        // fresh counter to clear stale rows. Collections.emptyList() returns the
                        // same instance as Collections.EMPTY_LIST, so the listener's identity
                        // checks do not reopen the list for it.
                        if (!mSearchNoServerResultYet)
                            onSearchAPIResultListener.onResult(Collections.emptyList(), ++lastSearchedCounter, 200);
                    }
                } catch (Exception e) {

                }
            }
        });
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() != 0) {
                        if (mCurrentDirectionMode.equalsIgnoreCase("123")) {
                            getFromBusSuggetions(mSearchBox.getText().toString());
                        } else {
                            Log.e("getRe", "getRe");
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pressing search on the keyboard starts a nearby text search, but only from HOME, the
        // nearby list or place details; the action is consumed in every state.
        mSearchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utils.hideKeyboardFrom(this);

                if (mStates.current() == State.HOME || mStates.current() == State.NEARBY_LIST || mStates.current() == State.POI_DETAILS) {
                    // Place details are popped first, so the new nearby list sits on the state
                    // beneath them and back does not return to the old place.
                    if (mStates.current() == State.POI_DETAILS) {
                        mPOIDetailsView.hide();
                        mStates.pop();
                    }

                    // Bumping lastResultCounter to a new counter marks every pending suggestion
                    // reply as stale. For example, with lastSearchedCounter at 4, this sets both
                    // to 5, the text search is sent with 6, and suggestion replies 4 and 5 are
                    // then dropped.
                    lastResultCounter = ++lastSearchedCounter;

                    getAndShowNearbySearchResults(mSearchBox.getText().toString(), false);

                    Analytics.getInstance(this).log("search", mSearchBox.getText().toString(), "free_text");
                }

                return true;
            }

            return false;
        });

        mNearbySearchResultLayout = findViewById(R.id.nearby_search_result_layout);
        // The nearby list starts hidden and is shown only when a nearby search returns results.
        mNearbySearchResultLayout.hide();

        // Code-filled text is left in place; requesting focus triggers the focus listener, which
        // clears it and resets the empty-result flag.
        searchClear.setOnClickListener(view -> {
            if (!searchBoxAutoFilled) {
                mSearchBox.setText("");
            }
            mSearchBox.requestFocus();
            Analytics.getInstance(MapActivity.this).log("click", "search_cross", null);
        });
    }

    /**
     * Both clear methods replace the source data with an empty collection; the layers stay on the
     * map.
     */
    private void clearMarkerGroupSource() {
        mMarkerGroupSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>()));
    }

    private void clearMarker() {
        mMarkerSource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>()));
    }

    /**
     * A 100 ms transformation, faster than the 800 ms used when the full search view opens.
     */
    private void setSearchArrow() {
        mSearchNav.setTransformationDuration(100);
        mSearchNav.animateIconState(MaterialMenuDrawable.IconState.ARROW);
    }

    /**
     * Restores the home look: hides the nearby list and details, resets the panel to half height,
     * shows the map menu and removes both marker sets. The icon only turns back into a burger when
     * the home tabs are showing.
     */
    private void showInitialHomeView() {
        mNearbySearchResultLayout.hide();

        if (mPOIDetailsView != null) {
            mPOIDetailsView.hide();
        }

        mSearchLayout.makeUnNude();
        mSearchLayout.show();

        mSearchLayout.moveToHalfRevealedPosition(400);

        mMapMenuItems.setVisibility(View.VISIBLE);
        mSearchBox.setText("");

        clearMarkerGroupSource();
        clearMarker();

        if (mSearchHomeTabsView.getVisibility() == View.VISIBLE) {
            mSearchNav.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        }
    }

    /**
     * Builds the two fixed rows shown above search results. The first fills in the last fix and
     * hands the item to the navigation or service location listener according to the state; the
     * second opens the map picker.
     */
    private List<SearchResultItem> getLocationPickerItems() {
        List<SearchResultItem> items = new ArrayList<>();
        items.add(new SearchResultItem(
                SearchResultItem.Type.SEARCH_ITEM,
                getString(R.string.yourloc),
                null,
                R.drawable.place_holder_padded,
                null,
                null,
                (view, item) -> {
                    Location lastLocation = locationEngine.getLastLocation();

                    // Without a fix, the location services alert is tried first, and the toast
                    // appears only if no alert was needed.
                    if (lastLocation != null) {
                        item.setLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

                        if (mStates.isSearchingSourceOrDest()) {
                            mNavigationResultSelectedListener.onClick(null, item);
                        } else if (mStates.peek() == State.SEARCH_SERVICE_LOCATION) {
                            mServiceLocationResultSelectedListener.onClick(null, item);
                        }

                        Utils.hideKeyboardFrom(this);
                    } else {
                        if (!Utils.showLocationDisabledAlert(this)) {
                            Utils.showToast(this, R.string.location_not_available);
                        }
                    }
                }));
        items.add(new SearchResultItem(
                SearchResultItem.Type.SEARCH_ITEM,
                getString(R.string.pick_on_map),
                null,
                R.drawable.place_holder_padded,
                null,
                null,
                (view, item) -> {
                    Utils.hideKeyboardFrom(this);
                    showLocationPicker();
                    mSearchLayout.setVisibility(View.GONE);
                    hideNavigationView();
                }
        ));

        // The pair is marked as the first and last row of its group for the adapter.
        items.get(0).isFirstItem = true;
        items.get(1).isLastItem = true;

        return items;
    }


    /**
     * Opens the details panel for a search result, a tapped map feature or a dropped pin. The view
     * is bound once, the state is pushed at most once, and the box shows the title. Details load
     * from the server, with a reverse address lookup for dropped pins. The button listeners are
     * set again on each call, so they always act on the latest item.
     */
    private void showPOIDetailsView(SearchResultItem item) {
        if (mPOIDetailsView == null) {
            Log.e("ShowPOIDe", "NotN");
            try {
                findViewById(R.id.map_poi_details_root).setVisibility(View.VISIBLE);
            } catch (Exception x) {

            }
            mPOIDetailsView = findViewById(R.id.map_poi_details_root);
            mPOIDetailsView.setLayoutMoveListener(mLayoutMoveListener);
            mPOIDetailsView.setActivity(this);
        }

        // Tapping another place while details are open replaces the details but keeps one stack
        // entry, so back still returns to the state before the first place.
        if (mStates.peek() != State.POI_DETAILS) {
            mStates.push(State.POI_DETAILS);
        }

        mSearchLayout.makeNude();
        mSearchLayout.show();
        mSearchLayout.showFullView(300);
        mSearchLayout.hideLoading();
        mSearchLayout.showCancel();
        mMapMenuItems.setVisibility(View.GONE);
        mNearbySearchResultLayout.hide();

        setSearchArrow();
        // Clearing focus before setting the title makes the text watcher treat it as code-filled,
        // so no search starts for it.
        mSearchBox.clearFocus();
        mSearchBox.setText(item.getTitle());
        lastPoiTitle = item.getTitle();

        LatLng anchor = null;

        // The anchor, used for the distance in the details, is null without location permission.
        if (Utils.hasLocationPermission(MapActivity.this)) {
            Location anchorLocation = locationEngine.getLastLocation();
            anchor = Utils.getLatLng(anchorLocation);
        }

        mPOIDetailsView.setInitialDetails(item, anchor);

        // The direction button pushes SEARCH_DEST after opening the route panel, so the navigation
        // listener stores the place as the destination and pops that state. For example, [HOME,
        // POI_DETAILS, NAVIGATION, SEARCH_DEST] ends as [HOME, POI_DETAILS, NAVIGATION] with the
        // route requested.
        mPOIDetailsView.findViewById(R.id.poi_details_btn_dir).setOnClickListener(view -> {
            if (Utils.hasLocationPermission(this)) {
                mPOIDetailsView.hide();
                navigationClicked(null);
                mStates.push(State.SEARCH_DEST);
                mNavigationResultSelectedListener.onClick(null, item);
            } else {
                Utils.askLocationPermission(this);
            }
        });

        mPOIDetailsView.findViewById(R.id.poi_details_edit).setOnClickListener(view -> {
            // Index 0 of the stored location array is read as latitude and index 1 as longitude;
            // if parsing fails, the point stays as constructed and is still passed on.
            LatLng ref_point = new LatLng();

            try {
                JSONObject loc = mPOIDetailsView.getLastDetails();
                JSONArray c = new JSONArray((loc.getString("location")));
                ref_point.setLatitude(Double.parseDouble("" + c.get(0)));
                ref_point.setLongitude(Double.parseDouble("" + c.get(1)));

                Log.e("HEYYY", ref_point.getLongitude() + "");
            } catch (Exception e) {
                Log.e("HEYYY", "" + e.toString());
            }

            // The positive button opens the feedback screen in "edit" mode; the negative one asks
            // again and only then opens it in "dismiss" mode, both with the same point and place
            // id.
            new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.primary)
                    .setButtonsColorRes(R.color.primary)
                    .setIcon(R.drawable.quadazo_logo)
                    .setTitle("\u09b8\u09cd\u09a5\u09be\u09a8 \u09b8\u09ae\u09cd\u09aa\u09be\u09a6\u09a8\u09be \u0995\u09b0\u09c1\u09a8")
                    .setMessage(item.getTitle())
                    .setPositiveButton("\u09a4\u09a5\u09cd\u09af \u09b8\u09ae\u09cd\u09aa\u09be\u09a6\u09a8\u09be \u0995\u09b0\u09c1\u09a8", (a) -> {
                        Utils.startFeedbackActivity(MapActivity.this, "edit", ref_point, item.id, map, mPOIDetailsView.getLastDetails());

                        Analytics.getInstance(this).log("edit", item.getTitle(), null);
                    })
                    .setNegativeButton("\u09b8\u09cd\u09a5\u09be\u09a8 \u09ac\u09be\u09a6 \u09a6\u09bf\u09a8", (v) -> {
                        new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                .setTopColorRes(R.color.primary)
                                .setButtonsColorRes(R.color.primary)
                                .setIcon(R.drawable.quadazo_logo)
                                .setTitle("স্থানটি বাদ দিন")
                                .setMessage("আপনি কি নিশ্চিত যে আপনি এই স্থানটি বাদ দিতে চান? আপনার প্রতিবেদন দেখার পরে স্থানটি মুছে ফেলা হতে পারে ...")
                                .setPositiveButton("হ্যাঁ", (vd) -> {
                                    Utils.startFeedbackActivity(MapActivity.this, "dismiss", ref_point, item.id, map, mPOIDetailsView.getLastDetails());

                                    Analytics.getInstance(this).log("dismiss", item.getTitle(), null);
                                })
                                .setNegativeButton("বাতিল", (a) -> {

                                })
                                .show();
                    })
                    .show();
        });

        // type 4: dropped pin
        if (item.getType() == SearchResultItem.Type.NEW_POI) {
            // Dropped pins have no website, phone or edit rows, so only the pin actions are shown
            // and the address is looked up from the coordinates.
            hide(R.id.web_holder, R.id.phone_holder, R.id.separator_1, R.id.separator_2, R.id.edit_holder);
            show(R.id.pinned_buttons);

            QuadazoMapAPI.getInstance().getReverseAddress(item.getLocation(), anchor, (object, statusCode) -> {
                mPOIDetailsView.setDetails(object);
            });
        } else {
            show(R.id.web_holder, R.id.phone_holder, R.id.separator_1, R.id.separator_2, R.id.edit_holder);
            hide(R.id.pinned_buttons);

            // Regions whose reply has admin_level 7 or more get their geometry drawn into the fill
            // source; level 8 is filled, level 6 is not, and a missing level reads as 0 and is not
            // filled.
            QuadazoMapAPI.getInstance().getPOIDetails(item.id, item.source, anchor, (object, statusCode) -> {
                if (item.source != null && item.source.equals("region") && object != null) {
                    int adminLevel = object.optInt("admin_level", 0);

                    if (adminLevel >= 7) {
                        String geoJson = object.optString("geometry");

                        if (geoJson != null) {
                            mFillSource.setGeoJson(geoJson);
                        }
                    }
                }

                mPOIDetailsView.setDetails(object);
            });
        }

        findViewById(R.id.pinned_new_poi).setOnClickListener(view -> {
            Utils.startFeedbackActivity(this, "new", item.getLocation(), null, map, null);

            Analytics.getInstance(this).log("new-poi", null, "poi_details");
        });

        findViewById(R.id.pinned_feedback_btn).setOnClickListener(view -> {
            Utils.startFeedbackActivity(this, "open_feedback", item.getLocation(), null, map, null);

            Analytics.getInstance(this).log("feedback", null, "poi_details");
        });

        Analytics.getInstance(this).log("poi_details", null, null);
    }

    /**
     * Sets the text of the TextView found by id.
     */
    private void setText(int resId, String text) {
        TextView textView = findViewById(resId);
        textView.setText(text);
    }

    /**
     * Sets each listed view to GONE; show below makes each one VISIBLE.
     */
    private void hide(int... resIds) {
        for (int resId : resIds) {
            findViewById(resId).setVisibility(View.GONE);
        }
    }

    private void show(int... resIds) {
        for (int resId : resIds) {
            findViewById(resId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * These strings also act as directions profiles: the current mode is sent as the profile of
     * each route request, and onResponse compares it against the profile of the routes that come
     * back.
     */
    private static class DirectionMode {
        final static String INTERCITY_BUS = "intercity_bus";
        final static String BUS = "bus";
        final static String DRIVING = "driving";
        final static String WALKING = "walking";
        final static String TRAIN = "train";
    }

    /**
     * Only shows a service unavailable dialog, with title and button text chosen by currentLang;
     * the drawer's intercity item calls it.
     */
    public void intercityNavigationClicked(View view) {
        new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.primary)
                .setButtonsColorRes(R.color.primary)
                .setIcon(R.drawable.ic_map_error)
                .setTitle(currentLang.equalsIgnoreCase("bn") ? "\u09b0\u09bf\u0995\u09cb\u09df\u09c7\u09b8\u09cd\u099f \u09aa\u09cd\u09b0\u09b8\u09c7\u09b8 \u0995\u09b0\u09be \u09b8\u09ae\u09cd\u09ad\u09ac \u09b9\u099a\u09cd\u099b\u09c7 \u09a8\u09be\u0964 " : "Service Currently Unavailable !")
                .setPositiveButton(currentLang.equalsIgnoreCase("bn") ? "\u0993\u0995\u09c7" : "Okay", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * Opens the route panel from the search panel's button and logs where it came from.
     */
    public void direction_btn(View view) {
        navigationClicked(null);
        Analytics.getInstance(this).log("navigation", null, "search_box");
    }

    public void navigationClicked(View view) {
        navigationClicked(view, false);
    }

    /**
     * Opens the route panel in normal or intercity mode. The mode is set first because
     * changeDrivingModeState reads it for colours. It pushes NAVIGATION on every call, resets the
     * endpoint labels, fills the source with the last fix, and shows only the mode buttons that
     * belong to the mode.
     */
    public void navigationClicked(View view, boolean intercity) {
        mCurrentNavigationViewMode = intercity ? NAVIGATION_VIEW_INTERCITY : NAVIGATION_VIEW_NORMAL;
        if (view != null) {
            Analytics.getInstance(this).log("navigation", null, "default");
        }
        if (Utils.hasLocationPermission(this)) {
            mStates.push(State.NAVIGATION);

            moveLogoToInitialPosition();
            showNavigationView();

            mNavigationSuggestionListView.setVisibility(View.VISIBLE);

            mMapMenuItems.setVisibility(View.GONE);

            makeStatusBarWithColor(intercity ? R.color.intercityPrimaryDark : R.color.colorPrimaryDark);

            Toolbar navToolbar = findViewById(R.id.map_direction_toolbar);
            setText(R.id.map_navigation_toolbar_title, getResources().getString(intercity ? R.string.intercity : R.string.route));

            navToolbar.setBackgroundColor(getResources().getColor(intercity ? R.color.intercityPrimary : R.color.colorPrimary));

            RelativeLayout srcDestHolder = findViewById(R.id.map_dir_src_dest_holder);
            srcDestHolder.setBackgroundColor(getResources().getColor(!intercity ? R.color.colorPrimary : R.color.intercityPrimary));

            setText(R.id.map_dir_src, getString(R.string.your_location));
            setText(R.id.map_dir_dest, getString(R.string.your_destination));

            if (navigationSourceDestSwitcher == null) {
                navigationSourceDestSwitcher = new NavigationSourceDestSwitcher(this,
                        findViewById(R.id.map_dir_source_holder),
                        findViewById(R.id.map_dir_dest_holder));
            }

            navigationSourceDestSwitcher.reset();

            try {
                // If reading the last fix throws, the source keeps whatever value it had before.
                navigationSourceDest[0] = Utils.getLatLng(locationEngine.getLastLocation());
            } catch (Exception e) {
            }

            // Only a tap from the user clears the destination; calls from code pass a null view so
            // they can set the destination themselves just after.
            if (view != null) {
                navigationSourceDest[1] = null;
            }

            final View navView = findViewById(R.id.map_navigation_root);
            Toolbar toolbar = navView.findViewById(R.id.map_direction_toolbar);
            // The toolbar back arrow runs goBack and brings back the location button that
            // launchNavigation hides.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    mCurrentLocationBtn.setVisibility(View.VISIBLE);

                }
            });

            Utils.setToolbarMargin(toolbar, this);

            if (intercity) {
                changeDrivingModeStates(false, R.id.driving_mode_intercity_bus, R.id.driving_mode_train);
                show(R.id.driving_mode_intercity_bus, R.id.driving_mode_train);
                hide(R.id.driving_mode_driving, R.id.driving_mode_walking, R.id.driving_mode_bus);

                // Modes not shown in the chosen panel are replaced: intercity falls back to TRAIN,
                // normal falls back to DRIVING. A BUS mode kept from before stays BUS when the
                // normal panel opens again.
                if (!mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS) && !mCurrentDirectionMode.equals(DirectionMode.TRAIN)) {
                    mCurrentDirectionMode = DirectionMode.TRAIN;
                }
            } else {
                show(R.id.driving_mode_driving, R.id.driving_mode_walking, R.id.driving_mode_bus);
                hide(R.id.driving_mode_intercity_bus, R.id.driving_mode_train);

                changeDrivingModeStates(false, R.id.driving_mode_driving, R.id.driving_mode_walking, R.id.driving_mode_bus);

                if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS) || mCurrentDirectionMode.equals(DirectionMode.TRAIN)) {
                    mCurrentDirectionMode = DirectionMode.DRIVING;
                }
            }

            // The summary stays hidden until a route reply fills it in.
            hide(R.id.nav_bottom_summary_details_shadow, R.id.nav_bottom_summary_details, R.id.nav_bottom_summary_status);

            // The current mode's button is drawn as selected, which also makes it unclickable.
            if (mCurrentDirectionMode.equals(DirectionMode.BUS)) {
                changeDrivingModeState(findViewById(R.id.driving_mode_bus), true);
            } else if (mCurrentDirectionMode.equals(DirectionMode.DRIVING)) {
                changeDrivingModeState(findViewById(R.id.driving_mode_driving), true);
            } else if (mCurrentDirectionMode.equals(DirectionMode.WALKING)) {
                changeDrivingModeState(findViewById(R.id.driving_mode_walking), true);
            } else if (mCurrentDirectionMode.equals(DirectionMode.TRAIN)) {
                changeDrivingModeState(findViewById(R.id.driving_mode_train), true);
            } else if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
                changeDrivingModeState(findViewById(R.id.driving_mode_intercity_bus), true);
            }

            // The refresh button, shown after a failed or offline attempt, reruns the route
            // request.
            findViewById(R.id.nav_bottom_refresh).setOnClickListener(v -> {
                showNavigationRouteIfRequired();
            });
        } else {
            Utils.askLocationPermission(this);
        }
    }

    /**
     * Resets the result list to the picker rows and cached picks, hides the cancel button and puts
     * the search adapter back in place of the service adapter.
     */
    private void showInitialSearchResultView() {
        mServiceListHeader.setVisibility(View.GONE);
        mSearchBox.setText("");
        mSearchLayout.hideCancel();
        updateSearchResult();
        mSearchResultListView.setAdapter(mSearchResultAdapter);
    }

    /**
     * SEARCH_SOURCE on top makes the navigation listener write the picked place into slot 0; the
     * destination version below uses SEARCH_DEST and slot 1.
     */
    public void navigationSourceClicked(View view) {
        mStates.push(State.SEARCH_SOURCE);

        showFullViewSearch();

        mSearchLayout.makeUnNude();

        showInitialSearchResultView();
    }

    public void navigationDestClicked(View view) {
        mStates.push(State.SEARCH_DEST);

        showFullViewSearch();
        mSearchLayout.makeUnNude();

        showInitialSearchResultView();
    }

    /**
     * Hands the label views to the switcher and the endpoint array to the Utils helper, then asks
     * for the route again.
     */
    public void navigationSwapSourceDestClicked(View view) {
        navigationSourceDestSwitcher.doSwap();
        Utils.navigationSourceDestSwap(navigationSourceDest);
        showNavigationRouteIfRequired();
    }

    /**
     * Reads the map point under the marker's bottom centre: x is left plus half the width, y is
     * the bottom. A marker with left 500, width 80 and bottom 900 gives screen point (540, 900).
     */
    public void locationPicked(View view) {
        View marker = findViewById(R.id.location_picker_marker);
        LatLng point = map.getProjection().fromScreenLocation(
                new PointF(marker.getLeft() + marker.getWidth() / 2,
                        marker.getBottom()));
        SearchResultItem item = new SearchResultItem(getString(R.string.picked_on_map), point);

        hideLocationPicker();

        // Pops LOCATION_PICKER, so the state beneath it decides whether the point becomes a route
        // endpoint or a service location.
        mStates.pop();

        if (mStates.isSearchingSourceOrDest()) {
            mNavigationResultSelectedListener.onClick(null, item);
            // hideLocationPicker made the status bar translucent; the route panel needs the dark
            // bar back.
            makeDarkStatusBar();
        } else if (mStates.peek() == State.SEARCH_SERVICE_LOCATION) {
            mServiceLocationResultSelectedListener.onClick(null, item);
        }
    }

    /**
     * Prefers the last device fix and falls back to the map centre, so the result is null only
     * when neither is available.
     */
    private LatLng getAnchorLocationForSearch() {
        LatLng anchorLocation = null;

        if (Utils.hasLocationPermission(this) && locationEngine != null) {
            Location lastLocation = locationEngine.getLastLocation();

            if (lastLocation != null) {
                anchorLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }

        if (anchorLocation == null) {
            anchorLocation = getMapCenter();
        }

        return anchorLocation;
    }

    /**
     * Sends the route request that fits the current mode once both endpoints are set. City bus
     * uses BusRouteHelper, train and intercity bus use IntercityRouteHelper, and driving and
     * walking go to the directions API, whose reply reaches onResponse. Each branch shows a
     * progress status first and swaps in results or a retry button when the reply arrives.
     */
    private void showNavigationRouteIfRequired() {
        Log.e("Calling", "ShowNaviga");
        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_NORMAL && (navigationSourceDest[0] == null || navigationSourceDest[1] == null)) {
            return;
        }
        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY && (mInterCitySourceDest[0] == null || mInterCitySourceDest[1] == null)) {
            return;
        }

        // Offline, the status row is left showing with the refresh button instead of a progress
        // bar.
        if (!Utils.hasInternet(this)) {
            Utils.showToast(this, R.string.internet_not_available);
            hide(R.id.nav_bottom_summary_details, R.id.nav_bottom_summary_details_shadow, R.id.nav_bottom_summary_progress);
            show(R.id.nav_bottom_summary_status, R.id.nav_bottom_refresh);
            return;
        }

        mNavigationSuggestionListView.setVisibility(View.GONE);

        hide(R.id.nav_bottom_summary_details, R.id.nav_bottom_summary_details_shadow, R.id.nav_bottom_refresh);
        show(R.id.nav_bottom_summary_status, R.id.nav_bottom_summary_progress);

        if (mCurrentDirectionMode.equals(DirectionMode.BUS)) {
            try {
                // The helper and its adapter are made once and reused; tapping a route draws it,
                // opens the segmented details and pushes BUS_ROUTE_DETAILS.
                if (mBusRouteHandler == null) {
                    mBusRouteHandler = new BusRouteHelper(this, map);
                    mBusRouteAdapter = new BusRouteHelper.BusRouteResultAdapter(this, new ArrayList<>(), route -> {
                        Log.e("LL", "ROUTE CLICKED: " + route.toString());
                        initSegmentedRouteDetailsLayout();

                        if (mapRoute != null) {
                            mapRoute.removeRoute();
                        }

                        mBusRouteHandler.showRoute(route, map);
                        mSegmentedRouteDetailsLayout.show();
                        hideNavigationView();
                        mSearchLayout.hide();
                        mSegmentedRouteDetailsLayout.showBusRoute(route);
                        mMapMenuItems.setVisibility(View.GONE);
                        mStates.push(State.BUS_ROUTE_DETAILS);
                    });
                }

                mBusRouteHandler.retrieveBusRoute(navigationSourceDest[0], navigationSourceDest[1], (list) -> {
                    // A reply is dropped if the mode is no longer bus or the user has left the
                    // route panel and its searches; the UI work is posted to the main thread.
                    if (!mCurrentDirectionMode.equals(DirectionMode.BUS) ||
                            (mStates.current() != State.NAVIGATION && !mStates.isSearchingSourceOrDest())) {
                        return;
                    }

                    runOnUiThread(() -> {
                        try {
                            if (list != null) {
                                mNavigationSuggestionListView.setVisibility(View.VISIBLE);
                                mNavigationSuggestionListView.setAdapter(mBusRouteAdapter);
                                mBusRouteAdapter.resetData(list);
                                findViewById(R.id.nav_bottom_summary_status).setVisibility(View.GONE);
                            } else {
                                mNavigationSuggestionListView.setVisibility(View.GONE);
                                Utils.showToast(this, R.string.please_try_again);
                                changeDrivingModeState(findViewById(R.id.driving_mode_bus), false);
                                hide(R.id.nav_bottom_summary_progress);
                                show(R.id.nav_bottom_refresh, R.id.nav_bottom_summary_status);
                            }
                        } catch (Exception e) {

                        }
                    });
                });

            } catch (Exception e) {

            }

            return;
        }

        // A train reply has three outcomes: a non-empty list fills the route list, an empty list
        // shows one "no train" row through the search adapter, and null shows a retry.
        if (mCurrentDirectionMode.equals(DirectionMode.TRAIN)) {
            IntercityRouteHelper.getTrainRoutes(
                    this,
                    mInterCitySourceDest[0],
                    mInterCitySourceDest[1],
                    currentLang, (list, code) -> {
                        if (list != null && list.size() > 0) {
                            // Tapping a train opens a fixed details layout with a loading view and
                            // pushes BUS_ROUTE_DETAILS; if the details fail, goBack pops that
                            // state again.
                            mTrainResultAdapter = new IntercityRouteHelper.TrainResultAdapter(this, list, (item) -> {
                                initSegmentedRouteDetailsLayout();

                                mSegmentedRouteDetailsLayout.showFixed();
                                mSegmentedRouteDetailsLayout.setToFixedLayout(true);

                                hideNavigationView();
                                mSearchLayout.hide();

                                mSegmentedRouteDetailsLayout.showLoadingView(R.layout.train_route_details_content_loading);

                                mMapMenuItems.setVisibility(View.GONE);

                                mStates.push(State.BUS_ROUTE_DETAILS);

                                IntercityRouteHelper.getTrainRouteDetails(MapActivity.this, mInterCitySourceDest[0], mInterCitySourceDest[1], currentLang, item, (route, status) -> {
                                    if (route != null) {
                                        mSegmentedRouteDetailsLayout.showTrainRoute(route);
                                        mSegmentedRouteDetailsLayout.showFullView(200);
                                    } else {
                                        Utils.showToast(MapActivity.this, R.string.route_not_found);
                                        goBack();
                                    }
                                });
                            });


                            mNavigationSuggestionListView.setVisibility(View.VISIBLE);
                            mNavigationSuggestionListView.setAdapter(mTrainResultAdapter);
                            hide(R.id.nav_bottom_summary_status);
                        } else if (list != null && list.size() == 0) {
                            SearchResultItem item = new SearchResultItem();
                            // type 7: no train found
                            item.setType(SearchResultItem.Type.NO_RESULTS_TRAIN);

                            mSearchResultAdapter.clear();
                            mSearchResultAdapter.add(item);
                            mNavigationSuggestionListView.setAdapter(mSearchResultAdapter);

                            mNavigationSuggestionListView.setVisibility(View.VISIBLE);
                            hide(R.id.nav_bottom_summary_status);
                        } else {
                            mNavigationSuggestionListView.setVisibility(View.GONE);
                            Utils.showToast(this, R.string.please_try_again);
                            changeDrivingModeState(findViewById(R.id.driving_mode_train), false);
                            hide(R.id.nav_bottom_summary_progress);
                            show(R.id.nav_bottom_refresh, R.id.nav_bottom_summary_status);
                        }
                    });
            return;
        }
        if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
            // Runs only when both labels differ from their placeholders, so both stations must
            // have been chosen since the labels were last reset by drivingModeClicked.
            if (!((TextView) findViewById(R.id.map_dir_dest)).getText().toString().equalsIgnoreCase(getString(R.string.your_destination))) {
                if (!((TextView) findViewById(R.id.map_dir_src)).getText().toString().equalsIgnoreCase(getString(R.string.your_location)))
                    try {
                        IntercityRouteHelper.getBusRoutes(
                                this,
                                mInterCitySourceDest[0],
                                mInterCitySourceDest[1],
                                currentLang, (list, code) -> {
                                    if (list != null && list.size() > 0) {
                                        mBusResultAdapter = new IntercityRouteHelper.BusResultAdapter(this, list, (item) -> {
                                            initSegmentedRouteDetailsLayout();

                                            mSegmentedRouteDetailsLayout.showFixed();
                                            mSegmentedRouteDetailsLayout.setToFixedLayout(true);

                                            hideNavigationView();
                                            mSearchLayout.hide();

                                            mSegmentedRouteDetailsLayout.showLoadingView(R.layout.train_route_details_content_loading);

                                            mMapMenuItems.setVisibility(View.GONE);

                                            mStates.push(State.BUS_ROUTE_DETAILS);


                                            IntercityRouteHelper.getBusRouteDetails(MapActivity.this, mInterCitySourceDest[0], mInterCitySourceDest[1], currentLang, item, (route, status) -> {
                                                if (route != null) {
                                                    Log.d("Asd", "showNavigationRouteIfRequired:     intercity bus route found !!! ");
                                                    mSegmentedRouteDetailsLayout.showIntercityBusRoute(route);
                                                    mSegmentedRouteDetailsLayout.showFullView(200);
                                                } else {
                                                    Utils.showToast(MapActivity.this, R.string.route_not_found);
                                                    goBack();
                                                }
                                            });
                                        });


                                        mNavigationSuggestionListView.setVisibility(View.VISIBLE);
                                        mNavigationSuggestionListView.setAdapter(mBusResultAdapter);
                                        hide(R.id.nav_bottom_summary_status);
                                    } else if (list != null && list.size() == 0) {
                                        SearchResultItem item = new SearchResultItem();
                                        // type 8: no bus found
                                        item.setType(SearchResultItem.Type.NO_RESULT_INTERCITY_BUS);

                                        mSearchResultAdapter.clear();
                                        mSearchResultAdapter.add(item);
                                        mNavigationSuggestionListView.setAdapter(mSearchResultAdapter);

                                        mNavigationSuggestionListView.setVisibility(View.VISIBLE);
                                        hide(R.id.nav_bottom_summary_status);
                                    } else {
                                        mNavigationSuggestionListView.setVisibility(View.GONE);
                                        Utils.showToast(this, R.string.please_try_again);
                                        changeDrivingModeState(findViewById(R.id.driving_mode_intercity_bus), false);
                                        hide(R.id.nav_bottom_summary_progress);
                                        show(R.id.nav_bottom_refresh, R.id.nav_bottom_summary_status);
                                    }

                                });
                        // After the intercity bus request, a directions request is sent from
                        // navigationSourceDest with the current mode as profile; exceptions thrown
                        // while building either request are caught and ignored.
                        Point point_to = Point.fromLngLat(navigationSourceDest[1].getLongitude(), navigationSourceDest[1].getLatitude());
                        Point point_from = Point.fromLngLat(navigationSourceDest[0].getLongitude(), navigationSourceDest[0].getLatitude());
                        NavigationRoute.builder()
                                .accessToken(Mapbox.getAccessToken())
                                .origin(point_from)
                                .destination(point_to)
                                .alternatives(Boolean.TRUE)
                                .profile(mCurrentDirectionMode)
                                .language(currentLang)
                                .build()
                                .getRoute(this);
                    } catch (Exception e) {

                    }

            }
        }

        // Bus and train returned above, so this path serves driving and walking: it asks for
        // alternatives in the current profile and language, and the reply arrives in onResponse.
        if (!mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
            Point point_to = Point.fromLngLat(navigationSourceDest[1].getLongitude(), navigationSourceDest[1].getLatitude());
            Point point_from = Point.fromLngLat(navigationSourceDest[0].getLongitude(), navigationSourceDest[0].getLatitude());
            NavigationRoute.builder()
                    .accessToken(Mapbox.getAccessToken())
                    .origin(point_from)
                    .destination(point_to)
                    .alternatives(Boolean.TRUE)
                    .profile(mCurrentDirectionMode)
                    .language(currentLang)
                    .build()
                    .getRoute(this);
        }
    }

    /**
     * Binds the segmented details view once; its toolbar back arrow runs goBack.
     */
    private void initSegmentedRouteDetailsLayout() {
        if (mSegmentedRouteDetailsLayout != null) {
            return;
        }

        findViewById(R.id.segmented_route_details_root).setVisibility(View.VISIBLE);

        mSegmentedRouteDetailsLayout = findViewById(R.id.segmented_route_details_touch_holder);

        Toolbar toolbar = findViewById(R.id.segmented_route_toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            goBack();
        });

        Utils.setToolbarMargin(toolbar, this);
    }

    /**
     * Opens the route panel, sets the source to the last fix (null without permission or fix) and
     * the destination to the stop, then selects walking, which sends the request. A null source
     * makes showNavigationRouteIfRequired return without a request.
     */
    public void walkRouteTo(LatLng to, String name) {
        navigationClicked(null);
        navigationSourceDest[0] = Utils.hasLocationPermission(this) && locationEngine != null && locationEngine.getLastLocation() != null ? Utils.getLatLng(locationEngine.getLastLocation()) : null;
        navigationSourceDest[1] = to;

        setText(R.id.map_dir_src, getString(R.string.your_location));
        setText(R.id.map_dir_dest, name);

        drivingModeClicked(findViewById(R.id.driving_mode_walking));
    }

    /**
     * Opens the route panel with the given start and no destination, labels the source, and
     * selects bus; no request is sent until a destination is picked.
     */
    public void startBusRouteFrom(LatLng from, String name) {
        navigationClicked(null);
        navigationSourceDest[0] = from;
        navigationSourceDest[1] = null;

        try {
            setText(R.id.map_dir_src, name == null ? getString(R.string.your_location) : name);
            setText(R.id.map_dir_dest, getString(R.string.your_destination));
        } catch (Exception e) {

        }

        try {
            drivingModeClicked(findViewById(R.id.driving_mode_bus));
        } catch (Exception e) {

        }
    }

    /**
     * Sets the mode from the tapped button, selects it, clears the sibling buttons, removes the
     * drawn route and asks for a route in the new mode. The intercity modes also reset both labels
     * to their placeholders.
     */
    public void drivingModeClicked(View view) {
        if (view.getId() == R.id.driving_mode_intercity_bus) {
            Analytics.getInstance(this).log("IntercityBus", null, "MapPage");
            setText(R.id.map_dir_src, getString(R.string.your_location));
            setText(R.id.map_dir_dest, getString(R.string.your_destination));
            mCurrentDirectionMode = DirectionMode.INTERCITY_BUS;
            changeDrivingModeState(findViewById(R.id.driving_mode_intercity_bus), false);

            Analytics.getInstance(this).log("direction", "intercity_bus", null);
        }
        changeDrivingModeState(view, true);

        if (mapRoute != null) {
            mapRoute.removeRoute();
        }

        switch (view.getId()) {
            case R.id.driving_mode_bus:
                mCurrentDirectionMode = DirectionMode.BUS;
                changeDrivingModeStates(false, R.id.driving_mode_driving, R.id.driving_mode_walking);
                Analytics.getInstance(this).log("direction", "bus", null);
                break;
            case R.id.driving_mode_driving:
                mCurrentDirectionMode = DirectionMode.DRIVING;
                changeDrivingModeStates(false, R.id.driving_mode_bus, R.id.driving_mode_walking);
                Analytics.getInstance(this).log("direction", "driving", null);
                break;
            case R.id.driving_mode_walking:
                mCurrentDirectionMode = DirectionMode.WALKING;
                changeDrivingModeStates(false, R.id.driving_mode_driving, R.id.driving_mode_bus);
                Analytics.getInstance(this).log("direction", "walking", null);
                break;
            case R.id.driving_mode_intercity_bus:

                try {
                    Log.e("IntercityBus", "IntercityBus");
                    Analytics.getInstance(this).log("IntercityBus", null, "MapPage");
                    setText(R.id.map_dir_src, getString(R.string.your_location));
                    setText(R.id.map_dir_dest, getString(R.string.your_destination));
                    mCurrentDirectionMode = DirectionMode.INTERCITY_BUS;
                    changeDrivingModeState(findViewById(R.id.driving_mode_train), false);

                    Analytics.getInstance(MapActivity.this).log("direction", "train", null);
                } catch (Exception e) {
                    Log.e("IntercityBus", e.toString());
                }
                break;
            case R.id.driving_mode_train:
                Analytics.getInstance(this).log("IntercityTrain", null, "MapPage");
                setText(R.id.map_dir_src, getString(R.string.your_location));
                setText(R.id.map_dir_dest, getString(R.string.your_destination));
                mCurrentDirectionMode = DirectionMode.TRAIN;
                changeDrivingModeState(findViewById(R.id.driving_mode_intercity_bus), false);

                Analytics.getInstance(this).log("direction", "intercity_bus", null);
                break;
        }

        try {
            showNavigationRouteIfRequired();
        } catch (Exception e) {
            Log.e("NavError", e.toString());
        }
    }

    /**
     * Applies changeDrivingModeState with the same flag to each listed id.
     */
    private void changeDrivingModeStates(boolean selected, int... resIds) {
        for (int resId : resIds) {
            changeDrivingModeState(findViewById(resId), selected);
        }
    }

    /**
     * Expects a ViewGroup with its icon at child 0 and its label at child 1. A selected button
     * gets the selected background with icon and text tinted in the panel colour; an unselected
     * one is white on the panel colour. Only unselected buttons stay clickable, so tapping the
     * active mode does nothing.
     */
    private void changeDrivingModeState(View view, boolean selected) {
        boolean intercity = mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY;

        if (selected) {
            view.setBackgroundResource(R.drawable.driving_mode_selected_bg);
        } else {
            view.setBackgroundColor(getResources().getColor(intercity ? R.color.intercityPrimary : R.color.colorPrimary));
        }

        int color = selected ?
                (intercity ? R.color.intercityPrimary : R.color.colorPrimary) :
                android.R.color.white;

        ViewGroup parent = (ViewGroup) view;

        ((TextView) parent.getChildAt(1)).setTextColor(getResources().getColor(color));

        ImageView imageView = (ImageView) parent.getChildAt(0);

        ImageViewCompat.setImageTintList(imageView, AppCompatResources.getColorStateList(this, color));
        ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_IN);

        view.setClickable(!selected);
    }

    /**
     * While picking a source or destination, the tabs are swapped for the list; the list is then
     * refilled, and cached picks arrive shortly after from getSearchResultItems.
     */
    private void updateSearchResult() {
        if (mStates.isSearchingSourceOrDest()) {
            findViewById(R.id.search_home_tabs).setVisibility(View.GONE);
            findViewById(R.id.search_result_list).setVisibility(View.VISIBLE);
        }

        mSearchResultAdapter.clear();
        List<SearchResultItem> items = getSearchResultItems();
        mSearchResultAdapter.addAll(items);
        mSearchResultAdapter.notifyDataSetChanged();
    }

    // cache key for recent picks: 1/2 normal source/destination, 3/4 train, 5/6 intercity bus
    private int getCachedSearchType() {
        // For example, in intercity mode with NAVIGATION on top, intercity bus and a source chosen
        // give 6; an intercity train destination search falls through to 4; every normal
        // non-source search gives 2.
        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_NORMAL) {
            if (mStates.current() == State.SEARCH_SOURCE) {
                return 1;
            }

            return 2;
        } else if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY) {
            if (mStates.current() == State.NAVIGATION) {
                if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
                    if (mInterCitySourceDest[0] != null) {
                        return 6;
                    } else {
                        return 5;
                    }
                } else {
                    if (mInterCitySourceDest[0] == null) {
                        return 3;
                    }
                }
            } else {
                if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
                    if (mStates.current() == State.SEARCH_SOURCE) {
                        return 5;
                    } else {
                        return 6;
                    }
                } else {
                    if (mStates.current() == State.SEARCH_SOURCE) {
                        return 3;
                    }
                }
            }

            return 4;
        }

        return 0;
    }

    /**
     * Returns the picker rows at once, except in intercity mode. For source or destination
     * searches it also reads up to ten cached picks of the current type on a background thread and
     * appends them on the main thread 10 ms later, wired to the navigation listener.
     */
    private List<SearchResultItem> getSearchResultItems() {
        List<SearchResultItem> items = new ArrayList<>();
        if (mCurrentNavigationViewMode != NAVIGATION_VIEW_INTERCITY && (mStates.isSearchingSourceOrDest() || mStates.peek() == State.SEARCH_SERVICE_LOCATION)) {
            items.addAll(getLocationPickerItems());
        }

        if (mStates.isSearchingSourceOrDest()) {
            AsyncTask.execute(() -> {
                int dirSearchType = getCachedSearchType();

                List<CachedSearchResultItem> cachedSearchItems = mDB.cachedSearchItemDao().findByType(dirSearchType, 10);

                List<SearchResultItem> newItems = SearchResultItem.fromCachedSearchResults(cachedSearchItems, mNavigationResultSelectedListener);

                runOnUiThread(() -> {
                    new Handler().postDelayed(() -> {
                        mSearchResultAdapter.addAll(newItems);
                        mSearchResultAdapter.notifyDataSetChanged();
                    }, 10);
                });

            });
        }

        return items;
    }

    /**
     * Shows the search panel at full height and turns the nav icon into an arrow over 800 ms.
     */
    private void showFullViewSearch() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchLayout.showFullView(100);
        mSearchNav.setTransformationDuration(800);
        mSearchNav.animateIconState(MaterialMenuDrawable.IconState.ARROW);
    }

    /**
     * Shows the route panel over the map and hides the search panel. A results adapter that
     * already holds routes for the current mode is shown again as it is; otherwise up to ten
     * cached picks are loaded in the background as suggestions, with a hint row added in intercity
     * mode when there are none.
     */
    private void showNavigationView() {
        findViewById(R.id.map_navigation_root).setVisibility(View.VISIBLE);

        mSearchLayout.hide();
        mSearchResultAdapter.clear();
        mSearchResultAdapter.notifyDataSetChanged();

        if (mPOIDetailsView != null) {
            mPOIDetailsView.hide();
        }

        // The suggestion list and its layout manager are set up only once.
        if (mNavigationSuggestionListView == null) {
            mNavigationSuggestionListView = findViewById(R.id.map_navigation_suggestion);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mNavigationSuggestionListView.setLayoutManager(linearLayoutManager);
        }

        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY) {
            try {
                if (mTrainResultAdapter != null && mTrainResultAdapter.getItemCount() > 0) {
                    mNavigationSuggestionListView.setAdapter(mTrainResultAdapter);
                    return;
                }
            } catch (Exception e) {

            }
        } else if (mCurrentDirectionMode.equals(DirectionMode.INTERCITY_BUS)) {
            try {
                if (mBusResultAdapter != null && mBusResultAdapter.getItemCount() > 0) {
                    mNavigationSuggestionListView.setAdapter(mBusResultAdapter);
                    return;
                }
            } catch (Exception e) {

            }
        } else if (mCurrentNavigationViewMode == NAVIGATION_VIEW_NORMAL && mCurrentDirectionMode.equals(DirectionMode.BUS)) {
            if (mBusRouteAdapter != null && mBusRouteAdapter.getItemCount() > 0) {
                mNavigationSuggestionListView.setAdapter(mBusRouteAdapter);
                return;
            }
        }

        AsyncTask.execute(() -> {
            try {
                int dirSearchType = getCachedSearchType();

                List<CachedSearchResultItem> cachedSearchItems = mDB.cachedSearchItemDao().findByType(dirSearchType, 10);

                List<SearchResultItem> newItems = SearchResultItem.fromCachedSearchResults(cachedSearchItems, mNavigationResultSelectedListener);

                if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY && newItems.size() < 1) {
                    SearchResultItem item = new SearchResultItem();
                    // type 6: prompt to pick source and destination
                    item.setType(SearchResultItem.Type.HINT_TRAIN);
                    newItems.add(item);
                }

                runOnUiThread(() -> {
                    mSearchResultAdapter.clear();
                    mSearchResultAdapter.addAll(newItems);
                    mNavigationSuggestionListView.setAdapter(mSearchResultAdapter);
                });
            } catch (Exception e) {

            }
        });
    }

    private void hideNavigationView() {
        findViewById(R.id.map_navigation_root).setVisibility(View.GONE);
    }

    /**
     * Pushes LOCATION_PICKER, shows the picker overlay and clears any drawn route so the map under
     * the marker is unobstructed.
     */
    private void showLocationPicker() {
        mStates.push(State.LOCATION_PICKER);

        findViewById(R.id.map_location_picker_root).setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.map_location_picker_toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            goBack();
        });

        Utils.setToolbarMargin(toolbar, this);

        makeDarkStatusBar();

        if (mapRoute != null) {
            mapRoute.clearRoutes();
            mapRoute.removeRoute();
        }
    }

    /**
     * Returns null unless permission is held and the engine exists and is connected.
     */
    public Location getLastLocation() {
        if (Utils.hasLocationPermission(this) && locationEngine != null && locationEngine.isConnected()) {
            return locationEngine.getLastLocation();
        }

        return null;
    }

    private void hideLocationPicker() {
        findViewById(R.id.map_location_picker_root).setVisibility(View.GONE);
        makeTranslucentStatusBar();
    }

    /**
     * Starts the engine if it is not connected and moves to the last fix. Without a fix it only
     * restarts updates and returns, with a toast when alert is true; the camera does not move
     * until a later call finds a fix. Any exception replaces the engine with a new one.
     */
    private void gotoMyLocation(boolean alert) {
        try {
            if (!locationEngine.isConnected()) {
                locationEngine.activate();
                locationEngine.requestLocationUpdates();
            }
            Location currentLocation = locationEngine.getLastLocation();

            if (currentLocation == null) {
                if (alert) {
                    Utils.showToast(this, R.string.location_not_available);
                }

                locationEngine.activate();
                locationEngine.requestLocationUpdates();

                return;
            }

            goToLocationAnimated(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), true);
        } catch (Exception ex) {
            locationEngine = new GoogleFusedLocationEngine(this);
            locationEngine.requestLocationUpdates();
            locationEngine.activate();
        }
    }

    /**
     * Animates over three seconds to zoom 16, bearing 0 and tilt 30. Only moves to the device
     * location mark the location button as selected on finish; a cancelled animation leaves it
     * unselected.
     */
    private void goToLocationAnimated(LatLng location, boolean current) {

        CameraPosition position = new CameraPosition.Builder()
                .target(location)
                .zoom(16)
                .bearing(0)
                .tilt(30)
                .build();


        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                try {
                    if (current) {
                        mCurrentLocationBtn.setSelected(true);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Kept so that the call permission result can dial the same number again.
     */
    private String pendingCallNumber = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CURRENT_LOCATION_PERMISSION_REQUEST:
                try {
                    // Only a granted location result restarts the engine; the call case below
                    // dials the stored number again without reading grantResults.
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            locationEngine.deactivate();
                            locationEngine.activate();
                        }
                    }
                } catch (Exception e) {

                }

                break;
            case CALL_PERMISSION_REQUEST:
                callNumber(pendingCallNumber);
                break;
            default:
                break;
        }
    }


    /**
     * Decodes each route's geometry as a six-digit-precision polyline, collects every point of
     * every route and fits the camera around them. A single point or none is skipped; bounds the
     * builder rejects show a route not found toast.
     */
    public void boundCameraToRoute(List<DirectionsRoute> routes) {
        List<LatLng> boundingBox = new ArrayList<>();

        for (DirectionsRoute route : routes) {
            LineString lineString = LineString.fromPolyline(route.geometry(), 6);
            List<Point> coordinates = lineString.coordinates();
            for (Point point : coordinates) {
                boundingBox.add(new LatLng(point.latitude(), point.longitude()));
            }
        }

        if (boundingBox.size() > 1) {
            try {
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .includes(boundingBox)
                        .build();

                // Padding is left 50, top 500, right 50, bottom 335 pixels, leaving room for the
                // route panel above and the summary below.
                animateCameraBbox(bounds, CAMERA_ANIMATION_DURATION, new int[]{50, 500, 50, 335});
            } catch (InvalidLatLngBoundsException exception) {
                Utils.showToast(this, R.string.route_not_found);
            }
        }
    }

    /**
     * The padding array is read in the order left, top, right, bottom.
     */
    private void animateCameraBbox(LatLngBounds bounds, int animationTime, int[] padding) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding[0], padding[1], padding[2], padding[3]);
        map.animateCamera(cameraUpdate, animationTime);
    }

    /**
     * Starts turn-by-turn guidance on the primary drawn route, with the notification turned off.
     * The guidance view is bound once with goBack as its exit action; the route panel is hidden
     * and DRIVE is pushed. Without a primary route it returns before any of that, but after the
     * location button has been hidden.
     */
    public void launchNavigation(View view) {
        mCurrentLocationBtn.setVisibility(View.GONE);

        NavigationViewOptions.Builder options = NavigationViewOptions.builder()
                .shouldSimulateRoute(shouldSimulateRoute);
        MapboxNavigationOptions navigationOptions = MapboxNavigationOptions.builder().enableNotification(false).build();
        options = options.navigationOptions(navigationOptions);
        DirectionsRoute route = mapRoute.getPrimaryRoute();
        if (route == null) {
            return;
        }

        Analytics.getInstance(this).log("live-navigation", null, null);

        options.directionsRoute(route);
        options.directionsProfile("mapbox");

        if (mNavigationView == null) {
            mNavigationView = findViewById(R.id.navigation_layout);
            mNavigationView.onCreate(map, mapView, locationPlugin, mapRoute, this::goBack);
            mNavigationView.setPadding(0, (int) Utils.getStatusBarHeight(this), 0, 0);
        }

        hideNavigationView();
        mStates.push(State.DRIVE);

        mNavigationView.setLang(currentLang);
        mNavigationView.startNavigation(options.build());
        mNavigationView.setVisibility(View.VISIBLE);
    }

    /**
     * Routes are drawn below the map layer with id "poi-level-3", and route selection changes come
     * back to onNewPrimaryRouteSelected.
     */
    private void initMapRoute() {

        mapRoute = new NavigationMapRoute(mapView, map.getMap(), "poi-level-3");
        mapRoute.setOnRouteSelectionChangeListener(this);
    }

    /**
     * Fills time (seconds rounded to a whole number), distance and a text summary in the current
     * language; a null route changes nothing.
     */
    private void setNavigationSummary(DirectionsRoute route) {
        if (route == null) {
            return;
        }

        TextView timeText = findViewById(R.id.map_nav_time_req);
        timeText.setText(Utils.getSecondsToStringShort(Math.round(route.duration()), currentLang));

        TextView distanceText = findViewById(R.id.map_nav_distance);
        distanceText.setText(Utils.getDistanceToString(route.distance(), currentLang));

        TextView roadText = findViewById(R.id.map_nav_desc_text);
        roadText.setText(Utils.getNavigationSummaryText(route, currentLang));

        showNavigationSummary();
    }

    private void showNavigationSummary() {
        show(R.id.nav_bottom_summary_details, R.id.nav_bottom_navigation_mode_holder, R.id.nav_bottom_summary_details_shadow);
        hide(R.id.nav_bottom_summary_status);
    }

    /**
     * Used only while a non-bus mode is active and the route panel or its search is on top. A
     * route whose profile differs from the current mode drops the whole reply, which discards a
     * late answer for a mode the user has left. The first valid route fills the summary; all valid
     * ones are drawn and framed. For example, a "driving" reply arriving after a switch to walking
     * is ignored.
     */
    @Override
    public void onResponse(@NonNull Call<DirectionsResponse> call, @NonNull retrofit2.Response<DirectionsResponse> response) {
        if (!mCurrentDirectionMode.equals(DirectionMode.BUS) &&
                (mStates.current() == State.NAVIGATION || mStates.isSearchingSourceOrDest())) {

            if (!Utils.isValidRouteResponse(response)) {
                findViewById(R.id.nav_bottom_summary_progress).setVisibility(View.GONE);
                Utils.showToast(this, R.string.route_not_found);
                return;
            }

            boolean first = true;

            List<DirectionsRoute> routes = new ArrayList<>();

            for (DirectionsRoute route : response.body().routes()) {
                if (route.routeOptions() != null && !route.routeOptions().profile().equals(mCurrentDirectionMode)) {
                    return;
                }

                if (Utils.isRouteValid(route)) {
                    routes.add(route);
                    if (first) {
                        first = false;

                        setNavigationSummary(route);
                    }
                }
            }

            // With no valid route, the status row is hidden, a toast is shown and the location
            // button comes back.
            if (routes.size() > 0) {
                mapRoute.addRoutes(routes);
                boundCameraToRoute(routes);
            } else {
                findViewById(R.id.nav_bottom_summary_status).setVisibility(View.GONE);
                Utils.showToast(this, R.string.route_not_found);

                mCurrentLocationBtn.setVisibility(View.VISIBLE);
            }

            mapRoute.showAlternativeRoutes(true);
        }
    }

    /**
     * Only logs the failure; the progress status stays as it was.
     */
    @Override
    public void onFailure(@NonNull Call<DirectionsResponse> call, @NonNull Throwable throwable) {
        Timber.e(throwable.getMessage());
    }

    /**
     * Called when the user taps another drawn route; bus mode draws its own routes, so the summary
     * is left alone there.
     */
    @Override
    public void onNewPrimaryRouteSelected(DirectionsRoute directionsRoute) {
        if (mCurrentDirectionMode.equals(DirectionMode.BUS)) {
            return;
        }

        setNavigationSummary(directionsRoute);
    }

    /**
     * Pops one state, undoes what the popped state showed, then redraws the panel for the new top.
     * Returns true when it handled back and false when the stack is empty. It always stops pending
     * nearby replies first. On HOME, a closable panel is only collapsed, and nothing is popped.
     */
    private boolean goBack() {
        mShouldShowNearbySearchResults = false;
        State previousState;

        mSearchBox.clearFocus();
        Utils.hideKeyboardFrom(this);

        if (mStates.current() == State.HOME) {
            if (mSearchLayout.isClosable()) {
                mSearchLayout.moveToInitialPosition(300);
                return true;
            }
        }

        try {
            previousState = mStates.pop();
        } catch (NoSuchElementException ex) {
            return false;
        }

        switch (previousState) {
            case NAVIGATION:
                hideNavigationView();

                if (mapRoute != null) {
                    mapRoute.removeRoute();
                    mapRoute.clearRoutes();
                }

                makeTranslucentStatusBar();

                break;
            // The picker sits on the search state that opened it, so that state is popped too. For
            // example, [HOME, NAVIGATION, SEARCH_DEST, LOCATION_PICKER] becomes [HOME, NAVIGATION]
            // and the route panel shows again.
            case LOCATION_PICKER:
                hideLocationPicker();
                mStates.pop();
                break;
            case NEARBY_LIST:
                clearMarkerGroupSource();
                break;
            // Guidance had hidden the route panel; after exitNavigation, NAVIGATION is on top and
            // the switch below shows the panel again.
            case DRIVE:
                mNavigationView.exitNavigation();
                break;
            case BUS_ROUTE_DETAILS:
                if (mSegmentedRouteDetailsLayout != null) {
                    mSegmentedRouteDetailsLayout.hide();
                    mSegmentedRouteDetailsLayout.setToFixedLayout(false);
                }

                if (mBusRouteHandler != null) {
                    mBusRouteHandler.hideRoute();
                }
                break;
            // Removes any region fill and resets the box font.
            case POI_DETAILS:
                mFillSource.setGeoJson(FeatureCollection.fromFeatures(Collections.emptyList()));
                mSearchBox.setTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali));
                break;
            case SERVICE_LIST:
                mServiceListHeader.setVisibility(View.GONE);
                searchProgressBar.setVisibility(View.GONE);
                mSearchResultListView.setAdapter(mSearchResultAdapter);
                break;
        }

        State currentState = mStates.current();

        Log.e("LL", "CURRENT: " + currentState);

        // A null top means HOME itself was just popped; returning false lets the activity close.
        if (currentState == null) {
            return false;
        }

        switch (currentState) {
            case HOME:
                showInitialHomeView();
                break;
            case NEARBY_LIST:
                if (mPOIDetailsView != null) {
                    mPOIDetailsView.hide();
                }

                mNearbySearchResultLayout.show();

                mSearchLayout.show();
                setSearchArrow();

                mSearchBox.setText(lastNearbyTitle);
                break;
            case POI_DETAILS:
                setSearchArrow();
                mSearchLayout.showFullView(0);
                mSearchLayout.makeNude();
                mSearchLayout.showCancel();
                mSearchLayout.show();

                mPOIDetailsView.show();
                mSearchBox.setText(lastPoiTitle);
                break;
            case NAVIGATION:
                showNavigationView();
                mSearchLayout.hide();
                break;
            case SERVICE_LIST:
                showServiceListView();
                mSearchResultListView.setAdapter(mServiceResultAdapter);
                mSearchResultListView.setVisibility(View.VISIBLE);
                break;
        }

        return true;
    }

    /**
     * An open drawer closes first; otherwise goBack handles it, and only a false result lets the
     * default back close the activity.
     */
    @Override
    public void onBackPressed() {
        mCurrentLocationBtn.setVisibility(View.VISIBLE);

        Analytics.getInstance(this).log("hardware_back", null, null);

        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
            return;
        }

        if (goBack()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Shows the category title in the unfocused box and keeps it for goBack before starting the
     * search.
     */
    private void getAndShowNearbySearchResults(String type, String name) {
        mSearchBox.clearFocus();
        mSearchBox.setText(name);
        lastNearbyTitle = name;
        getAndShowNearbySearchResults(type, true);

        Analytics.getInstance(this).log("nearby", type, null);
    }

    /**
     * Returns false after whichever step fails first: the no-internet toast, the permission
     * request, or the location services alert.
     */
    private boolean hasInternetAndLocation() {
        if (!Utils.hasInternet(MapActivity.this)) {
            Utils.showToast(MapActivity.this, R.string.internet_not_available);
            return false;
        }

        if (!Utils.hasLocationPermission(MapActivity.this)) {
            Utils.askLocationPermission(MapActivity.this);
            return false;
        }

        if (Utils.showLocationDisabledAlert(this)) {
            return false;
        }

        return true;
    }

    /**
     * Starts a nearby search and opens the nearby list. "bus_stops" asks for nearby stations,
     * other categories ask for places of that type within 2.0 around the anchor, and free text
     * (nearBy false) runs a query. It pushes NEARBY_LIST without checking the top of the stack.
     */
    private void getAndShowNearbySearchResults(String type, boolean nearBy) {
        if (!hasInternetAndLocation()) {
            return;
        }

        mShouldShowNearbySearchResults = true;

        mServiceListHeader.setVisibility(View.GONE);
        // A category search stores false here and a free text search stores true, so with free
        // text, focusing the box again clears it.
        searchBoxAutoFilled = !nearBy;

        mSearchLayout.makeNude();
        mSearchLayout.showFullView(300);
        mSearchLayout.showLoading();
        mMapMenuItems.setVisibility(View.GONE);

        mSearchBox.clearFocus();
        mStates.push(State.NEARBY_LIST);

        moveLogoToInitialPosition();
        setSearchArrow();

        if (nearBy && type.equals("bus_stops")) {
            QuadazoMapAPI.getInstance().getNearbyStations(getAnchorLocationForSearch(), mNearbyBusStationResultsCallback);
        } else if (nearBy) {
            try {
                QuadazoMapAPI.getInstance().getNearbyPOIByType(getAnchorLocationForSearch(), 2.0f, type, ++lastSearchedCounter, mOnNearbySearchResults);
            } catch (Exception e) {
                Log.e("asd", e.toString());
            }
        } else {
            QuadazoMapAPI.getInstance().getLocationsByQuery(type, getAnchorLocationForSearch(), 0, false, ++lastSearchedCounter, mOnNearbySearchResults);
            lastNearbyTitle = type;
        }
    }

    /**
     * Shows the full search panel with the service header and hides the tabs and result list until
     * results arrive.
     */
    private void showServiceListView() {
        if (mSearchLayout.isNude()) {
            mSearchLayout.makeUnNude();
        }

        mSearchLayout.show();

        mSearchHomeTabsView.setVisibility(View.GONE);
        mServiceListHeader.setVisibility(View.VISIBLE);
        mSearchResultListView.setVisibility(View.GONE);

        mSearchLayout.showFullView(300);
        mMapMenuItems.setVisibility(View.GONE);

        setSearchArrow();
    }

    /**
     * Stores the request in mLastServiceSearch, shows its type name in the box and marks it
     * code-filled. The active sort button is drawn in the primary colour and made unclickable:
     * with "rating", top rated is highlighted and nearby stays clickable. SERVICE_LIST is pushed
     * at most once, so re-sorting does not grow the stack.
     */
    private void getAndShowServiceResults(CachedServiceItem serviceItem, LatLng latLng, String sort) {
        mLastServiceSearch.update(latLng, serviceItem, sort);
        mSearchBox.setText(currentLang.equals("bn") ? mLastServiceSearch.type.name_bn : mLastServiceSearch.type.name_en);
        searchBoxAutoFilled = true;

        showServiceListView();

        searchProgressBar.setVisibility(View.VISIBLE);

        mSearchBox.clearFocus();

        boolean sortByDistance = mLastServiceSearch.order.equals("distance");

        mServiceNearbyBtn.setTextColor(getResources().getColor(sortByDistance ? R.color.colorPrimary : R.color.textColorDefault));
        mServiceNearbyBtn.setClickable(!sortByDistance);
        mServiceTopRatedBtn.setTextColor(getResources().getColor(sortByDistance ? R.color.textColorDefault : R.color.colorPrimary));
        mServiceTopRatedBtn.setClickable(sortByDistance);

        if (mStates.peek() != State.SERVICE_LIST) {
            mStates.push(State.SERVICE_LIST);
        }

        ServiceHelper.getServicesList(
                this,
                currentLang,
                mLastServiceSearch.latLng,
                mLastServiceSearch.type.id,
                mLastServiceSearch.order,
                list -> {
                    // A null list returns at once, leaving the progress bar visible.
                    if (list == null) {
                        Log.e("LL", "NULL");
                        return;
                    }

                    // A non-empty list marks its first and last rows; an empty one gets a single
                    // "no results" row instead.
                    if (list.size() > 0) {
                        list.get(0).isFirstItem = true;
                        list.get(list.size() - 1).isLastItem = true;
                    } else {
                        // type 5: empty results item
                        list.add(new ServiceItem(SearchResultItem.Type.NO_RESULTS));
                    }

                    searchProgressBar.setVisibility(View.GONE);

                    mSearchLayout.hideLoading();
                    mSearchLayout.showCancel();
                    mSearchResultListView.setVisibility(View.VISIBLE);

                    mServiceResultAdapter.refreshItems(list);

                    mSearchResultListView.setAdapter(mServiceResultAdapter);
                });
    }

    /**
     * Moves the logo 100 px and the location button 265 px above the panel's top edge. With a 1920
     * px display the limit is 960, so a panel at 1400 puts the logo at 1300 and the button at
     * 1135, while a panel at 500 is ignored.
     */
    LayoutMoveListener mLayoutMoveListener = (float y, int duration) -> {
        if (y < mMaxPositionForLogo) {
            return;
        }

        mMapLogoView.animate().y(y - 100).setDuration(duration).start();
        mCurrentLocationBtn.animate().y(y - 265).setDuration(duration).start();
    };

    @Override
    public void onSearchPagerFragmentEvent(String event, Object value, Object callback, Object extra) {
        switch (event) {
            case "nearby":
                SearchHomeFragment.NearbyItem nearbyItem = (SearchHomeFragment.NearbyItem) value;
                getAndShowNearbySearchResults(nearbyItem.type, nearbyItem.title);
                break;
            case "service_type":
            case "supply_type":
                if (!hasInternetAndLocation()) {
                    return;
                }
                LatLng latLng = Utils.getLatLng(locationEngine.getLastLocation());

                if (latLng == null) {
                    Utils.showToast(this, R.string.location_not_available);
                    return;
                }

                getAndShowServiceResults((CachedServiceItem) value, latLng, "distance");
                break;
            case "recent":
                mSearchResultItemSelectedListener.onClick(null, (SearchResultItem) value);
                break;

        }
    }

    /**
     * Panels that can be on the state stack; the top decides which views goBack restores and where
     * a picked search result is sent.
     */
    public enum State {
        HOME, SEARCH, NAVIGATION, SEARCH_SOURCE, NEARBY_LIST, POI_DETAILS, SEARCH_DEST, LOCATION_PICKER, DRIVE, BUS_ROUTE_DETAILS, SERVICE_LIST, SEARCH_SERVICE_LOCATION;
    }

    /**
     * The panel stack. goBack treats a NoSuchElementException from pop as an empty stack, and a
     * null from current() the same way.
     */
    private StateManager<State> mStates = new StateManager<>();

    private AppDatabase mDB;

    /**
     * Driving is the starting mode; navigationClicked replaces it whenever the panel being opened
     * does not offer it.
     */
    private String mCurrentDirectionMode = DirectionMode.DRIVING;
    private int mCurrentNavigationViewMode = NAVIGATION_VIEW_NORMAL;

    /**
     * Stores a picked place as a route endpoint. During a source or destination search, the state
     * on top picks the slot; from the route panel's suggestion list, the source is filled if
     * empty, otherwise the destination. Intercity mode stores the whole item. It then pops the
     * search state, shows the route panel and asks for a route.
     */
    private SearchResultItem.OnSearchResultItemSelected mNavigationResultSelectedListener = (view, item) -> {
        LatLng point = item.getLocation();
        String name = item.getTitle() != null ? item.getTitle() : "";

        fromList = new ArrayList<>();
        fromListID = new HashMap<>();

        mSearchBox.clearFocus();

        // Read before the pop, so a source pick is cached under key 1; after the pop, NAVIGATION
        // would be on top and give 2.
        int dirSearchType = getCachedSearchType();

        Log.e("MapboxLoad", "Start");
        if (mCurrentNavigationViewMode == NAVIGATION_VIEW_NORMAL) {
            if (mStates.isSearchingSourceOrDest()) {
                navigationSourceDest[mStates.current() == State.SEARCH_SOURCE ? 0 : 1] = point;
                setText(mStates.current() == State.SEARCH_SOURCE ? R.id.map_dir_src : R.id.map_dir_dest, name);
            } else if (mStates.current() == State.NAVIGATION) {
                setText(navigationSourceDest[0] == null ? R.id.map_dir_src : R.id.map_dir_dest, name);
                navigationSourceDest[navigationSourceDest[0] == null ? 0 : 1] = point;
            }
        } else if (mCurrentNavigationViewMode == NAVIGATION_VIEW_INTERCITY) {
            if (mStates.isSearchingSourceOrDest()) {
                mInterCitySourceDest[mStates.current() == State.SEARCH_SOURCE ? 0 : 1] = item;
                setText(mStates.current() == State.SEARCH_SOURCE ? R.id.map_dir_src : R.id.map_dir_dest, name);
            } else if (mStates.current() == State.NAVIGATION) {
                setText(mInterCitySourceDest[0] == null ? R.id.map_dir_src : R.id.map_dir_dest, name);
                mInterCitySourceDest[mInterCitySourceDest[0] == null ? 0 : 1] = item;
            }
        }

        mSearchBox.setText("");

        if (mStates.isSearchingSourceOrDest()) {
            mStates.pop();
        }

        Utils.hideKeyboardFrom(this);

        mSearchLayout.hide();
        showNavigationView();
        showNavigationRouteIfRequired();

        // Only items with an id and a listener are cached, on a background thread, under the key
        // read above.
        if (item.id != null && item.getListener() != null) {
            AsyncTask.execute(() -> {
                mDB.cachedSearchItemDao().insert(
                        new CachedSearchResultItem(
                                item.id,
                                item.getTitle(),
                                item.getSubTitle(),
                                dirSearchType,
                                item.source,
                                System.currentTimeMillis(),
                                (float) item.getLocation().getLatitude(),
                                (float) item.getLocation().getLongitude())
                );
            });
        }
    };

    /**
     * Fills the nearby list with stations; walk opens a walking route to the stop and journey
     * starts a bus route from it. No stations shows a toast and goBack removes the nearby list.
     */
    Response.Listener<List<SearchAPI.NearbyStationItem>> mNearbyBusStationResultsCallback = list -> {
        if (!mShouldShowNearbySearchResults) {
            return;
        }
        if (list != null && list.size() >= 1) {
            NearbyBusStopHelper.NearbyBusRouteResultAdapter adapter = new NearbyBusStopHelper.NearbyBusRouteResultAdapter(this, list, new NearbyBusStopHelper.NearbyStationEventCallback() {
                @Override
                public void onClickWalk(SearchAPI.NearbyStationItem item) {
                    mNearbySearchResultLayout.hide();
                    walkRouteTo(item.location, item.title);
                }

                @Override
                public void onClickJourney(SearchAPI.NearbyStationItem item) {
                    mNearbySearchResultLayout.hide();
                    startBusRouteFrom(item.location, item.title);
                }
            });

            mSearchLayout.hideLoading();
            mSearchLayout.showCancel();
            mNearbySearchResultLayout.setNearbyBusStops(adapter);
            mNearbySearchResultLayout.show();
            mNearbySearchResultLayout.moveToHalfRevealedPosition(500);
        } else {
            Utils.showToast(this, R.string.no_results_available);
            goBack();
        }
    };

    /**
     * Pops SEARCH_SERVICE_LOCATION, shows the picked name on the location button and lists
     * services at that point, passing null type and order.
     */
    private SearchResultItem.OnSearchResultItemSelected mServiceLocationResultSelectedListener = (view, item) -> {
        final String name = item.getTitle() != null ? item.getTitle() : "";

        mSearchBox.clearFocus();
        mStates.pop();

        Utils.hideKeyboardFrom(this);
        Button button = findViewById(R.id.service_location);
        button.setText(name);

        if (Utils.hasLocationPermission(this)) {
            getAndShowServiceResults(null, item.getLocation(), null);
        } else {
            Utils.askLocationPermission(this);
        }
    };

    /**
     * Puts the marker on the result, moves the camera there (without selecting the location
     * button), opens details, and on a background thread caches the pick under key 0 before
     * sending a local broadcast.
     */
    private SearchResultItem.OnSearchResultItemSelected mSearchResultItemSelectedListener = (view, item) -> {
        Utils.hideKeyboardFrom(this);

        mSearchBox.clearFocus();

        mMarkerSource.setGeoJson(Utils.getFeatureFromSearchResultItem(item));
        goToLocationAnimated(item.getLocation(), false);
        showPOIDetailsView(item);

        AsyncTask.execute(() -> {
            int dirSearchType = 0;

            mDB.cachedSearchItemDao().insert(
                    new CachedSearchResultItem(
                            item.id,
                            item.getTitle(),
                            item.getSubTitle(),
                            dirSearchType,
                            item.source,
                            System.currentTimeMillis(),
                            (float) item.getLocation().getLatitude(),
                            (float) item.getLocation().getLongitude())
            );

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConstants.BROADCAST_ACTION_SEARCH_SELECTED));
        });
    };

    /**
     * Handles replies to nearby and free text searches. An empty or null list shows a toast and
     * goes back before the counter check; a stale counter is dropped. With more than one result,
     * the camera fits them all, padded at the top by the search view height and at the bottom by
     * the half-revealed offset; then the list and the group markers are filled.
     */
    SearchAPI.OnSearchAPIResult mOnNearbySearchResults = (list, counter, statusCode) -> {
        if (!mShouldShowNearbySearchResults) {
            return;
        }

        if (list == null || list.size() < 1) {
            Utils.showToast(this, R.string.no_results_available);
            goBack();
            return;
        }

        Log.e("LL", "counter: " + counter + ", lastCounter: " + lastResultCounter);

        if (counter <= lastResultCounter) {
            return;
        }

        lastResultCounter = counter;

        List<SearchResultItem> items = SearchResultItem.fromApiSearchResults(list, mSearchResultItemSelectedListener);

        if (items.size() > 1) {
            LatLngBounds boundingBox = Utils.getBoundingBoxOfSearchResults(items);
            animateCameraBbox(boundingBox, 500, new int[]{0, (int) getD(R.dimen.search_view_height), 0, (int) getD(R.dimen.search_view_half_revealed_offset)});
        }

        mSearchLayout.hideLoading();
        mSearchLayout.showCancel();

        mNearbySearchResultLayout.refreshItems(items);

        FeatureCollection fc = Utils.getFeatureCollectionFromSearchResults(list);
        mMarkerGroupSource.setGeoJson(fc);

        mNearbySearchResultLayout.show();
        mNearbySearchResultLayout.moveToHalfRevealedPosition(500);
    };

    /**
     * Handles autocomplete replies. It always schedules the loader to hide 100 ms later; a null
     * list means the request failed and shows a snackbar. Rows are wired to the navigation,
     * service location or normal listener according to the state on top.
     */
    private SearchAPI.OnSearchAPIResult onSearchAPIResultListener = (list, counter, statusCode) -> {
        mHandler.removeCallbacks(mSearchLoaderRunnable);
        mHandler.postDelayed(mSearchLoaderRunnable, 100);

        if (list == null) {
            Snackbar.make(mapView, getString(R.string.internet_not_available), Snackbar.LENGTH_SHORT).show();
            return;
        }
        mSearchNoServerResultYet = false;

        if (counter <= lastResultCounter) {
            Log.e("LL", "LS");
            return;
        }

        Log.e("LL", "LS2 " + list.size());

        lastResultCounter = counter;

        // The identity check keeps the synthetic empty list sent by the text watcher from
        // reopening the panel and list.
        if (mSearchLayout.isNude() && list != Collections.EMPTY_LIST) {
            mSearchLayout.makeUnNude();
        }

        if (mSearchResultListView.getVisibility() == View.GONE && list != Collections.EMPTY_LIST) {
            mSearchResultListView.setVisibility(View.VISIBLE);
            mSearchHomeTabsView.setVisibility(View.GONE);
        }

        SearchResultItem.OnSearchResultItemSelected listener = mSearchResultItemSelectedListener;

        if (mStates.isSearchingSourceOrDest()) {
            listener = mNavigationResultSelectedListener;
        } else if (mStates.peek() == State.SEARCH_SERVICE_LOCATION) {
            listener = mServiceLocationResultSelectedListener;
        }

        mSearchResultAdapter.refreshItems(SearchResultItem.fromApiSearchResults(list, listener));
        mSearchResultListView.scrollToPosition(0);
    };

    /**
     * Returns the resource dimension in pixels.
     */
    private float getD(int res) {
        return getResources().getDimension(res);
    }

    /**
     * The number is stored first so the call permission result can dial it again.
     */
    private void callNumber(String number) {
        pendingCallNumber = number;
        Utils.callNumber(this, number);
    }

    /**
     * Opens the emergency popup next to the tapped button. Police, hospital and fire run nearby
     * searches by type with a translated title; the call centre item asks for confirmation before
     * calling "999".
     */
    public void alertsClicked(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.emergency_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) getD(R.dimen.emergency_popup_width),
                (int) getD(R.dimen.emergency_popup_height),
                true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                location[0] - 100 - (int) getD(R.dimen.emergency_popup_width), location[1]);

        popupView.findViewById(R.id.close).setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        popupView.findViewById(R.id.emergency_police).setOnClickListener((v) -> {
            popupWindow.dismiss();
            getAndShowNearbySearchResults("police", getString(R.string.police));
        });

        popupView.findViewById(R.id.emergency_hospital).setOnClickListener((v) -> {
            popupWindow.dismiss();
            getAndShowNearbySearchResults("hospital", getString(R.string.hospital));
        });

        popupView.findViewById(R.id.emergency_fire).setOnClickListener((v) -> {
            popupWindow.dismiss();
            getAndShowNearbySearchResults("fire", getString(R.string.fire_service));
        });

        popupView.findViewById(R.id.emergency_call_center).setOnClickListener((v) -> {
            popupWindow.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setMessage(R.string.call_confirm)
                    .setTitle(R.string.call_999);

            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                callNumber("999");
            });

            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                dialog.dismiss();
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });

        Analytics.getInstance(this).log("emergency", null, "default");
    }

    /**
     * Opens the map layers popup placed from the alerts button's screen position, with icons
     * showing the current state of each layer. Traffic toggles the traffic layer, satellite and
     * default switch the base imagery, and the bus row only shows a toast.
     */
    public void layersClicked(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.layers_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                (int) getD(R.dimen.layers_popup_width),
                (int) getD(R.dimen.layers_popup_height),
                true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        int[] location = new int[2];

        findViewById(R.id.btn_alerts).getLocationOnScreen(location);

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                location[0] - 100 - (int) getD(R.dimen.layers_popup_width), location[1]);

        popupView.findViewById(R.id.close).setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        ImageView trafficLayerIcon = popupView.findViewById(R.id.traffic_layer_img);

        ImageView busLayerIcon = popupView.findViewById(R.id.bus_layer_img);
        ImageView satelliteLayerIcon = popupView.findViewById(R.id.satellite_layer_img);
        ImageView defaultLayerIcon = popupView.findViewById(R.id.default_layer_img);

        defaultLayerIcon.setImageResource(satelliteLayerVisible ? R.drawable.map_default_inactive : R.drawable.map_default_active);
        satelliteLayerIcon.setImageResource(satelliteLayerVisible ? R.drawable.sattelite_active : R.drawable.sattelite);

        if (mTrafficLayer != null) {
            if (mTrafficLayer.isVisible()) {
                trafficLayerIcon.setImageResource(R.drawable.traffic_active);
            }
        }

        View trafficLayerRow = popupView.findViewById(R.id.traffic_layer_row);

        trafficLayerRow.setOnClickListener(v -> {
            if (mTrafficLayer == null) {
                return;
            }

            Analytics.getInstance(MapActivity.this).log("traffic", mTrafficLayer.isVisible() ? "disable" : "enable", null);

            mTrafficLayer.toggle();

            trafficLayerIcon.setImageResource(mTrafficLayer.isVisible()
                    ? R.drawable.traffic_active : R.drawable.traffic_inactive);

            // Turning traffic on raises the zoom to at least 13.5; a view already closer is kept.
            if (mTrafficLayer.isVisible()) {
                if (map.getCameraPosition().zoom < 13.5) {
                    map.setZoom(13.5);
                }
            }
        });

        if (mTransportLayer != null) {
            if (mTransportLayer.isVisible()) {
                busLayerIcon.setImageResource(R.drawable.bus_active);
            }
        }

        View busLayerRow = popupView.findViewById(R.id.bus_layer_row);

        busLayerRow.setOnClickListener(v -> {
            Utils.showToast(MapActivity.this, R.string.coming_soon);
        });

        View satelliteLayerRow = popupView.findViewById(R.id.satellite_layer_row);

        satelliteLayerRow.setOnClickListener((v) -> {
            // Enabling satellite calls init each time, then shows the layer; tapping it while
            // already on does nothing.
            if (!satelliteLayerVisible) {

                mSatelliteLayer.init();
                satelliteLayerVisible = !satelliteLayerVisible;

                mSatelliteLayer.setVisibility(
                        satelliteLayerVisible
                );

                satelliteLayerIcon.setImageResource(R.drawable.sattelite_active);
                defaultLayerIcon.setImageResource(R.drawable.map_default_inactive);

                Analytics.getInstance(MapActivity.this).log("satellite", "enable", null);
            }
        });

        View normalLayerRow = popupView.findViewById(R.id.default_layer_row);

        normalLayerRow.setOnClickListener((v) -> {
            try {
                if (satelliteLayerVisible) {
                    satelliteLayerVisible = false;
                    mSatelliteLayer.setVisibility(false);

                    satelliteLayerIcon.setImageResource(R.drawable.sattelite);
                    defaultLayerIcon.setImageResource(R.drawable.map_default_active);

                    Analytics.getInstance(MapActivity.this).log("satellite", "disable", null);
                }
            } catch (Exception x) {
                Log.e("exx", x.toString());
            }
        });

        Analytics.getInstance(this).log("layers", "default", null);
    }

    /**
     * The camera is saved, before the map view is destroyed, only if the map was created, because
     * getMapCenter returns null otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getMapCenter() != null) {
            CameraPosition cameraPosition = map.getCameraPosition();
            Utils.setLastMapPosition(this, cameraPosition.target, (float) cameraPosition.bearing, (float) cameraPosition.zoom);
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        if (locationEngine != null) {
            // Stops location updates and traffic refreshes so neither keeps running after the
            // activity is gone.
            locationEngine.removeLocationUpdates();
        }

        if (mTrafficLayer != null) {
            mTrafficLayer.stopUpdating();
        }
    }

    /**
     * Forwards the start to the map view and, once created, the location layer, and requests
     * updates again when permission is held; onPause removes them and onResume requests them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();

        if (locationPlugin != null) {
            locationPlugin.onStart();
        }

        if (Utils.hasLocationPermission(this) && locationEngine != null) {
            locationEngine.requestLocationUpdates();
        }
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

        if (Utils.hasLocationPermission(this) && locationEngine != null) {
            locationEngine.removeLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();

        if (Utils.hasLocationPermission(this) && locationEngine != null) {
            locationEngine.requestLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mapView != null) {
            mapView.onStop();
        }

        if (locationPlugin != null) {
            locationPlugin.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Asks for web-search style recognition in "bn-BD"; without any recognizer installed, the user
     * is offered an install alert instead.
     */
    private void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
        );
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "bn-BD");

        try {
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            Utils.showVoiceInstallAlert(this);
        }
    }

    /**
     * A speech result puts its first (top) match into the box. Code 100 adds the picked image as a
     * fixed-size thumbnail to the image chooser, inserted before its current last child and tagged
     * with its Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);

            mSearchBox.setText(spokenText);
        } else if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            // 100: image picked for feedback

            Uri pickedImage = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
                ViewGroup imageHolder = (ViewGroup) findViewById(R.id.imagechooser);

                int size = (int) getResources().getDimension(R.dimen.feedback_image_size);

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                imageView.setMaxHeight(size);
                imageView.setMaxWidth(size);

                imageView.setImageBitmap(bitmap);
                imageView.setTag(pickedImage);
                imageHolder.addView(imageView, imageHolder.getChildCount() - 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the single road view opened by a road tap and brings back the search panel and map
     * menu.
     */
    public void exitSingleRoadMode(View view) {
        mSearchLayout.show();

        mTransportLayerRoadDetailsView.setVisibility(View.GONE);
        mMapMenuItems.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the side drawer with the user's profile header and the menu items. Tapping the header
     * or profile opens the profile screen. The click listener dispatches on each item's
     * identifier, and returning false lets the drawer close after a click. The window is then laid
     * out behind the status bar.
     */
    private void setupDrawer() {
        User user = AuthManager.getInstance(this).getUser();

        AccountHeader header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.selectable_typical_bg)
                .withTextColorRes(R.color.textColorDefault)
                .addProfiles(new ProfileDrawerItem()
                        .withName(user.getFullName())
                        .withEmail(user.getEmailOrPhone())
                        .withIcon(user.getImageUrl())
                        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                startActivity(new Intent(MapActivity.this, ProfileActivity.class));
                                return false;
                            }
                        })
                )
                .withOnAccountHeaderItemLongClickListener(new AccountHeader.OnAccountHeaderItemLongClickListener() {
                    @Override
                    public boolean onProfileLongClick(View view, IProfile profile, boolean current) {
                        startActivity(new Intent(MapActivity.this, ProfileActivity.class));
                        return true;
                    }
                })

                .build();

        header.getHeaderBackgroundView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, ProfileActivity.class));
            }
        });


        header.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, ProfileActivity.class));
            }
        });

        mDrawer = new DrawerBuilder()
                .withAccountHeader(header)
                .withActivity(this)
                .withSelectedItem(-1)
                .addDrawerItems(
                        new SecondaryDrawerItem().withIdentifier(5).withName(R.string.city_bus).withIcon(R.drawable.bus_small).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(9).withName(R.string.intbustr).withIcon(R.drawable.train).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withIdentifier(1).withName(R.string.add_new_info).withIcon(R.drawable.plus_dark).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(11).withName(R.string.add_road).withIcon(R.drawable.roadadd).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(12).withName(R.string.edit_road).withIcon(R.drawable.roadedit).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withIdentifier(6).withName(R.string.info_review).withIcon(R.drawable.inforeview).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(7).withName(user.getServiceId() == 0 ? R.string.add_your_service : R.string.view_your_service).withIcon(R.drawable.add_service).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(8).withName(R.string.service_history).withIcon(R.drawable.history).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withIdentifier(2).withName(R.string.feedback).withIcon(R.drawable.chat).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(3).withName(R.string.lang).withIcon(R.drawable.worlwide).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withIdentifier(15).withName(R.string.privecy_policy).withIcon(R.drawable.privecy).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),
                        new SecondaryDrawerItem().withIdentifier(16).withName(R.string.contact_us).withIcon(R.drawable.contact).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali)),

                        new DividerDrawerItem(),

                        new SecondaryDrawerItem().withIdentifier(0).withName(R.string.sign_out).withIcon(R.drawable.logout).withTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali))
                )

                .withStickyFooterShadow(false)
                .withTranslucentStatusBar(true)
                .withFullscreen(true)

                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    switch ((int) drawerItem.getIdentifier()) {
                        case 0: {
                            // Sign out happens only after the confirmation dialog, handled by
                            // SignOutConfirmListener.
                            Utils.showConfirmDialog(MapActivity.this, R.string.sign_out, 0, new SignOutConfirmListener(MapActivity.this));

                            Analytics.getInstance(this).log("logout", null, "drawer");
                            break;
                        }
                        case 1: {
                            LatLng target = map.getCameraPosition().target;

                            // The camera target is sent only with location permission; otherwise
                            // the feedback screen gets a null point.
                            Utils.startFeedbackActivity(this,
                                    "new",
                                    Utils.hasLocationPermission(this) ? target : null,
                                    null,
                                    map,
                                    null);

                            Analytics.getInstance(this).log("new-poi", null, "drawer");
                            break;
                        }
                        case 2: {
                            LatLng target = map.getCameraPosition().target;

                            Utils.startFeedbackActivity(this,
                                    "open_feedback",
                                    Utils.hasLocationPermission(this) ? target : null,
                                    null,
                                    map,
                                    null);

                            Analytics.getInstance(this).log("feedback", null, "drawer");
                            break;
                        }
                        case 3:
                            Analytics.getInstance(this).log("language", null, "drawer");

                            // The new locale takes effect when the activity is recreated 500 ms
                            // later, after the drawer closes, and onCreate reads it again.
                            LocaleHelper.toggleLocale(this);
                            mDrawer.closeDrawer();
                            new Handler().postDelayed(this::recreate, 500);

                            break;
                        case 4: {
                            if (mPOIDetailsView != null) {
                                mPOIDetailsView.hide();
                            }

                            navigationClicked(null);

                            Analytics.getInstance(this).log("navigation", null, "drawer");
                            break;
                        }
                        case 5: {
                            startBusRouteFrom(Utils.getLatLng(getLastLocation()), null);
                            Analytics.getInstance(this).log("bus", null, "drawer");
                            break;
                        }
                        case 6: {
                            startActivity(new Intent(this, ContributionsActivity.class));
                            break;
                        }
                        case 7: {
                            // A service id of 0 means the user has no service yet, so the add
                            // screen opens; otherwise the details screen gets an item with that id
                            // and the user's name.
                            if (user.getServiceId() == 0) {
                                LatLng anchor = null;
                                if (Utils.hasLocationPermission(this)) {
                                    anchor = Utils.getLatLng(locationEngine.getLastLocation());
                                }

                                Utils.startAddServiceActivity(this, anchor, map, null);
                            } else {
                                Intent intent = new Intent(this, ServiceDetailsActivity.class);

                                ServiceItem item = new ServiceItem();
                                item.id = user.getServiceId();
                                item.name = user.getFullName();

                                intent.putExtra("service", item);
                                startActivity(intent);
                            }
                            break;
                        }
                        case 8: {
                            startActivity(new Intent(this, ServiceHistoryActivity.class));
                            break;
                        }
                        case 9: {
                            intercityNavigationClicked(null);
                            break;
                        }
                        case 11: {
                            LatLng target = map.getCameraPosition().target;

                            Utils.startRoadActivity(this,
                                    Utils.hasLocationPermission(this) ? target : null,
                                    map,
                                    0);

                            break;
                        }
                        case 12: {
                            LatLng target = map.getCameraPosition().target;

                            Utils.startRoadActivity(this,
                                    Utils.hasLocationPermission(this) ? target : null,
                                    map,
                                    1);

                            break;
                        }
                        case 15: {
                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.privecy_policy));
                            intent.putExtra("url", "https://www.mapservice.example/privacy.php");

                            startActivity(intent);

                            break;
                        }
                        case 16: {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mapservice.example"});
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject of email");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "body of email");
                            try {
                                startActivity(Intent.createChooser(intent, "Send mail..."));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                    }
                    return false;
                }).build();

        // From API 19, the content draws under the status bar and the drawer does not add a
        // system-window inset, so the map reaches the top of the screen.
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

        if (Build.VERSION.SDK_INT >= 19)
            mDrawer.getDrawerLayout().setFitsSystemWindows(false);


        ServiceProviderAvailabilityHelper.setupAvailabilityView(this, user, header);
    }

    /**
     * On API 19–20 the status bar becomes translucent through the window flag; from API 21 the
     * flag is cleared and a semi-transparent colour is set instead.
     */
    private void makeTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(R.color.semi_transparent));
        }
    }

    private void makeDarkStatusBar() {
        makeStatusBarWithColor(R.color.colorPrimaryDark);
    }

    /**
     * The colour only applies from API 21; on API 19–20 this just clears the translucent flag.
     */
    private void makeStatusBarWithColor(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * Long press drops a pin only in HOME, the nearby list or place details; the pin opens details
     * for a new place at that point.
     */
    @Override
    public void onMapLongClick(@NonNull LatLng point) {
        if (mStates.current() != State.HOME && mStates.current() != State.NEARBY_LIST && mStates.current() != State.POI_DETAILS) {
            return;
        }

        Analytics.getInstance(this).log("map_long_press", null, null);

        mMarkerSource.setGeoJson(Utils.createFeatureWithLatLng(point));
        // type 4: dropped pin
        showPOIDetailsView(new SearchResultItem(SearchResultItem.Type.NEW_POI, getString(R.string.pinned_location), "", 0, "", point, null));
    }

    /**
     * Loads a place by id from the address endpoint, adding lat and lng when both are known. The
     * "result" field holds JSON text that is parsed again; its location array is read as latitude
     * then longitude. The details panel opens with that data, and then a marker is added and the
     * camera jumps to zoom 18, bearing 180 and tilt 30 in 1 ms.
     */
    private void showCustomSearchPlace(String searchId, Double lat, Double lng) {
        Log.e("customSearchID", searchId);
        // The query uses the customSearchID field, URL-encoded, not the searchId parameter.
        String URL = Constants.ADDRESS_GET + "?id=" + Uri.encode(customSearchID);
        if (lat != null && lng != null) {
            URL = Constants.ADDRESS_GET + "?id=" + Uri.encode(customSearchID) + "&lat=" + lat + "&lng=" + lng;
        }
        Log.e("URL", URL);
        RequestQueue queue = Utils.getRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response", response.toString() + "");
                    JSONObject data_ref = new JSONObject(response.getString("result"));

                    LatLng ref_point = new LatLng();
                    JSONArray c = new JSONArray((data_ref.getString("location")));
                    ref_point.setLatitude(Double.parseDouble("" + c.get(0)));
                    ref_point.setLongitude(Double.parseDouble("" + c.get(1)));

                    SearchResultItem item = new SearchResultItem(
                            SearchResultItem.Type.SEARCH_ITEM,
                            data_ref.getString("name_en"),
                            data_ref.getString("addr_bn"),
                            R.drawable.direction_end_of_road_right,
                            data_ref.getString("house_number_en"),
                            ref_point,
                            null);
                    item.setLocation(ref_point);
                    item.id = customSearchID;
                    item.source = "address";
                    item.setType(SearchResultItem.Type.SEARCH_ITEM);
                    showPOIDetailsView(item);
                    mPOIDetailsView.setDetails(data_ref);

                    try {

                        mapView.initializeMap(quadazoMap -> {
                            try {

                                Icon customIcon = IconFactory.getInstance(MapActivity.this)
                                        .fromResource(R.drawable.map_marker);

                                MarkerViewOptions options = new MarkerViewOptions()
                                        .position(new LatLng(Double.parseDouble("" + c.get(0)), Double.parseDouble("" + c.get(1))))
                                        .title("");
                                options.icon(customIcon);

                                quadazoMap.addMarker(options);

                                CameraPosition cp = new CameraPosition.Builder()
                                        .target(ref_point)
                                        .zoom(18)
                                        .bearing(180)
                                        .tilt(30)
                                        .build();

                                int duration = 1;

                                quadazoMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), duration);
                            } catch (Exception ex) {
                                Log.e("OnMapReady", ex.toString());
                            }
                        });
                    } catch (Exception e) {
                        Log.e("exxMapLoad", e.toString());
                    }
                } catch (Exception e) {
                    Log.e("Reposa", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OO9", error + "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read when the request is sent and goes in the Authorization header
                // with the "jwt " prefix.
                HashMap<String, String> headers = new HashMap<>();
                String jwt = AuthManager.getInstance(MapActivity.this).getUser().getAccessToken();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "jwt " + jwt);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Log.e("mStatusCode", "" + response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };

        queue.add(request);
    }

    /**
     * Sends the text as a from-string in the current language and rebuilds fromList and fromListID
     * from the reply array, using each object's name and id. A parse error stops the loop and
     * keeps the entries read so far.
     */
    private void getFromBusSuggetions(String s) {
        String currentLanguage = LocaleHelper.getLanguage(this);
        String URL = "https://api.mapservice.example/maps/v2/transport/bus/source/?language=" + currentLanguage + "&from_string=" + Uri.encode(s);

        RequestQueue queue = Utils.getRequestQueue(this);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, URL, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("Response", response.toString() + "");
                try {
                    fromListID = new HashMap<>();
                    fromList = new ArrayList<>();

                    fromList.clear();
                    fromListID.clear();

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = new JSONObject(response.get(i).toString());
                        Log.e("jsonObject", jsonObject.getString("name"));
                        fromList.add(jsonObject.getString("name"));
                        fromListID.put(jsonObject.getString("id"), jsonObject.getString("name"));
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OO9", error + "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                String jwt = AuthManager.getInstance(MapActivity.this).getUser().getAccessToken();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "jwt " + jwt);
                return headers;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                Log.e("mStatusCode", "" + response.statusCode);
                return super.parseNetworkResponse(response);
            }
        };

        queue.add(request);
    }

    /**
     * Throws a RuntimeException every time it is called.
     */
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }
}
