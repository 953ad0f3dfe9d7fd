/*
 * Drives the map screen's search flows against the local test server: typed suggestions, full
 * searches with markers, nearby categories and bus stops, place details, recent searches, map
 * taps, a search id passed in the intent, and spoken input. setUp starts the server, starts a
 * fresh process, signs in, grants fine location and sends a fix before any activity exists; start
 * then waits for the map and sends the fix again. The fields hold the activity and its search box
 * for the current test, and the helpers read or click only the rows a RecyclerView has laid out.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quadazo.live.navigation.AllReviews;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Read when the test instance is built, before setUp starts a new process.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MapActivity mActivity;
    private EditText mBox;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        AppRun.newProcess();
        AppRun.signIn("facebook", "search-test");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is sent before the activity starts, so it can already be there when the map
        // screen first asks for a location.
        locate();
    }

    /** The device reports its position (Dhanmondi). */
    private void locate() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.7465);
        location.setLongitude(90.378);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void start(Intent intent) throws Exception {
        mActivity = (MapActivity) AppRun.start(intent);
        assertTrue(AppRun.until(() -> mActivity.map != null, 10000));
        // Sent again once the map is ready, so the screen's own location listener receives a fix.
        locate();
        AppRun.loop(500);
        mBox = mActivity.findViewById(R.id.search_box);
    }

    private void start() throws Exception {
        start(new Intent(mApp, MapActivity.class));
    }

    /** The user taps into the search box (the host's activity doesn't track focus itself). */
    private void focusBox() {
        mBox.requestFocus();
        shadowOf(mActivity).setCurrentFocus(mBox);
    }

    /**
     * Reads only the rows the RecyclerView has attached, not every adapter item; rows without the
     * text view, or with it hidden, are skipped.
     */
    private List<String> texts(int listId, int textId) {
        RecyclerView list = mActivity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private boolean listShows(int listId, String title) {
        // Needs both the list to be visible and the title to be among its laid-out rows.
        return mActivity.findViewById(listId).isShown() && texts(listId, R.id.title).contains(title);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Matches the exact title with no waiting or visibility check, so callers first wait with
     * listShows; it throws if no laid-out row matches.
     */
    private void clickRow(int listId, String title) {
        RecyclerView list = mActivity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The position is a child index, so it counts only laid-out cells in grid order.
     */
    private void clickHomeGrid(int position) {
        RecyclerView grid = mActivity.findViewById(R.id.grid_search_items);
        grid.getChildAt(position).performClick();
    }

    @Test
    public void typedTextShowsServerSuggestionsAndSearchShowsListAndMarkers() throws Exception {
        start();
        focusBox();
        // "lake", typed a second after the box was built, is sent at once; "gul", typed 900 ms
        // later, waits out the box's 1000 ms delay: a second on, with the looper's clock held, the
        // list shows the answer for "lake".
        AppRun.loop(1000);
        long typed = System.currentTimeMillis();
        mBox.setText("lake");
        // Sleeps until 900 ms after the first text; Math.max keeps the sleep from being negative
        // if that time has already passed.
        Thread.sleep(Math.max(0, typed + 900 - System.currentTimeMillis()));
        mBox.setText("gul");
        Thread.sleep(1000);
        // Only main-looper tasks due within the next 100 ms run, so the list checked next still
        // holds the "lake" answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("ধানমন্ডি লেক", "লেক ভিউ রেস্তোরাঁ", "গুলশান লেক পার্ক"), texts(R.id.search_result_list, R.id.title));
        // Once the looper runs on, the delayed "gul" request answers with five items, and every
        // title starts with the Gulshan prefix.
        assertTrue(AppRun.until(() -> listShows(R.id.search_result_list, "গুলশান মার্কেট"), 5000));
        assertEquals(5, ((RecyclerView) mActivity.findViewById(R.id.search_result_list)).getAdapter().getItemCount());
        for (String title : texts(R.id.search_result_list, R.id.title)) {
            assertTrue(title, title.startsWith("গুলশান"));
        }

        mBox.setText("gu");
        // A two-letter text brings back the home tabs instead of a suggestion list.
        assertTrue(AppRun.until(() -> mActivity.findViewById(R.id.search_home_tabs).isShown(), 3000));

        mBox.setText("gulshan lake");
        // The search action runs a full search; its results go to the nearby list, and one feature
        // goes into the marker source.
        mBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.until(() -> listShows(R.id.nearby_search_result_list, "গুলশান লেক পার্ক"), 5000));
        assertEquals(1, ((GeoJsonSource) mActivity.map.getSource("marker-group-source")).querySourceFeatures(null).size());

        // With no active network reported, typing again must show the no-internet toast instead of
        // sending a request.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mActivity.onBackPressed();
        focusBox();
        mBox.setText("lake");
        AppRun.loop(300);
        assertEquals(mActivity.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyCategoryShowsOnlyItsTypeAlsoAfterATypedSearch() throws Exception {
        start();
        focusBox();
        mBox.setText("lake");
        assertTrue(AppRun.until(() -> listShows(R.id.search_result_list, "লেক ভিউ রেস্তোরাঁ"), 5000));
        // The box is cleared and unfocused so that back returns to the home grid.
        mBox.setText("");
        shadowOf(mActivity).setCurrentFocus(null);
        mActivity.onBackPressed();

        clickHomeGrid(1);
        assertTrue(AppRun.until(() -> mActivity.findViewById(R.id.nearby_search_result_list).isShown(), 5000));
        // The category search keeps only the restaurant, even though the earlier typed search had
        // also listed the lake, and the box shows the category name.
        assertEquals(Arrays.asList("লেক ভিউ রেস্তোরাঁ"), texts(R.id.nearby_search_result_list, R.id.title));
        assertEquals(mActivity.getString(R.string.restaurant), mBox.getText().toString());

        clickRow(R.id.nearby_search_result_list, "লেক ভিউ রেস্তোরাঁ");
        assertTrue(AppRun.until(() -> text(R.id.poi_details_phone).equals("01711000101"), 5000));
    }

    @Test
    public void busStopsNearMeListTheStationsAndWalkRoutesToOne() throws Exception {
        start();
        clickHomeGrid(0);
        assertTrue(AppRun.until(() -> mActivity.findViewById(R.id.nearby_search_result_list).isShown(), 5000));
        // The rows list their station titles in the served order, and the first row shows one bus
        // at 1.0 km.
        assertEquals(Arrays.asList("সায়েন্স ল্যাব", "ধানমন্ডি ২৭"), texts(R.id.nearby_search_result_list, R.id.bus_title));
        assertEquals("১টি বাস", texts(R.id.nearby_search_result_list, R.id.bus_count).get(0));
        assertEquals("১.০ কি. মি.", texts(R.id.nearby_search_result_list, R.id.bus_distance).get(0));
        assertEquals(Arrays.asList("আসাদ গেট", "আসাদ গেট"), texts(R.id.nearby_search_result_list, R.id.bus_0));

        ((RecyclerView) mActivity.findViewById(R.id.nearby_search_result_list)).getChildAt(0).findViewById(R.id.walk_btn).performClick();
        assertTrue(AppRun.until(() -> mActivity.findViewById(R.id.map_navigation_root).isShown(), 3000));
        assertEquals("সায়েন্স ল্যাব", text(R.id.map_dir_dest));
    }

    @Test
    public void chosenResultShowsTheServersDetailsAndJoinsRecentSearches() throws Exception {
        start();
        focusBox();
        mBox.setText("lake view");
        assertTrue(AppRun.until(() -> listShows(R.id.search_result_list, "লেক ভিউ রেস্তোরাঁ"), 5000));
        clickRow(R.id.search_result_list, "লেক ভিউ রেস্তোরাঁ");

        // The phone number arriving marks the server's details as loaded; the panel and its other
        // fields are checked after that.
        assertTrue(AppRun.until(() -> text(R.id.poi_details_phone).length() > 0, 5000));
        assertTrue(mActivity.findViewById(R.id.map_poi_details_root).isShown());
        assertEquals("লেক ভিউ রেস্তোরাঁ", text(R.id.poi_details_title));
        assertEquals("রোড ২, ধানমন্ডি", text(R.id.poi_details_address));
        assertEquals("01711000101", text(R.id.poi_details_phone));
        assertEquals("http://www.mapservice.example/p1", text(R.id.poi_details_web));

        shadowOf(mActivity).setCurrentFocus(null);
        mActivity.onBackPressed();
        // After back, the opened place is listed among recent searches, and opening it from there
        // shows the same details.
        assertTrue(AppRun.until(() -> listShows(R.id.search_home_recent, "লেক ভিউ রেস্তোরাঁ"), 5000));
        clickRow(R.id.search_home_recent, "লেক ভিউ রেস্তোরাঁ");
        assertTrue(AppRun.until(() -> text(R.id.poi_details_phone).equals("01711000101"), 5000));
        assertTrue(mActivity.findViewById(R.id.map_poi_details_root).isShown());
    }

    @Test
    public void longPressDropsAPinWithTheReverseGeocodedAddress() throws Exception {
        start();
        mActivity.map.setLatLng(new LatLng(23.7555, 90.3746));
        // The second argument is the hold passed to AppRun.touch; the test name treats this touch
        // as a long press that drops a pin at the map's set centre.
        AppRun.touch(mActivity.findViewById(R.id.mapView), 1000);

        assertTrue(AppRun.until(() -> text(R.id.poi_details_address).length() > 0, 5000));
        assertEquals("বাড়ি ১২, রোড ২৭", text(R.id.poi_details_title));
        assertEquals("রোড ২৭, ধানমন্ডি", text(R.id.poi_details_address));
        assertTrue(mActivity.findViewById(R.id.pinned_new_poi).isShown());
        assertTrue(mActivity.findViewById(R.id.pinned_feedback_btn).isShown());
    }

    @Test
    public void tapsOnTheBaseMapOpenItsPlacesAndRegions() throws Exception {
        start();
        // The camera is centred on the restaurant's point at zoom 16, so a touch at the view's
        // centre lands on that place.
        mActivity.map.setCameraPosition(new CameraPosition.Builder().target(new LatLng(23.7465, 90.3760)).zoom(16).build());
        AppRun.touch(mActivity.findViewById(R.id.mapView), 0);
        assertTrue(AppRun.until(() -> text(R.id.poi_details_phone).equals("01711000101"), 5000));
        assertEquals("লেক ভিউ রেস্তোরাঁ", text(R.id.poi_details_title));

        mActivity.map.setLatLng(new LatLng(23.746, 90.375));
        AppRun.touch(mActivity.findViewById(R.id.mapView), 0);
        // Tapping a region puts its name in the box and fills the outline source with a polygon.
        assertEquals("ধানমন্ডি", mBox.getText().toString());
        GeoJsonSource outline = (GeoJsonSource) mActivity.map.getSource("quadazo-fill-source");
        assertTrue(AppRun.until(() -> !outline.querySourceFeatures(null).isEmpty(), 5000));
        assertEquals("Polygon", outline.querySourceFeatures(null).get(0).getGeometry().getType());
    }

    @Test
    public void customSearchIdOpensThatPlace() throws Exception {
        start(new Intent(mApp, MapActivity.class).putExtra("customSearchID", "a1"));
        assertTrue(AppRun.until(() -> text(R.id.poi_details_address).length() > 0, 5000));
        assertEquals("বাড়ি ১২, রোড ২৭", text(R.id.poi_details_title));
        assertEquals("রোড ২৭, ধানমন্ডি", text(R.id.poi_details_subtitle));

        // Drains activities started earlier so that the next started activity read is the one the
        // reviews click starts.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
        }
        mActivity.findViewById(R.id.poi_details_reviews).performClick();
        Intent reviews = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AllReviews.class.getName(), reviews.getComponent().getClassName());
        // The reviews screen gets the same id that opened the place.
        assertEquals("a1", reviews.getStringExtra("id"));

        // Opened again, the place is fetched without a new request queue.
        long before = AppRun.volleyThreads();
        Activity again = Robolectric.buildActivity(MapActivity.class, new Intent(mApp, MapActivity.class).putExtra("customSearchID", "a1")).create().get();
        assertTrue(AppRun.until(() -> ((TextView) again.findViewById(R.id.poi_details_address)).length() > 0, 5000));
        // The count of request-queue threads is the same after the second activity has loaded the
        // place.
        assertEquals(before, AppRun.volleyThreads());
    }

    @Test
    public void spokenTextGoesIntoTheBoxAndSearches() throws Exception {
        start();
        focusBox();
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
        }
        mActivity.findViewById(R.id.btn_search_mic).performClick();
        Intent speech = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

        // The recogniser result holds two alternatives; only the first, "lake", is expected in the
        // box, and it then brings up suggestions.
        shadowOf(mActivity).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lake", "late"))));
        assertEquals("lake", mBox.getText().toString());
        assertTrue(AppRun.until(() -> listShows(R.id.search_result_list, "ধানমন্ডি লেক"), 5000));
    }
}
