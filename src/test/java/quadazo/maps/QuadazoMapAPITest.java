/*
 * Exercises QuadazoMapAPI's text and nearby search, place and region details, reverse geocoding
 * and bus routing against the local server that LocalServer starts. Each API call reports through
 * a callback, which fills an Answer with its value, tag and status. Answer.await then runs
 * Robolectric's main looper until that callback has fired. The tests check the fields callers
 * read, that the caller's tag comes back unchanged, and that an error status comes with a null
 * value.
 */
package quadazo.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class QuadazoMapAPITest {

    /**
     * Origin for the distance ordering and range checks below.
     */
    private static final LatLng DHANMONDI = new LatLng(23.7465, 90.3770);

    private QuadazoMapAPI mApi;

    /** One answer from a callback: its value, tag and status. */
    private static class Answer<T> {
        T value;
        /**
         * The tag the caller passed in (7, 8, 9 or 0 here), echoed back by the API.
         */
        int counter;
        /**
         * -1 means no answer has arrived yet; await polls on it.
         */
        int status = -1;

        void set(T value, int counter, int status) {
            this.value = value;
            this.counter = counter;
            this.status = status;
        }

        /**
         * Polls for up to 5000 ms, idling the main looper and sleeping 10 ms each round. If no
         * callback ever sets a status, it fails after about 5 s.
         */
        Answer<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (status == -1 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer in 5 s", status != -1);
            return this;
        }
    }

    @Before
    public void setUp() {
        LocalServer.start();
        // English is chosen because the assertions compare English names, including the one found
        // by a Bangla query.
        mApi = QuadazoMapAPI.initialize(RuntimeEnvironment.getApplication(), "test-token");
        mApi.setLang("en");
    }

    /**
     * distanceBetween writes the distance in metres into result[0].
     */
    private static float metres(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    @Test
    public void textSearchGivesMatchingPlacesNearestFirstWithTheCallersTag() throws Exception {
        Answer<List<SearchAPI.SearchResultItem>> answer = new Answer<>();
        // Tag 7 goes in and must come back in answer.counter.
        mApi.getLocationsByQuery("gulshan", DHANMONDI, 0, false, 7, answer::set);
        List<SearchAPI.SearchResultItem> list = answer.await().value;

        assertEquals(7, answer.counter);
        assertTrue(list.size() >= 3);
        // Every name must contain the query. Each item must also be no nearer to DHANMONDI than
        // the one before it, which means nearest first.
        for (int i = 0; i < list.size(); i++) {
            assertTrue(list.get(i).name, list.get(i).name.toLowerCase().contains("gulshan"));
            if (i > 0) {
                assertTrue(metres(DHANMONDI, list.get(i - 1).position) <= metres(DHANMONDI, list.get(i).position));
            }
        }
        SearchAPI.SearchResultItem market = null;
        for (SearchAPI.SearchResultItem item : list) {
            if (item.name.equals("Gulshan Market")) {
                market = item;
            }
        }
        assertEquals("shopping_mall", market.type);
        assertEquals(23.7800, market.position.getLatitude(), 1e-6);
        assertEquals(90.4170, market.position.getLongitude(), 1e-6);

        Answer<List<SearchAPI.SearchResultItem>> bangla = new Answer<>();
        // A null origin is accepted. The answer still gives the English name, because the language
        // set in setUp is "en".
        mApi.getLocationsByQuery("ধানমন্ডি লেক", null, 0, false, 8, bangla::set);
        assertEquals("Dhanmondi Lake", bangla.await().value.get(0).name);
        assertEquals(8, bangla.counter);
    }

    @Test
    public void nearbyByTypeGivesOnlyThatTypeWithinTheRange() throws Exception {
        Answer<List<SearchAPI.SearchResultItem>> answer = new Answer<>();
        // The range 2.0f is checked against 2000 metres below, so it is taken in kilometres.
        mApi.getNearbyPOIByType(DHANMONDI, 2.0f, "pharmacy", 0, answer::set);
        List<SearchAPI.SearchResultItem> list = answer.await().value;

        assertEquals(0, answer.counter);
        assertFalse(list.isEmpty());
        for (SearchAPI.SearchResultItem item : list) {
            assertEquals("pharmacy", item.type);
            assertTrue(item.name, metres(DHANMONDI, item.position) <= 2000);
        }
    }

    @Test
    public void placeDetailsAndReverseGeocodingGiveTheFieldsCallersRead() throws Exception {
        Answer<JSONObject> place = new Answer<>();
        // This callback passes only the object and the status, so the lambda supplies tag 0.
        mApi.getPOIDetails("p6", "place", DHANMONDI, (object, status) -> place.set(object, 0, status));
        JSONObject details = place.await().value;
        assertEquals("Panthapath Shopping Centre", details.getString("name_en"));
        assertEquals("পান্থপথ শপিং সেন্টার", details.getString("name_bn"));
        // "location" holds a JSON array as text, latitude first: 23.7510, then 90.3900.
        JSONArray location = new JSONArray(details.getString("location"));
        assertEquals(23.7510, location.getDouble(0), 1e-6);
        assertEquals(90.3900, location.getDouble(1), 1e-6);

        Answer<JSONObject> region = new Answer<>();
        mApi.getPOIDetails("r1", "region", null, (object, status) -> region.set(object, 0, status));
        JSONObject outline = region.await().value;
        // A region answer carries an admin_level and a "geometry" string. That string parses to an
        // object whose nested geometry is a Polygon.
        assertTrue(outline.optInt("admin_level", 0) >= 7);
        assertEquals("Polygon", new JSONObject(outline.optString("geometry")).getJSONObject("geometry").getString("type"));

        Answer<JSONObject> address = new Answer<>();
        // The point asked about is 23.7553; the nearest stored address, House 12, lies at 23.7555.
        mApi.getReverseAddress(new LatLng(23.7553, 90.3747), DHANMONDI, (object, status) -> address.set(object, 0, status));
        JSONObject nearest = address.await().value;
        assertEquals("House 12", nearest.getString("house_number_en"));
        assertEquals("রোড ২৭, ধানমন্ডি", nearest.getString("addr_bn"));
        assertEquals(23.7555, new JSONArray(nearest.getString("location")).getDouble(0), 1e-6);
    }

    @Test
    public void journeyPlannerGivesABusRouteBetweenTwoPoints() throws Exception {
        LatLng from = new LatLng(23.7555, 90.3745);
        LatLng to = new LatLng(23.7330, 90.4175);
        Answer<JSONObject> answer = new Answer<>();
        mApi.getBusRoute(from, to, (object, status) -> answer.set(object, 0, status));
        JSONArray route = answer.await().value.getJSONArray("direct_route");

        JSONObject walk = route.getJSONObject(0);
        assertEquals("walk", walk.getString("criteria"));
        // The walk leg's geometry is an encoded polyline with precision 6. Its first point must
        // equal the start coordinates.
        Position start = LineString.fromPolyline(walk.getString("geometry"), 6).getCoordinates().get(0);
        assertEquals(from.getLatitude(), start.getLatitude(), 1e-6);
        assertEquals(from.getLongitude(), start.getLongitude(), 1e-6);

        // The route runs walk, then ride, and ends with another walk. The ride's last stoppage is
        // Motijheel.
        JSONObject ride = route.getJSONObject(1);
        assertEquals("drive", ride.getString("criteria"));
        assertTrue(ride.getDouble("length") > 0 && ride.getDouble("time") > 0 && ride.getInt("fare") > 0);
        JSONArray stops = ride.getJSONArray("stoppage");
        assertEquals("Motijheel", stops.getJSONObject(stops.length() - 1).getString("name"));
        assertTrue(ride.getJSONArray("route_details").getJSONObject(0).getJSONArray("bus").length() > 0);
        assertEquals("walk", route.getJSONObject(route.length() - 1).getString("criteria"));
    }

    @Test
    public void anErrorAnswerGivesNull() throws Exception {
        Answer<JSONObject> missing = new Answer<>();
        // An unknown id gives status 404 and a null object.
        mApi.getPOIDetails("no-such-place", "place", null, (object, status) -> missing.set(object, 0, status));
        assertNull(missing.await().value);
        assertEquals(404, missing.status);

        Answer<List<SearchAPI.SearchResultItem>> refused = new Answer<>();
        // A blank query is refused with 400 and a null list, yet tag 9 still comes back.
        mApi.getLocationsByQuery(" ", null, 0, false, 9, refused::set);
        assertNull(refused.await().value);
        assertEquals(9, refused.counter);
        assertEquals(400, refused.status);
    }
}
