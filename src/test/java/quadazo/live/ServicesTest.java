/*
 * Drives the app's service screens end to end under Robolectric against LocalServer: the category
 * list and its two sort orders on the map, a provider's page with call, SMS and paged reviews,
 * posting and changing a review, the multi-card form that adds a service, the paged usage history
 * and the availability switch. setUp starts the server and a new app process before each test, and
 * each test signs in under its own identity string through AppRun.signIn. Each test then clicks
 * views and polls with AppRun.until until the screen or the server's records match. Most tests
 * read AppRun.volleyThreads() before acting and assert the same count at the end. The private
 * helpers at the bottom wrap the repeated steps of posting to the server, reviewing, taking a
 * photo, picking in a selection dialog and reading texts.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;
import quadazo.live.service.ServiceDetailsActivity;
import quadazo.live.service.ServiceHistoryActivity;
import quadazo.live.service.ServiceItem;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Taken once per test instance; the same Application is used to grant permissions, get the
     * location manager and send the phone broadcasts.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The JDK's HttpURLConnection, which Volley uses here, refuses PATCH; Android's allows it. */
    @BeforeClass
    public static void allowPatch() throws Exception {
        // Calling a static method first makes the JVM initialise HttpURLConnection, so its static
        // methods array is already filled when it is read below.
        HttpURLConnection.getFollowRedirects();
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        // The array is read and replaced through its static base and offset, which goes past the
        // field's private and final modifiers that plain reflection would have to deal with.
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        String[] allowed = (String[]) unsafe.getObject(base, offset);
        // PATCH is appended only when absent, so running this hook again in the same JVM adds no
        // second entry; the copy is one slot longer, e.g. seven methods become eight with PATCH
        // last.
        if (!String.join(",", allowed).contains("PATCH")) {
            String[] more = java.util.Arrays.copyOf(allowed, allowed.length + 1);
            more[allowed.length] = "PATCH";
            unsafe.putObject(base, offset, more);
        }
    }

    @Before
    public void setUp() {
        // Each test begins with the server running and a new process as AppRun models it, so what
        // an earlier test left in the app does not shape this one.
        LocalServer.start();
        AppRun.newProcess();
    }

    @Test
    public void categoryListsTheServersProvidersNearbyThenByRating() throws Exception {
        AppRun.signIn("facebook", "services-list");
        // Location permission and an enabled GPS provider with a fresh, 5 m accurate fix are set
        // up before launch, so the map has a position when it starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location mirpur = new Location(LocationManager.GPS_PROVIDER);
        mirpur.setLatitude(23.806);
        mirpur.setLongitude(90.369);
        mirpur.setTime(System.currentTimeMillis());
        mirpur.setAccuracy(5);
        LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(mirpur);
        MapActivity map = (MapActivity) AppRun.launch();
        // Waits up to 10 s for the map object; the same fix is then simulated again, so a location
        // update also arrives after the map exists.
        AppRun.until(() -> map.map != null, 10000);
        shadowOf(locationManager).simulateLocation(mirpur);
        ViewPager pager = map.findViewById(R.id.search_pager);
        // Page 1 of the search pager holds the categories; the list must settle at exactly four
        // rows before row 1's title is checked.
        pager.setCurrentItem(1);
        RecyclerView categories = pager.getChildAt(1).findViewById(R.id.search_services_list);
        assertTrue(AppRun.until(() -> categories.getChildCount() == 4, 5000));
        assertEquals("প্লাম্বার", ((TextView) categories.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // A second of looping lets pending work finish, so the thread count taken next is a
        // settled baseline.
        AppRun.loop(1000);
        long before = AppRun.volleyThreads();
        // Tapping the category shows the provider list, which in its default order must hold
        // exactly the two providers with the nearby one first.
        categories.getChildAt(1).performClick();
        RecyclerView providers = map.findViewById(R.id.search_result_list);
        assertTrue(AppRun.until(() -> providers.isShown() && providers.getChildCount() == 2, 5000));
        assertEquals("মিরপুর প্লাম্বিং", title(providers, 0));
        assertEquals("রহিম ইলেকট্রিক ওয়ার্কস", title(providers, 1));

        // The top-rated button reorders the same two rows; the wait ends once row 0 starts with
        // the other provider's name, and its rating shows in Bengali digits.
        map.findViewById(R.id.service_top_rated).performClick();
        assertTrue(AppRun.until(() -> title(providers, 0).startsWith("রহিম"), 5000));
        assertEquals("৪.২", ((TextView) providers.getChildAt(0).findViewById(R.id.rating)).getText().toString());
        assertEquals("মিরপুর প্লাম্বিং", title(providers, 1));
        // The category load and both sorts must have left no extra Volley threads behind.
        assertEquals(before, AppRun.volleyThreads());
    }

    @Test
    public void providerPageShowsTheServersDetailsCallSmsAndReviewsPageByPage() throws Exception {
        User user = AppRun.signIn("facebook", "services-page");
        long before = AppRun.volleyThreads();
        // Rating and review count of 0 in the item mean the name, services, address, count and the
        // three shown reviews all have to come from the server.
        ServiceDetailsActivity page = openPage(1, 0, 0);
        assertTrue(AppRun.until(() -> page.findViewById(R.id.call_btn).isShown(), 5000));
        assertEquals("রহিম ইলেকট্রিক ওয়ার্কস", text(page, R.id.name));
        assertEquals("ইলেকট্রিশিয়ান, প্লাম্বার", text(page, R.id.services));
        assertEquals("রোড ২৭, ধানমন্ডি", text(page, R.id.poi_details_address));
        assertTrue(text(page, R.id.rating_count).contains("১২"));
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.review_holder)).getChildCount());

        page.findViewById(R.id.call_btn).performClick();
        // The dial intent must carry the provider's number as a tel: URI.
        assertEquals("tel:01811000201", shadowOf(page).getNextStartedActivity().getDataString());
        // A call to the provider that lasts over 35 s is reported as the service taken
        mApp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "01811000201"));
        // Order matters: the outgoing number first ties the call to this provider, then OFFHOOK
        // stores the start time that the IDLE broadcast compares against.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        AppRun.loop(100);
        Field offHook = ServiceDetailsActivity.class.getDeclaredField("mOffHookTime");
        offHook.setAccessible(true); // the call went off-hook 36 s ago (the receiver reads the wall clock)
        // Moving the stored start 36000 ms back makes the call last over the 35 s limit when IDLE
        // arrives, without waiting in real time.
        offHook.setLong(page, offHook.getLong(page) - 36000);
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The usage record must name service 1 and the signed-in user's id.
        assertTrue(AppRun.until(() -> LocalServer.records("service_usage").contains("\"service\":1,\"user_id\":" + user.getID() + ","), 5000));
        mApp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "999"));
        AppRun.loop(100); // a later call to a short number is told apart
        page.findViewById(R.id.sms_btn).performClick();
        // The SMS button starts an sms: URI with the same number as the call.
        assertEquals("sms:01811000201", shadowOf(page).getNextStartedActivity().getDataString());

        // The full review list loads 10 items first; scrolling to row 9 fetches the next page,
        // which brings the total to 12.
        page.findViewById(R.id.see_all_reviews).performClick();
        RecyclerView reviews = page.findViewById(R.id.service_review_recycler);
        assertTrue(AppRun.until(() -> reviews.getAdapter().getItemCount() == 10, 5000));
        reviews.smoothScrollToPosition(9);
        assertTrue(AppRun.until(() -> reviews.getAdapter().getItemCount() == 12, 5000));
        reviews.smoothScrollToPosition(11); // the page after the last is empty: the progress goes
        AppRun.loop(1000);
        // After the empty page the progress view must be GONE rather than left spinning.
        assertEquals(View.GONE, page.findViewById(R.id.review_progress).getVisibility());
        assertEquals(before, AppRun.volleyThreads());
    }

    @Test
    public void postedAndChangedReviewUpdateTheShownRatingAndCount() throws Exception {
        User user = AppRun.signIn("facebook", "services-review");
        // A usage of service 5 is recorded first; the page is then expected to show the own-review
        // button.
        post("service_usage/", user, "service=5");
        // Opened as an item with rating 5.0 from one review, the numbers the page updates from.
        ServiceDetailsActivity page = openPage(5, 5.0, 1);
        assertTrue(AppRun.until(() -> page.findViewById(R.id.btn_my_review).isShown(), 5000));

        // Adding a 2-star review to one 5.0 review gives (5.0 + 2) / 2 = 3.5 and a count of two.
        review(page, 2, "Rice had stones.");
        assertTrue(AppRun.until(() -> text(page, R.id.rating_count).contains("২"), 5000));
        assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.rating_bar)).getRating(), 0.01);

        // Changing the same user's review replaces 2 with 4, so (5.0 + 4) / 2 = 4.5 while the
        // count stays two; the server record must hold the new rating and comment.
        review(page, 4, "Better this time.");
        assertTrue(AppRun.until(() -> ((RatingBar) page.findViewById(R.id.rating_bar)).getRating() == 4.5f, 5000));
        assertTrue(text(page, R.id.rating_count).contains("২"));
        assertTrue(LocalServer.records("service_reviews").contains("\"rating\":4.0,\"comment\":\"Better this time.\""));
        // Opened from history (no rating in its item), the page averages from the server's rating and count
        ServiceDetailsActivity again = openPage(5, 0, 0);
        assertTrue(AppRun.until(() -> again.findViewById(R.id.btn_my_review).isShown(), 5000));
        // The server now holds 5.0 and 4.0 over two reviews; changing the user's 4 to 1 gives (5.0
        // + 1) / 2 = 3.
        review(again, 1, "Slow today.");
        assertTrue(AppRun.until(() -> ((RatingBar) again.findViewById(R.id.rating_bar)).getRating() == 3f, 5000));

        // A review the server refuses (a session it no longer knows) says so and changes nothing
        AuthManager.getInstance(mApp).getUser().setAccessToken("expired");
        // The first page is used again, so its bar must stay at the 4.5 it showed before the
        // refused request.
        review(page, 1, "Cold and late.");
        assertTrue(AppRun.until(() -> page.getString(R.string.wrong).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.rating_bar)).getRating(), 0.01);
    }

    @Test
    public void submittedServiceReachesTheServerAndBecomesTheUsersService() throws Exception {
        AppRun.signIn("facebook", "services-add");
        MapActivity map = (MapActivity) AppRun.launch();
        // Drawer item 7 starts the add form for a user with no service; later in this test the
        // same item opens the user's own service page.
        AppRun.drawer(map).setSelection(7, true);
        Intent addIntent = shadowOf(map).getNextStartedActivity();
        long before = AppRun.volleyThreads();
        // The thread baseline is taken before the form opens, so the whole submit is covered by
        // the final check.
        Activity form = AppRun.start(addIntent);
        AppRun.loop(1000);
        type(form, R.id.service_add_name, "Shapla Drivers");
        type(form, R.id.service_add_mobile, "01711000999");
        // Card 1: the service type with row 3 of the category dialog, which later appears on the
        // server as service type 4, plus a person photo.
        form.findViewById(R.id.service).performClick();
        form.findViewById(R.id.service_add_category_text).performClick();
        pick(ShadowDialog.getLatestDialog(), 3);
        photo(form, form.findViewById(R.id.service_add_person_image));
        // Switched to supply with no supply category picked, card 1 isn't done
        form.findViewById(R.id.supply).performClick();
        form.findViewById(R.id.next1).performClick();
        assertEquals(form.getString(R.string.validity_category), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.service_card2).getVisibility());
        // Switching back to service keeps the category picked earlier, so next1 now opens card 2.
        form.findViewById(R.id.service).performClick();
        form.findViewById(R.id.next1).performClick();

        type(form, R.id.service_add_address, "House 3, Road 8");
        form.findViewById(R.id.location_set_button).performClick();
        Intent pickIntent = shadowOf(form).getNextStartedActivity();
        // Taps on satellite and on the confirm item before the picker's map is ready are ignored.
        LocationPickerActivity early = Robolectric.buildActivity(LocationPickerActivity.class, pickIntent).create().get();
        early.layersClicked(early.findViewById(R.id.mapView));
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.satellite_layer_row).performClick();
        shadowOf(early).clickMenuItem(R.id.location_set);
        assertFalse(early.isFinishing());
        // The real picker starts at 23.79, 90.41; that latitude is asserted later on the server's
        // record.
        LocationPickerActivity picker = (LocationPickerActivity) AppRun.start(pickIntent.putExtra("lat", 23.79).putExtra("lng", 90.41));
        assertTrue(AppRun.until(() -> picker.getSupportActionBar() != null, 1000));
        // The layers popup opens at its button's height
        View layers = ((ViewGroup) picker.findViewById(R.id.mapView).getParent()).getChildAt(2);
        layers.performClick();
        View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
        int[] at = new int[2];
        layers.getLocationOnScreen(at);
        // The popup window's y position must equal the button's y on screen.
        assertEquals(at[1], ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).y);
        popup.findViewById(R.id.close).performClick();
        shadowOf(picker).clickMenuItem(R.id.location_set);
        // The picker's result is handed back to the form by hand, as Robolectric does not route it
        // between the two activities.
        shadowOf(form).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.findViewById(R.id.next2).performClick();
        form.findViewById(R.id.service_add_city_text).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        // The city dialog must offer exactly two cities; row 0 is picked and the loop lets the
        // next list load.
        assertEquals(2, ((RecyclerView) cities.findViewById(R.id.selection_recycler)).getAdapter().getItemCount());
        pick(cities, 0);
        AppRun.loop(800);
        form.findViewById(R.id.service_add_thana_text).performClick();
        Dialog thanas = ShadowDialog.getLatestDialog();
        // In the thana dialog only its checkbox is clicked, then done is pressed with no row taps.
        thanas.findViewById(R.id.item_selection_checkbox).performClick();
        pick(thanas);
        AppRun.loop(800);
        form.findViewById(R.id.service_add_area_text).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        ((android.support.v7.widget.SearchView) areas.findViewById(R.id.selection_search)).setQuery("গুলশান", false);
        pick(areas, 0);
        form.findViewById(R.id.next3).performClick();
        // A new form restores the draft: its texts, the picked category and city
        Activity again = AppRun.start(addIntent);
        assertTrue(AppRun.until(() -> text(again, R.id.service_add_name_text).equals("Shapla Drivers"), 3000));
        assertEquals("ড্রাইভার", text(again, R.id.service_add_category_text));
        assertEquals("ঢাকা", text(again, R.id.service_add_city_text));
        // The first form continues: card 4's visiting-card photo and extra info, then send; the
        // form must finish within 8 s.
        form.findViewById(R.id.next4).performClick();
        photo(form, ((ViewGroup) form.findViewById(R.id.visiting_card_image_holder)).getChildAt(0));
        type(form, R.id.service_add_more_info, "Open 9-9");
        form.findViewById(R.id.service_add_send_btn).performClick();
        assertTrue(AppRun.until(form::isFinishing, 8000));
        assertEquals(before, AppRun.volleyThreads());

        JSONArray services = new JSONArray(LocalServer.records("services"));
        // The added service is taken as the last record the server holds.
        JSONObject added = services.getJSONObject(services.length() - 1);
        assertEquals("Shapla Drivers", added.getString("name_en"));
        assertEquals("01711000999", added.getString("phone"));
        assertEquals(23.79, added.getDouble("lat"), 1e-6);
        assertEquals("[4]", added.getJSONArray("service_types").toString());
        assertEquals("[110]", added.getJSONArray("coverage_areas").toString());
        assertEquals(1, added.getJSONArray("images").length());
        int id = added.getInt("id");
        // The stored user's service id must now be the new service's id.
        assertEquals(id, AuthManager.getInstance(mApp).getUser().getServiceId());

        AppRun.drawer(map).setSelection(7, true);
        ServiceItem opened = (ServiceItem) shadowOf(map).getNextStartedActivity().getSerializableExtra("service");
        assertEquals(id, opened.id);
        // The owner's photo, from Glide's memory when the page opens again, isn't covered by a review's letter
        post("review/", AppRun.signIn("facebook", "services-add-guest"), "service=" + id + "&rating=5");
        // Two passes: the first loads the owner's photo, the second opens the page when the photo
        // can come from Glide's memory.
        for (int n = 0; n < 2; n++) {
            ServiceDetailsActivity page = openPage(id, 0, 0);
            assertTrue(AppRun.until(() -> page.findViewById(R.id.review_card).isShown(), 5000));
            AppRun.loop(1000);
            assertTrue(((ImageView) page.findViewById(R.id.profile_image)).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void historyLoadsItsSecondPageOnScrollAndARowOpensTheProvider() throws Exception {
        User user = AppRun.signIn("facebook", "services-history");
        // Twelve usages cycle through services 1, 2, 3 by 1 + i % 3; the last, i = 11, gives 1 + 2
        // = 3.
        for (int i = 0; i < 12; i++) {
            post("service_usage/", user, "service=" + (1 + i % 3));
        }
        long before = AppRun.volleyThreads();
        ServiceHistoryActivity history = (ServiceHistoryActivity) AppRun.start(new Intent(mApp, ServiceHistoryActivity.class));
        RecyclerView rows = history.findViewById(R.id.services_list_view);
        assertTrue(AppRun.until(() -> rows.getAdapter().getItemCount() == 10, 5000));
        rows.getChildAt(0).performClick();
        ServiceItem opened = (ServiceItem) shadowOf(history).getNextStartedActivity().getSerializableExtra("service");
        // Row 0 must open service 3, the service of the last usage posted.
        assertEquals(3, opened.id);

        // Scrolling to the last of the first 10 rows loads the remaining 2 of the 12.
        rows.smoothScrollToPosition(9);
        assertTrue(AppRun.until(() -> rows.getAdapter().getItemCount() == 12, 5000));
        assertEquals(before, AppRun.volleyThreads());
    }

    @Test
    public void availabilitySwitchSetsTheServiceOnlineOnTheServerAndInTheStoredUser() throws Exception {
        User user = AppRun.signIn("facebook", "services-online");
        // The service is created straight through the API, and the user signs in again afterwards
        // so the stored user is read after the service exists.
        int id = new JSONObject(post("service_create/", user,
                "name_en=Online+Tutor&phone=01711000888&type=1&lat=23.75&lng=90.38&service_types=3&coverage_areas=10")).getInt("id");
        AppRun.signIn("facebook", "services-online");
        MapActivity map = (MapActivity) AppRun.launch();
        // The drawer's only switch is found by walking its view tree; it must start off.
        SwitchCompat online = find(AppRun.drawer(map).getDrawerLayout(), SwitchCompat.class);
        assertFalse(online.isChecked());

        long before = AppRun.volleyThreads();
        online.performClick();
        assertTrue(AppRun.until(() -> AuthManager.getInstance(mApp).getUser().isOnline(), 5000));
        assertEquals(before, AppRun.volleyThreads());
        // Only the record whose id matches is checked; it must now be marked online.
        JSONArray services = new JSONArray(LocalServer.records("services"));
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getInt("id") == id) {
                assertTrue(services.getJSONObject(i).getBoolean("online"));
            }
        }
    }

    /**
     * Builds a ServiceItem with just the id, name, rating and review count, the values the page
     * starts from before its server data arrives.
     */
    private ServiceDetailsActivity openPage(int id, double rating, int reviews) throws Exception {
        ServiceItem item = new ServiceItem();
        item.id = id;
        item.name = "?";
        item.rating = rating;
        item.reviews = reviews;
        return (ServiceDetailsActivity) AppRun.start(new Intent(mApp, ServiceDetailsActivity.class).putExtra("service", item));
    }

    /**
     * Opens the own-review dialog, sets the stars and comment and submits; it does not wait, so
     * callers poll for the result.
     */
    private static void review(Activity page, float stars, String comment) {
        page.findViewById(R.id.btn_my_review).performClick();
        ((RatingBar) page.findViewById(R.id.own_review_rating)).setRating(stars);
        type(page, R.id.own_review_comment, comment);
        page.findViewById(R.id.reviewSubmit).performClick();
    }

    /** Posts a form to the services API as the app does (a usage after a long call, a new service). */
    private static String post(String path, User user, String form) throws Exception {
        // Sends the user's token in a JWT Authorization header and the form as URL-encoded UTF-8
        // bytes.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/service/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "JWT " + user.getAccessToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Returns the response body as UTF-8; a refused request surfaces as an IOException from
        // getInputStream.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Clicks a photo button, takes the camera intent it started and answers it with RESULT_OK and
     * an 8x8 bitmap under "data".
     */
    private static void photo(Activity form, View button) {
        button.performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Waits up to 3 s for rows, clicks the given visible row positions in order, then presses
     * done; with no positions only done is pressed.
     */
    private static void pick(Dialog dialog, int... rows) {
        RecyclerView list = dialog.findViewById(R.id.selection_recycler);
        AppRun.until(() -> list.getChildCount() > 0, 3000);
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
        dialog.findViewById(R.id.selection_done).performClick();
    }

    /**
     * The id is the TextInputLayout's, and the text goes into its inner EditText.
     */
    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty string when the row is not laid out, so polling lambdas can call it before
     * the list fills.
     */
    private static String title(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        return item == null ? "" : ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the class in pre-order, the root included,
     * or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
