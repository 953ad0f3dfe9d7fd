/*
 * Robolectric tests of user contributions against the local server: place feedback, photo uploads,
 * reviews, the my-contributions list, and reports of new or edited roads. Each test signs in with
 * its own token, grants fine location and simulates a GPS fix before the map launches (openMap).
 * It then reaches a place by search (openPlace) or a drawer entry, and moves through started
 * activities with AppRun.start(started(...)). Outcomes are checked on the server through
 * LocalServer.records, read as JSON, and most flows also check that the Volley thread count is
 * unchanged. openOffline replaces the JVM-wide ProxySelector, so the @After method puts back the
 * default captured when the class loaded.
 */
package quadazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import quadazo.live.navigation.AllImages;
import quadazo.live.navigation.AllReviews;
import quadazo.live.navigation.FullScreenImage;
import quadazo.live.navigation.RatePage;
import quadazo.maps.QuadazoMap;
import quadazo.test.AppRun;
import quadazo.test.LocalServer;

/** Issue 12: feedback, photos, reviews, my contributions and road reports (issue 16: a road of the map edited). */
@RunWith(RobolectricTestRunner.class)
public class ContributingTest {

    @Before
    public void setUp() {
        LocalServer.start();
        AppRun.newProcess();
    }

    /**
     * Captured when the class initialises, before any test can replace the selector, so online()
     * always restores the real default.
     */
    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    @After
    public void online() {
        ProxySelector.setDefault(ONLINE);
    }

    /** Opens the place's list with the phone offline (every connection refused): its loading dialog goes. */
    private static void openOffline(MapActivity map, int button, Class<?> opens) throws Exception {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // The dialog shown before the click is kept so the assertNotSame check proves the list
        // opened a new loading dialog; that dialog must close within 5 s even though the load
        // failed.
        Dialog before = ShadowDialog.getLatestDialog();
        map.findViewById(button).performClick();
        AppRun.start(started(opens));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(before, loading);
        assertTrue(AppRun.until(() -> !loading.isShowing(), 5000));
    }

    private static MapActivity openMap(String token) throws Exception {
        AppRun.signIn("facebook", token);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.7465);
        here.setLongitude(90.378);
        here.setTime(System.currentTimeMillis());
        // The fix at 23.7465, 90.378 is simulated before launch, so the map already has a location
        // when it starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MapActivity map = (MapActivity) AppRun.launch();
        assertTrue(AppRun.until(() -> map.findViewById(R.id.splash).getVisibility() == View.GONE, 10000));
        return map;
    }

    /** Searches and opens the first result's place details. */
    private static void openPlace(MapActivity map, String query) {
        EditText box = map.findViewById(R.id.search_box);
        box.requestFocus();
        box.setText(query);
        // The search action runs the query; the first row of the result list is clicked, and the
        // wait ends once the POI details view holds details.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = map.findViewById(R.id.nearby_search_result_list);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0, 5000));
        results.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> map.mPOIDetailsView.getLastDetails() != null, 5000));
    }

    private static Activity drawer(MapActivity map, int item, Class<?> opens) throws Exception {
        AppRun.drawer(map).setSelection(item, true);
        return AppRun.start(started(opens));
    }

    /** The next activity the app started of this class or action, passing over others (permission requests). */
    private static Intent started(Object classOrAction) {
        // A Class is matched on its name and anything else is taken as an action string. Started
        // intents are drained in order until one matches its component class name or, when it has
        // no component, its action. Skipped intents are consumed. If none matches, the loop ends
        // on null and the assertion fails.
        String wanted = classOrAction instanceof Class ? ((Class<?>) classOrAction).getName() : (String) classOrAction;
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !wanted.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()));
        assertNotNull(intent);
        return intent;
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search for a TextView whose text is exactly equal. That view's result is
        // performClick(), which is false when it has no click listener, so the search then goes on
        // with its later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void clickInDialog(String text) {
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static EditText field(Activity activity, int id) {
        // The id names a TextInputLayout, so the form's EditText is reached through it.
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    private static JSONArray records(String name) {
        try {
            // JSON errors are rethrown unchecked so that this can be called inside AppRun.until
            // lambdas, which cannot throw checked exceptions.
            return new JSONArray(LocalServer.records(name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject last(String name) throws JSONException {
        JSONArray all = records(name);
        // The newest record is the last element; an empty list makes getJSONObject(-1) throw.
        return all.getJSONObject(all.length() - 1);
    }

    /**
     * Returns the first stored review whose content equals the text, or null, so callers can poll
     * until it appears or confirm it is gone.
     */
    private static JSONObject review(String content) {
        JSONArray all = records("poi_reviews");
        for (int i = 0; i < all.length(); i++) {
            if (content.equals(all.optJSONObject(i).optString("content"))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** Rates the open place with four stars and sends the text from RatePage. */
    private static void rate(MapActivity map, String text) throws Exception {
        RatingBar stars = map.findViewById(R.id.poi_details_rating);
        // Calls the rating bar's listener directly with 4 stars and fromUser true, as a user's tap
        // would, which makes the app start RatePage.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        Activity page = AppRun.start(started(RatePage.class));
        ((EditText) page.findViewById(R.id.edit)).setText(text);
        // A new review is posted to the review collection URL with no id in it, unlike an edit.
        assertTrue(send(page, text).contains("https://api.mapreviews.example/poireview/api/review/"));
    }

    /** Taps RatePage's send until the server has the text; the URLs the app's request queue took meanwhile. */
    private static List<String> send(Activity page, String text) {
        List<String> urls = new CopyOnWriteArrayList<>();
        // Records the URL of every request added to the app's queue while the listener is
        // attached.
        RequestQueue.RequestEventListener queued = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        };
        long threads = AppRun.volleyThreads();
        Utils.getRequestQueue(page).addRequestEventListener(queued);
        page.findViewById(R.id.send).performClick();
        // Waits up to 8 s for the server to hold the text. The listener is removed afterwards so
        // it does not stay on the shared queue, and the unchanged thread count shows sending
        // started no lasting Volley threads.
        assertTrue(AppRun.until(() -> review(text) != null, 8000));
        Utils.getRequestQueue(page).removeRequestEventListener(queued);
        assertEquals(threads, AppRun.volleyThreads());
        return urls;
    }

    private static boolean rowsShow(RecyclerView list, int id, String text) {
        // Only rows currently attached to the RecyclerView are checked, not every adapter item.
        // Each row must contain a TextView with the given id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(id)).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void placeFeedbackFillsFromTheDetailsRefusesNoNameAndArrivesAtTheServer() throws Exception {
        MapActivity map = openMap("contributing-feedback");
        openPlace(map, "Lake View");
        map.findViewById(R.id.poi_details_edit).performClick();
        // The edit button opens a choice dialog, and its entry is picked by its exact label.
        clickInDialog("তথ্য সম্পাদনা করুন");
        Activity form = AppRun.start(started(FeedbackActivity.class));

        assertEquals("Lake View Restaurant", field(form, R.id.feedback_name_en).getText().toString());
        assertEquals("রোড ২, ধানমন্ডি", field(form, R.id.feedback_addr_bn).getText().toString());
        // The location is the place's own coordinates with six decimals (90.376), not the
        // simulated fix (90.378).
        assertEquals("23.746500, 90.376000", ((TextView) form.findViewById(R.id.feedback_location)).getText().toString());

        int before = records("feedback").length();
        // With both names cleared, sending must set the required-name error on the Bangla field,
        // and nothing is sent.
        field(form, R.id.feedback_name_bn).setText("");
        field(form, R.id.feedback_name_en).setText("");
        form.findViewById(R.id.feedback_send).performClick();
        assertEquals(form.getString(R.string.feedback_name_required), field(form, R.id.feedback_name_bn).getError().toString());

        field(form, R.id.feedback_name_en).setText("Lake View Cafe");
        form.findViewById(R.id.feedback_send).performClick();
        assertTrue(AppRun.until(() -> records("feedback").length() > before, 5000));
        JSONObject report = last("feedback");
        assertEquals("edit", report.getString("mode"));
        assertEquals("p1", report.getString("data_id"));
        assertEquals("Lake View Cafe", report.getString("name_en"));
        // Only the English name is filled, so the report carries no name_bn key rather than an
        // empty one.
        assertFalse(report.has("name_bn"));
        assertEquals("রোড ২, ধানমন্ডি", report.getString("address_bn"));
        assertEquals("23.746500", report.getString("lat"));
    }

    @Test
    public void photosFromCameraAndGalleryAreUploadedWithThePlaceAndListed() throws Exception {
        MapActivity map = openMap("contributing-photos");
        openPlace(map, "Lake View");
        map.findViewById(R.id.poi_details_add_photo).performClick();
        AddImageActivity add = (AddImageActivity) AppRun.start(started(AddImageActivity.class));
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the default category is
        // registered, so the app's capture intent resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(add.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(add.getPackageManager()).addIntentFilterForActivity(camera, capture);
        add.findViewById(R.id.imgadder).performClick();
        clickInDialog(add.getString(R.string.camera));
        Intent shot = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written into the file the activity holds in photoFile. The result then
        // comes back with RESULT_OK and no data, so the app must read the picture from that file.
        try (FileOutputStream out = new FileOutputStream(add.photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(add).receiveResult(shot, Activity.RESULT_OK, null);

        add.findViewById(R.id.imgadder).performClick();
        clickInDialog(add.getString(R.string.gallary));
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result is a file Uri of a PNG, so the upload carries one camera photo and
        // one picked image.
        shadowOf(add).receiveResult(started(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        long threads = AppRun.volleyThreads();
        add.findViewById(R.id.add_image).performClick();
        // Waits up to 10 s until the screen finishes or an AlertDialog appears, so the check
        // covers whichever way the upload ends.
        assertTrue(AppRun.until(() -> add.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        assertEquals(threads, AppRun.volleyThreads());
        JSONObject upload = last("feedback");
        assertEquals("p1", upload.getString("data_id"));
        // The upload sends the place's coordinates as plain numbers ("23.7465", "90.376"), not the
        // six-decimal form the feedback form shows.
        assertEquals("23.7465", upload.getString("lat"));
        assertEquals("90.376", upload.getString("lng"));
        JSONArray images = upload.getJSONArray("images");
        assertEquals(2, images.length());
        // The first uploaded URL must serve an image 40 pixels wide, the width of the test bitmap.
        assertEquals(40, ImageIO.read(new URL(images.getString(0))).getWidth());

        map.findViewById(R.id.poi_details_photos).performClick();
        Activity gallery = AppRun.start(started(AllImages.class));
        RecyclerView grid = gallery.findViewById(R.id.review_list_view);
        assertTrue(AppRun.until(() -> grid.getChildCount() > 0, 8000));
        assertEquals(threads, AppRun.volleyThreads());
        // The grid's last cell must open the second uploaded image in full screen, matched by the
        // "getImageUrl" extra.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        Intent full = started(FullScreenImage.class);
        assertEquals(images.getString(1), full.getStringExtra("getImageUrl"));
        openOffline(map, R.id.poi_details_photos, AllImages.class);
    }

    @Test
    public void aNewReviewShowsInAllReviews() throws Exception {
        MapActivity map = openMap("contributing-review");
        openPlace(map, "Lake View");
        rate(map, "Quiet tables by the lake");
        // The four stars given in rate() are stored as rating 4.0 for place p1.
        assertEquals(4.0, review("Quiet tables by the lake").getDouble("rating"), 0);
        assertEquals("p1", review("Quiet tables by the lake").getString("poi"));

        long threads = AppRun.volleyThreads();
        map.findViewById(R.id.poi_details_reviews).performClick();
        Activity reviews = AppRun.start(started(AllReviews.class));
        RecyclerView list = reviews.findViewById(R.id.all_reviews);
        // The new review is polled in the list's visible rows for up to 8 s, and the Volley thread
        // count is checked after it loads.
        assertTrue(AppRun.until(() -> rowsShow(list, R.id.review, "Quiet tables by the lake"), 8000));
        assertEquals(threads, AppRun.volleyThreads());
        openOffline(map, R.id.poi_details_reviews, AllReviews.class);
    }

    @Test
    public void myContributionsEditsAndDeletesMyReview() throws Exception {
        MapActivity map = openMap("contributing-mine");
        openPlace(map, "Lake View");
        rate(map, "Good biryani");
        // The server id is kept so the edit can be checked to reuse it.
        long id = review("Good biryani").getLong("id");

        // Drawer position 6 opens the contributions list.
        Activity mine = drawer(map, 6, ContributionsActivity.class);
        RecyclerView list = mine.findViewById(R.id.contributions_list);
        assertTrue(AppRun.until(() -> rowsShow(list, R.id.des, "Good biryani"), 8000));
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        Activity edit = AppRun.start(started(RatePage.class));
        assertEquals("Good biryani", ((EditText) edit.findViewById(R.id.edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit)).setText("Good biryani, slow service");
        ((RatingBar) edit.findViewById(R.id.rate)).setRating(2);
        // The edit must be sent to the review's own URL, ending in its id, and the server keeps
        // that id with the new text and rating 2.
        assertTrue(send(edit, "Good biryani, slow service").contains("https://api.mapreviews.example/poireview/api/review/" + id + "/"));
        assertEquals(id, review("Good biryani, slow service").getLong("id"));
        assertEquals(2.0, review("Good biryani, slow service").getDouble("rating"), 0);

        long threads = AppRun.volleyThreads();
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete must start ContributionsActivity again, and by then the review
        // must be gone from the server.
        Intent next = SignInTest.nextScreen(mine, 5000);
        assertEquals(ContributionsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(review("Good biryani, slow service"));
        assertEquals(threads, AppRun.volleyThreads());
        Activity after = AppRun.start(next);
        // The wait's result is not asserted: after at most 5 s the new list is checked whether or
        // not its progress view has hidden.
        AppRun.until(() -> after.findViewById(R.id.contributions_progress).getVisibility() == View.GONE, 5000);
        assertFalse(rowsShow(after.findViewById(R.id.contributions_list), R.id.des, "Good biryani, slow service"));

        // back on the first list, which still shows it: deleting it again fails and stays there
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> mine.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(SignInTest.nextScreen(mine, 300));
    }

    /** RoadLocationActivity's map, once it is ready. */
    private static QuadazoMap roadMap(Activity picker) throws Exception {
        // The picker's map is held in a private field named "map", so it is read by reflection and
        // polled for up to 8 s. An access error counts as not ready yet.
        Field mapField = RoadLocationActivity.class.getDeclaredField("map");
        mapField.setAccessible(true);
        assertTrue(AppRun.until(() -> {
            try {
                return mapField.get(picker) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }, 8000));
        return (QuadazoMap) mapField.get(picker);
    }

    /** Sends the road form and waits for its answer (the thanks dialog), leaving no new Volley threads; the report the server received. */
    private static JSONObject sendRoad(Activity form) throws JSONException {
        int before = records("feedback").length();
        long threads = AppRun.volleyThreads();
        // The send control is found by its form_send label text, then the server's feedback count
        // must grow and an AlertDialog must show.
        assertTrue(clickText(form.getWindow().getDecorView(), form.getString(R.string.form_send)));
        assertTrue(AppRun.until(() -> records("feedback").length() > before, 5000));
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals(threads, AppRun.volleyThreads());
        return last("feedback");
    }

    private static JSONArray line(JSONObject report) throws JSONException {
        // The report's "geometry" value is a JSON string whose geometry.coordinates holds the
        // points as [longitude, latitude] pairs.
        return new JSONObject(report.getString("geometry")).getJSONObject("geometry").getJSONArray("coordinates");
    }

    @Test
    public void aRoadTappedOnTheMapFillsTheEditAndItsGeometryIsSent() throws Exception {
        MapActivity map = openMap("contributing-road-edit");
        // Drawer position 12 opens the road form, and its edit_road control starts the location
        // picker.
        drawer(map, 12, RoadAddOrEditActivity.class).findViewById(R.id.edit_road).performClick();
        Activity picker = AppRun.start(started(RoadLocationActivity.class));
        // The camera is centred on 23.7315, 90.4125 at zoom 16 before the map view is touched, so
        // the tap selects the road there.
        roadMap(picker).setCameraPosition(new CameraPosition.Builder().target(new LatLng(23.7315, 90.4125)).zoom(16).build());
        AppRun.touch(picker.findViewById(R.id.mapView), 0);
        assertTrue(clickText(picker.getWindow().getDecorView(), picker.getString(R.string.road_location_done)));
        Activity form = AppRun.start(started(RoadAddOrEditActivity.class));
        // The tapped road fills the English name and the one-way choice on the returned form.
        assertEquals("Dilkusha Road", field(form, R.id.road_name_english).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.road_one_way)).isChecked());

        field(form, R.id.road_name_bangla).setText("দিলকুশা রোড");
        JSONObject report = sendRoad(form);
        assertEquals("old", report.getString("data_id"));
        assertEquals("Dilkusha Road", report.getString("name_en"));
        assertEquals("1", report.getString("oneway"));
        // The edited road's line has three points, the middle one being the camera target, in
        // longitude-first order.
        assertEquals("[[90.407,23.73],[90.4125,23.7315],[90.418,23.733]]", line(report).toString());
    }

    @Test
    public void aNewRoadsReportCarriesItsPoints() throws Exception {
        MapActivity map = openMap("contributing-road");
        // Drawer position 11 opens the road form; the picker intent is kept so it can build both
        // an early and a ready picker.
        Activity form = drawer(map, 11, RoadAddOrEditActivity.class);
        form.findViewById(R.id.add_road).performClick();
        Intent pick = started(RoadLocationActivity.class);
        // Satellite tapped before the picker's map is ready is ignored; closed, the picker ends its
        // traffic layer's timer.
        AppConstants.saveTrafficLayerVisibility(form, true);
        long timers = AppRun.timerThreads();
        ActivityController<RoadLocationActivity> early = Robolectric.buildActivity(RoadLocationActivity.class, pick).create();
        ((ViewGroup) early.get().findViewById(R.id.mapView).getParent()).getChildAt(2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.satellite_layer_row).performClick();
        // With traffic visibility on, a timer thread above the baseline appears, and destroying
        // the early picker brings the count back within 2 s.
        assertTrue(AppRun.until(() -> AppRun.timerThreads() > timers, 10000));
        early.destroy();
        assertTrue(AppRun.until(() -> AppRun.timerThreads() <= timers, 2000));
        // Visibility is switched off again so the picker used for the points runs without the
        // traffic timer.
        AppConstants.saveTrafficLayerVisibility(form, false);

        Activity picker = AppRun.start(pick);
        QuadazoMap roadMap = roadMap(picker);
        View layers = ((ViewGroup) picker.findViewById(R.id.mapView).getParent()).getChildAt(2);
        layers.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] at = new int[2];
        layers.getLocationOnScreen(at);
        // The popup's window y must equal the layers button's y on screen, so the popup opens
        // level with the button.
        assertEquals(at[1], ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).y);
        popup.findViewById(R.id.close).performClick();

        picker.findViewById(R.id.delete).performClick();
        double[][] points = {{23.7401, 90.3702}, {23.7499, 90.3799}, {23.7503, 90.3855}};
        // Each point is added by centring the camera on it and pressing next; the first marker is
        // labelled "point no : 1".
        for (double[] p : points) {
            roadMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(p[0], p[1])).zoom(16).build());
            picker.findViewById(R.id.next).performClick();
        }
        assertEquals("point no : 1", roadMap.getMarkers().get(0).getSnippet());
        roadMap.setCameraPosition(new CameraPosition.Builder().target(new LatLng(23.7315, 90.4125)).zoom(16).build());
        AppRun.touch(picker.findViewById(R.id.mapView), 0);
        // Tapping the existing road at 23.7315, 90.4125 must show three polylines within 5 s while
        // the marker count stays three.
        assertTrue(AppRun.until(() -> roadMap.getPolylines().size() == 3, 5000));
        assertEquals(3, roadMap.getMarkers().size());
        picker.findViewById(R.id.delete).performClick();
        assertTrue(clickText(picker.getWindow().getDecorView(), picker.getString(R.string.road_location_done)));
        // The picker was started apart from the form, so its result code and intent are handed to
        // the form by hand.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        int before = records("feedback").length();
        // Latin text in the Bangla name field is refused with the enterbangla toast, and after 300
        // ms of looping no report has reached the server.
        field(form, R.id.road_name_bangla).setText("Road 5");
        assertTrue(clickText(form.getWindow().getDecorView(), form.getString(R.string.form_send)));
        assertEquals(form.getString(R.string.enterbangla), ShadowToast.getTextOfLatestToast());
        AppRun.loop(300);
        assertEquals(before, records("feedback").length());

        field(form, R.id.road_name_bangla).setText("রোড ৫");
        field(form, R.id.road_info).setText("Paved last year");
        // The toggle makes the report's drivable "1", and choosing two-way makes oneway "0".
        form.findViewById(R.id.toggle).performClick();
        form.findViewById(R.id.road_two_way).performClick();
        JSONObject report = sendRoad(form);
        assertEquals("app.roadreport.example", report.getString("host"));
        assertEquals("new", report.getString("data_id"));
        assertEquals("রোড ৫", report.getString("name_bn"));
        assertEquals("Paved last year", report.getString("description"));
        assertEquals("1", report.getString("drivable"));
        assertEquals("0", report.getString("oneway"));
        JSONArray line = line(report);
        // Two points remain, the first and second ones added (longitude 90.3702, then latitude
        // 23.7499), so the delete before done dropped the third.
        assertEquals(2, line.length());
        assertEquals(90.3702, line.getJSONArray(0).getDouble(0), 1e-9);
        assertEquals(23.7499, line.getJSONArray(1).getDouble(1), 1e-9);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
