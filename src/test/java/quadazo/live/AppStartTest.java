/*
 * Robolectric tests of the app's first screen against the local server. Signed out, the launch
 * must end on LoginActivity with its three sign-in buttons. Signed in, it must end on MapActivity,
 * whose map loads the server's style and whose splash hides. Granting location later must add the
 * traffic layer, and a paused map must leave no location listeners. A last test opens address
 * search before any location fix and checks that its traffic timer thread starts with it and stops
 * when it is destroyed.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quadazo.live.auth.LoginActivity;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        LocalServer.start();
        AppRun.newProcess();
    }

    @Test
    public void signedOutStartEndsOnLoginWithItsThreeButtons() throws Exception {
        Activity activity = AppRun.launch();

        assertTrue(activity instanceof LoginActivity);
        // Each sign-in button is a ViewGroup whose second child holds its label, so a missing or
        // empty label fails the check.
        for (int id : new int[]{R.id.google_login, R.id.facebook_login, R.id.sms_login}) {
            ViewGroup button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(((TextView) button.getChildAt(1)).length() > 0);
        }
    }

    @Test
    public void signedInStartShowsSearchAndHomeTabsAndTheMapWithTheServersStyle() throws Exception {
        AppRun.signIn("facebook", "start-test-token");
        MapActivity activity = (MapActivity) AppRun.launch();

        assertTrue(activity.findViewById(R.id.search_box).isShown());
        assertTrue(activity.findViewById(R.id.search_home_tabs).isShown());
        // The map object is set asynchronously after the style loads, so it is polled for up to 10
        // s before its layers are read.
        assertTrue(AppRun.until(() -> activity.map != null, 10000));
        // "poi-level-3" only exists if the style served by the local server was applied.
        assertNotNull(activity.map.getLayer("poi-level-3"));
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE, 10000));

        // Location granted in the dialog brings the traffic layer without a restart; a start with
        // it, paused, leaves no location updates running.
        assertNull(activity.map.getLayer("traffic-layer"));
        // The shadow grant must come first, so that the app's own permission check passes when it
        // handles the result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the result handler directly, as the permission dialog would, with request code 1
        // and a single granted fine-location permission.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppRun.until(() -> activity.map.getLayer("traffic-layer") != null, 2000));
        // A second, fresh MapActivity is set up and paused; afterwards the shadow LocationManager
        // must report no update listeners.
        Robolectric.buildActivity(MapActivity.class).setup().pause();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void addressSearchOpensWithoutALocationFixAndItsLayersWaitForItsMapAndStopWithIt() throws Exception {
        AppRun.signIn("facebook", "start-test-token");
        MapActivity map = (MapActivity) AppRun.launch();
        assertTrue(AppRun.until(() -> map.map != null, 10000));
        // Traffic visibility is saved as on, so AddressSearch creates the traffic layer and its
        // timer thread; the current timer count is the baseline.
        AppConstants.saveTrafficLayerVisibility(map, true);
        long timers = AppRun.timerThreads();

        // No fix yet: the screen opens at the map's centre; satellite tapped before its map is
        // ready is ignored; closing it ends the traffic layer's timer.
        map.findViewById(R.id.btn_search_navigation).performClick();
        // Only create() runs here, so the search screen's map is not ready yet when the layers
        // button and satellite row are clicked.
        ActivityController<AddressSearch> controller = Robolectric.buildActivity(AddressSearch.class, shadowOf(map).getNextStartedActivity()).create();
        AddressSearch search = controller.get();
        // The layers button is the second child of the map view's parent in AddressSearch's
        // layout.
        View layers = ((ViewGroup) search.findViewById(R.id.mapView).getParent()).getChildAt(1);
        layers.performClick();
        shadowOf(search.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.satellite_layer_row).performClick();

        // The remaining lifecycle steps let the map load; a timer thread above the baseline
        // appears within 10 s.
        controller.start().postCreate(null).resume().visible();
        assertTrue(AppRun.until(() -> AppRun.timerThreads() > timers, 10000));
        controller.pause().stop().destroy();
        // After pause, stop and destroy, the timer count must fall back to the baseline within 2
        // s.
        assertTrue(AppRun.until(() -> AppRun.timerThreads() == timers, 2000));
    }
}
