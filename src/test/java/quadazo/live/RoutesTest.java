/*
 * Drives the app's map screen under Robolectric against a local test server to check route
 * planning, city-bus journeys, turn-by-turn guidance and the traffic and satellite map layers.
 * Each test starts a fresh app process, signs in, places the simulated GPS fix at a fixed point in
 * Dhaka, opens the map screen and then works it only through clicks, camera moves and location
 * updates. Results are read back from the visible text views and from the Mapbox style's GeoJSON
 * sources and layers. The static helpers share no state; only the Application field is set per
 * test.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import quadazo.test.AppRun;
import quadazo.test.LocalServer;

/** Issue 11: route planner, driving, city bus, guidance, traffic and satellite, from MapActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoutesTest {
    /**
     * Fixed start and end points in decimal degrees; tests place the simulated GPS fix or the map
     * camera on them and compare route ends against them within assertAt's tolerance.
     */
    private static final LatLng KAWRAN_BAZAR = new LatLng(23.7510, 90.3935);
    private static final LatLng MIRPUR_10 = new LatLng(23.8069, 90.3687);
    private static final LatLng FARMGATE = new LatLng(23.7575, 90.3900);

    /**
     * Set anew in setUp for each test; used to grant permissions, read system services and their
     * Robolectric shadows, and find the latest popup window.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // The server is started before the new process so that requests from the launched app find
        // it running.
        LocalServer.start();
        AppRun.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the map screen can take the simulated
        // fix in start without any permission prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Signs in, launches the map screen, waits for its map object, then feeds one GPS fix at the
     * given point. It loops the main thread afterwards so listeners can handle the fix before the
     * caller asserts on it.
     */
    private MapActivity start(LatLng at) throws Exception {
        AppRun.signIn("facebook", "routes-test");
        MapActivity a = (MapActivity) AppRun.launch();
        // Every test step touches a.map, so the test stops here if the map was not ready within
        // the limit.
        assertTrue(AppRun.until(() -> a.map != null, 10000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.getLatitude());
        location.setLongitude(at.getLongitude());
        // The fix carries the current time so it is taken as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppRun.loop(1500);
        return a;
    }

    /**
     * Jumps the camera at once, with no animation, so later screen projections and view-based
     * fetches use the new target straight away.
     */
    private static void moveCamera(MapActivity a, LatLng target, double zoom) {
        a.map.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(target).zoom(zoom).build()));
    }

    /**
     * The planner is the third child of the map menu; the tests depend on this child order, so
     * reordering the menu layout breaks every test that calls this.
     */
    private static void openPlanner(MapActivity a) {
        ((ViewGroup) a.findViewById(R.id.map_menu_items)).getChildAt(2).performClick();
        AppRun.loop(300);
    }

    /** Opens the end's search, takes "pick on map", centres the map there and sets the location. */
    private static void pickOnMap(MapActivity a, int holderId, LatLng point) {
        // Tapping an end's holder opens the search screen for that end, where the pick-on-map row
        // is listed.
        a.findViewById(holderId).performClick();
        AppRun.loop(300);
        row(a.findViewById(R.id.search_result_list), a.getString(R.string.pick_on_map)).performClick();
        // The camera is centred on the point before the picker is confirmed, so the point is the
        // map's centre at the moment the picker's third child is clicked.
        moveCamera(a, point, 16);
        ((ViewGroup) a.findViewById(R.id.map_location_picker_root)).getChildAt(2).performClick();
        AppRun.loop(500);
    }

    /** The list's row showing this text, once it is there. */
    private static View row(ViewGroup list, String text) {
        // A one-element array, because the lambda cannot assign a local variable of the enclosing
        // method.
        View[] found = new View[1];
        // Polls the list's current children until one of them holds a shown TextView with exactly
        // this text; only the first matching child is kept.
        AppRun.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 5000);
        // The searched text is the failure message, so a timeout names the missing row.
        assertNotNull(text, found[0]);
        return found[0];
    }

    /**
     * Depth-first walk that collects the text of every shown TextView under the view. isShown also
     * checks the ancestors, so a hidden subtree adds nothing even though it is still walked.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String text(MapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<Feature> features(MapActivity a, String sourceId) {
        // A null filter asks for every feature the source holds; the cast fails if the id names a
        // source of another type.
        return ((GeoJsonSource) a.map.getMap().getSource(sourceId)).querySourceFeatures(null);
    }

    private static List<Position> routeLine(MapActivity a) {
        // Takes the first feature of the route source as a line; it throws if the route has not
        // been drawn yet, so callers wait for the summary panel first.
        return ((LineString) features(a, "mapbox-navigation-route").get(0).getGeometry()).getCoordinates();
    }

    private static void assertAt(LatLng expected, Position actual) {
        // A tolerance of 1e-4 degrees is about 11 m of latitude, enough to absorb rounding in the
        // served coordinates.
        assertEquals(expected.getLatitude(), actual.getLatitude(), 1e-4);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 1e-4);
    }

    private static void assertOnScreen(MapActivity a, Position p) {
        // Projects the point to map-view pixels; the check passes only if it lies inside the
        // view's bounds, edges included.
        PointF point = a.map.getProjection().toScreenLocation(new LatLng(p.getLatitude(), p.getLongitude()));
        View mapView = a.findViewById(R.id.mapView);
        assertTrue(point.x >= 0 && point.x <= mapView.getWidth() && point.y >= 0 && point.y <= mapView.getHeight());
    }

    @Test
    public void drivingAndWalkingRoutesToASearchedPlaceAndToTheRecentPickShowDistanceTimeAndTheirLine() throws Exception {
        MapActivity a = start(KAWRAN_BAZAR);
        openPlanner(a);
        // Before any pick, the source end defaults to the device's own location.
        assertEquals(a.getString(R.string.your_location), text(a, R.id.map_dir_src));

        a.findViewById(R.id.map_dir_dest_holder).performClick();
        EditText box = a.findViewById(R.id.search_box);
        box.requestFocus();
        // The shadow is told about the focus by hand, as the search tests also do, so the box
        // counts as focused when text is typed into it.
        shadowOf(a).setCurrentFocus(box);
        box.setText("Gulshan");
        row(a.findViewById(R.id.search_result_list), "গুলশান লেক পার্ক").performClick();
        // Focus is cleared after the pick so the screen can leave search mode.
        shadowOf(a).setCurrentFocus(null);

        // The summary panel showing is the sign that the route answer has arrived and has been
        // drawn.
        assertTrue(AppRun.until(() -> a.findViewById(R.id.nav_bottom_summary_details).isShown(), 5000));
        assertEquals("গুলশান লেক পার্ক", text(a, R.id.map_dir_dest));
        // The values are the app's Bengali formatting of the served driving route: 4.5 km and 9
        // minutes.
        assertEquals("৪.৫ কি. মি.", text(a, R.id.map_nav_distance));
        assertEquals("৯ মি", text(a, R.id.map_nav_time_req));
        List<Position> line = routeLine(a);
        assertAt(KAWRAN_BAZAR, line.get(0));
        // The route runs from the simulated fix to the chosen place's coordinates.
        assertAt(new LatLng(23.7870, 90.4140), line.get(line.size() - 1));
        // Both ends must be inside the map view, so the camera has to frame the whole route.
        assertOnScreen(a, line.get(0));
        assertOnScreen(a, line.get(line.size() - 1));

        a.findViewById(R.id.driving_mode_walking).performClick();
        // Walking keeps the 4.5 km distance but changes the time from 9 to 53 minutes, and the
        // time is the field polled for the new answer.
        assertTrue(AppRun.until(() -> text(a, R.id.map_nav_time_req).equals("৫৩ মি"), 3000));
        assertEquals("৪.৫ কি. মি.", text(a, R.id.map_nav_distance));

        a.findViewById(R.id.map_dir_dest_holder).performClick();
        // No text is typed this time, so the row comes from the list shown for an empty box, which
        // the test name calls the recent pick.
        row(a.findViewById(R.id.search_result_list), "গুলশান লেক পার্ক").performClick();
        assertTrue(AppRun.until(() -> a.findViewById(R.id.nav_bottom_summary_details).isShown(), 5000));
        assertEquals("৪.৫ কি. মি.", text(a, R.id.map_nav_distance));
        // The served line ends at index 1 here, and that end must match the earlier searched
        // place.
        assertAt(new LatLng(23.7870, 90.4140), routeLine(a).get(1));
    }

    @Test
    public void swapExchangesTheTwoEndsAndReversesTheRoute() throws Exception {
        MapActivity a = start(KAWRAN_BAZAR);
        openPlanner(a);
        pickOnMap(a, R.id.map_dir_dest_holder, FARMGATE);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.nav_bottom_summary_details).isShown(), 5000));
        // Index 1 is the picked end, kept so the swap can be checked against the exact coordinates
        // the route used.
        Position picked = routeLine(a).get(1);

        a.findViewById(R.id.map_dir_swap).performClick();
        AppRun.loop(500);

        // After the swap the labels trade places, and the route's first point becomes the picked
        // point while its second becomes the device location.
        assertEquals(a.getString(R.string.picked_on_map), text(a, R.id.map_dir_src));
        assertEquals(a.getString(R.string.your_location), text(a, R.id.map_dir_dest));
        assertAt(new LatLng(picked.getLatitude(), picked.getLongitude()), routeLine(a).get(0));
        assertAt(KAWRAN_BAZAR, routeLine(a).get(1));
    }

    @Test
    public void cityBusListsTheJourneysAndAPickedOneShowsItsLegsAndFareThenBackWalksHome() throws Exception {
        MapActivity a = start(MIRPUR_10);
        // The drawer field is private, so reflection is used to select drawer item 5 with its
        // click listener fired, which brings up the city-bus mode this test needs.
        Field drawer = MapActivity.class.getDeclaredField("mDrawer");
        drawer.setAccessible(true);
        ((Drawer) drawer.get(a)).setSelection(5, true);
        AppRun.loop(300);
        pickOnMap(a, R.id.map_dir_dest_holder, FARMGATE);

        ViewGroup list = a.findViewById(R.id.map_navigation_suggestion);
        // The first two lookups only assert that the nearest and fastest journeys are listed; the
        // direct journey is the one opened.
        row(list, a.getString(R.string.bus_nearest_route));
        row(list, a.getString(R.string.bus_fastest_route));
        row(list, a.getString(R.string.bus_direct_route)).performClick();
        AppRun.loop(500);

        View details = a.findViewById(R.id.segmented_route_details_root);
        List<String> shown = texts(details);
        // The fare line is built from the same format resource with the two fare bounds used as
        // arguments.
        assertTrue(shown.contains(a.getString(R.string.bus_fare, "১০", "১৬")));
        assertEquals("মিরপুর ১০", text(a, R.id.start_bus_title));
        assertEquals("ফার্মগেট", text(a, R.id.end_bus_stop_name));
        assertTrue(shown.contains("২টি স্টপেজ") && shown.contains("২টি বাস"));
        // Tapping the stop count and the bus count expands their lists, which the next two asserts
        // read.
        details.findViewById(R.id.bus_station_count).performClick();
        details.findViewById(R.id.bus_count).performClick();
        assertTrue(texts(details.findViewById(R.id.bus_stop_list_holder)).containsAll(List.of("কাজীপাড়া", "আগারগাঁও")));
        assertTrue(texts(details.findViewById(R.id.bus_list_holder)).containsAll(List.of("শুভযাত্রা", "বিকল্প")));
        assertNotEquals(text(a, R.id.bus_route_time), text(a, R.id.end_bus_stop_time));
        // The millisecond value is (12 × 60 + 5) × 60 × 1000 = 43,500,000, and the expected text
        // uses the same width-two padding the format string gives.
        assertEquals(String.format("%2d:%2d PM", 12, 5), Utils.getFormattedTime((12 * 60 + 5) * 60 * 1000L, "en"));
        assertEquals("visible", a.map.getLayer("bus-route-layer-1").getVisibility().getValue());
        // The opened journey's second source holds two features, and a single marker is placed.
        assertEquals(2, features(a, "bus-route-layer-source-2").size());
        assertEquals(1, a.map.getMap().getMarkers().size());

        // The first back press undoes the journey details: it hides the panel and the bus layer
        // and clears the markers, leaving the journey list. The second back press leaves
        // navigation for search.
        a.onBackPressed();
        assertFalse(details.isShown());
        assertEquals("none", a.map.getLayer("bus-route-layer-1").getVisibility().getValue());
        assertEquals(0, a.map.getMap().getMarkers().size());
        assertTrue(a.findViewById(R.id.map_navigation_root).isShown());
        a.onBackPressed();
        assertFalse(a.findViewById(R.id.map_navigation_root).isShown());
        assertTrue(a.findViewById(R.id.search_box).isShown());
    }

    @Test
    public void guidanceFollowsTheLocationToTheDestinationAndExitReturnsToThePlanner() throws Exception {
        MapActivity a = start(KAWRAN_BAZAR);
        openPlanner(a);
        pickOnMap(a, R.id.map_dir_dest_holder, FARMGATE);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.nav_bottom_summary_details).isShown(), 5000));

        ((ViewGroup) a.findViewById(R.id.nav_bottom_navigation_mode_holder)).getChildAt(0).performClick();
        AppRun.loop(300);
        assertTrue(a.findViewById(R.id.navigation_layout).isShown());
        assertFalse(a.findViewById(R.id.map_navigation_root).isShown());
        assertEquals(a.getString(R.string.navigation_depart), text(a, R.id.navigation_instruction));

        // The fix is moved to the route's end point, and the instruction text is polled until it
        // switches from depart to arrive.
        Position end = routeLine(a).get(1);
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(end.getLatitude());
        there.setLongitude(end.getLongitude());
        there.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
        assertTrue(AppRun.until(() -> text(a, R.id.navigation_instruction).equals(a.getString(R.string.navigation_arrive)), 3000));

        a.findViewById(R.id.navigation_exit).performClick();
        assertFalse(a.findViewById(R.id.navigation_layout).isShown());
        assertTrue(a.findViewById(R.id.nav_bottom_summary_details).isShown());
        // Leaving guidance keeps the planned route drawn and its summary visible.
        assertNotNull(a.map.getLayer("mapbox-navigation-route"));
    }

    @Test
    public void trafficGetsTheServersSegmentsForTheViewFetchesAgainElsewhereTurnsOffAndStaysOnAfterARestart() throws Exception {
        MapActivity a = start(KAWRAN_BAZAR);
        // At zoom 14 on this point the traffic fetch for the view returns two segments.
        moveCamera(a, KAWRAN_BAZAR, 14);
        ((ViewGroup) a.findViewById(R.id.map_menu_items)).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        // The traffic row is in the popup the first menu child opens; clicking it turns traffic on
        // and starts a fetch.
        popup.getContentView().findViewById(R.id.traffic_layer_row).performClick();

        assertTrue(AppRun.until(() -> features(a, "traffic-layer-source").size() == 2, 5000));
        // Each served segment keeps its own colour property, given once as a hex value and once as
        // a colour name.
        assertEquals("#641E16", features(a, "traffic-layer-source").get(0).getStringProperty("color"));
        assertEquals("orange", features(a, "traffic-layer-source").get(1).getStringProperty("color"));
        assertEquals("visible", a.map.getLayer("traffic-layer").getVisibility().getValue());

        // Moving to a different area at zoom 16 triggers a new fetch whose single segment starts
        // near this point.
        moveCamera(a, new LatLng(23.7315, 90.4125), 16);
        assertTrue(AppRun.until(() -> features(a, "traffic-layer-source").size() == 1, 5000));
        assertAt(new LatLng(23.7300, 90.4070), ((LineString) features(a, "traffic-layer-source").get(0).getGeometry()).getCoordinates().get(0));
        // The popup stays open, so the same row toggles traffic off and on again.
        View trafficRow = popup.getContentView().findViewById(R.id.traffic_layer_row);
        trafficRow.performClick();
        assertEquals("none", a.map.getLayer("traffic-layer").getVisibility().getValue());
        // Moved while off and turned on again: the next fetch waits what is left of five minutes.
        moveCamera(a, KAWRAN_BAZAR, 14);
        trafficRow.performClick();
        AppRun.loop(2000);
        // Two seconds after traffic is turned back on, the source still holds the one segment from
        // the earlier fetch.
        assertEquals(1, features(a, "traffic-layer-source").size());
        popup.dismiss();

        // A new launch must restore traffic as visible, and after the camera moves it fetches the
        // two segments for the first view again.
        MapActivity b = (MapActivity) AppRun.launch();
        assertTrue(AppRun.until(() -> b.map != null && b.map.getLayer("traffic-layer") != null, 10000));
        assertEquals("visible", b.map.getLayer("traffic-layer").getVisibility().getValue());
        AppRun.loop(500);
        moveCamera(b, KAWRAN_BAZAR, 14);
        assertTrue(AppRun.until(() -> features(b, "traffic-layer-source").size() == 2, 5000));
    }

    @Test
    public void satelliteShowsItsLayerUnderTheRoadCasingHidesItAndShowsItAgainAndTheBusRowIsComing() throws Exception {
        MapActivity a = start(KAWRAN_BAZAR);
        ((ViewGroup) a.findViewById(R.id.map_menu_items)).getChildAt(0).performClick();
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();

        // Choosing satellite adds a raster layer and its source and shows the layer.
        popup.findViewById(R.id.satellite_layer_row).performClick();
        List<Layer> layers = a.map.getLayers();
        Layer raster = a.map.getLayer("raster-layer");
        assertEquals("visible", raster.getVisibility().getValue());
        // The raster layer must sit directly below the road-casing layer in the style's layer
        // list.
        assertEquals(layers.indexOf(a.map.getLayer("tunnel-service-track-casing")) - 1, layers.indexOf(raster));
        assertNotNull(a.map.getMap().getSource("satellite-source"));

        popup.findViewById(R.id.default_layer_row).performClick();
        // The old layer object reads "none" after the switch back, while lookups by id find
        // neither the layer nor its source.
        assertEquals("none", raster.getVisibility().getValue());
        assertNull(a.map.getLayer("raster-layer"));
        assertNull(a.map.getMap().getSource("satellite-source"));
        popup.findViewById(R.id.satellite_layer_row).performClick();
        assertEquals("visible", a.map.getLayer("raster-layer").getVisibility().getValue());
        // The index comes from the layer list taken before the switch, so the layers below the
        // casing must be the same as before.
        assertEquals(layers.indexOf(a.map.getLayer("tunnel-service-track-casing")) - 1, a.map.getLayers().indexOf(a.map.getLayer("raster-layer")));
        assertNotNull(a.map.getMap().getSource("satellite-source"));

        popup.findViewById(R.id.bus_layer_row).performClick();
        // The bus row is not built yet and only shows a coming-soon toast.
        assertEquals(a.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
    }
}
