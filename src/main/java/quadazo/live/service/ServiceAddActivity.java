/*
 * Runs a five-card form that registers the user as a service or supply provider: owner details and
 * photo, address and map point, coverage cities, thanas and areas, and optional shop details and
 * photos. Each Next button validates its card, copies field text into shared string fields, saves
 * them as a JSON draft in internal storage and slides to the next card. The city, service and
 * supply lists are fetched at start, and once all three answer, a saved draft is read back. Pop-up
 * picks go through processListData into comma-joined ids that validation checks, and submit posts
 * everything as one multipart request.
 */
package quadazo.live.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

import quadazo.live.LocaleHelper;
import quadazo.live.LocationPickerActivity;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;
import quadazo.live.misc.VolleyMultiParamMultipartRequest;
import quadazo.live.misc.VolleyMultipartRequest;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.MapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the search listener so that the coverage pop-up's SearchView reports each query
 * change here; onQueryTextChange then filters whichever coverage list queryTextFlag names.
 */
public class ServiceAddActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private static final String TAG = "ServiceAdd";
    /**
     * Request code for the location picker. Camera requests use 101, 102 and 103, and
     * onActivityResult tells the four results apart only by these numbers.
     */
    private static final int LOCATION_PICKER_INTENT = 1;
    private ImageView mCameraIcon;
    private TextView mAreaText;
    private TextView mCityText;
    private TextView mThanaText;
    private TextView mSubmitBtn;
    private TextView mLocationSetBtn;
    private TextInputLayout mSericeAddName;
    private TextInputLayout mSericeAddMobile;
    private TextInputLayout mSericeAddAddress;
    private TextInputLayout mSericeAddShopName;
    private TextInputLayout mSericeAddShopAddress;
    private TextInputLayout mSericeAddMoreInfo;
    private TextInputEditText mSericeAddNameText;
    private TextInputEditText mSericeAddMobileText;
    private TextInputEditText mSericeAddAddressText;
    private TextInputEditText mSericeAddShopNameText;
    private TextInputEditText mSericeAddShopAddressText;
    private TextInputEditText mSericeAddMoreInfoText;
    private TextView mCategoryText;
    RadioButton serviceRadio;
    RadioButton supplyRadio;
    private CircleImageView mPersonImage;
    RecyclerView mAreaListRecycler;
    RecyclerView mServiceListRecycler;
    RecyclerView mSupplyListRecycler;
    LinearLayoutManager mLinearLayout;
    /**
     * Shared by the city, thana and area levels of the one coverage pop-up. Each time a level's
     * text is tapped, a fresh adapter over that level's list replaces it, so it always wraps the
     * list opened last. It stays null until the first tap.
     */
    ServiceAddListAdapter mAreaSelectionAdapter;
    ServiceAddListAdapter mServiceSelectionAdapter;
    ServiceAddListAdapter mSupplySelectionAdapter;
    /**
     * Each upload creates and shows its own dialog here, and the response or error callback
     * dismisses it.
     */
    ProgressDialog uploadProgress;
    final String serviceUrl = "https://app.example/service/api/service_type/?type=1";
    final String supplyUrl = "https://app.example/service/api/service_type/?type=2";
    /**
     * Coverage choices at three levels; an item counts as picked when its item state is true.
     * cityList is filled once at start, while thanaList and areaList are cleared and refilled by
     * processListData whenever the picks at the level above change.
     */
    List<ServiceAddListItem> areaList = new ArrayList<>();
    List<ServiceAddListItem> cityList = new ArrayList<>();
    List<ServiceAddListItem> thanaList = new ArrayList<>();
    CardView card1;
    CardView card2;
    CardView card3;
    CardView card4;
    CardView card5;
    TextView next1;
    TextView next2;
    TextView next3;
    TextView next4;
    TextView prev2;
    TextView prev3;
    TextView prev4;
    TextView prev5;
    ViewGroup shopHolder;
    ViewGroup visitingHolder;

    /**
     * These URLs are extended in place. getDataCity appends a language parameter, and
     * processListData resets the thana and area URLs to their base text before adding one parent
     * parameter per picked city or thana.
     */
    String cityUrl = "https://app.example/service/api/coverage_area/?level=3";
    String thanaUrl = "https://app.example/service/api/coverage_area/?level=4";
    String areaUrl =  "https://app.example/service/api/coverage_area/?level=6&level=7";

    /**
     * Categories for the two provider types. Only the list matching selectionFlag is read when
     * picks are summarised, saved and uploaded.
     */
    List<ServiceAddListItem> serviceList = new ArrayList<>();
    List<ServiceAddListItem> supplyList = new ArrayList<>();

    /**
     * Stays 0 until a radio button is clicked, then becomes 1 for service or 2 for supply; a
     * restored draft can also set it.
     */
    int selectionFlag = 0;
    /**
     * The camera thumbnail of the owner. Both checkValidity1 and checkValidity require it before
     * going on, and getByteData sends it as the owner image.
     */
    Bitmap personBitmap = null;
    private MapView mapView;
    private QuadazoMap map;
    /**
     * Form text copied from the inputs by the validators, or from a draft by readDraft. createJson
     * and getParams read these fields rather than the inputs, so they hold the text as of each
     * card's last validation.
     */
    String nameString = "";
    String contactString = "";
    String addressString = "";
    String shopNameString = "";
    String shopAddressString = "";
    String moreInfoString = "";
    String currentLang = "";
    /**
     * Filled from the location picker result or from a draft; empty means no point was picked.
     * getParams prefers them over the map's camera target.
     */
    String latString = "";
    String lngString = "";

    int serviceCount = 0;
    int supplyCount = 0;
    int areaCount = 0;
    /**
     * Becomes 1 once the first shop photo arrives and is never reset. checkValidity4 asks for it
     * only when a shop name is given.
     */
    int shop_image_flag = 0;


    /**
     * Names the coverage level the shared pop-up currently shows: 1 for city, 2 for thana, 3 for
     * area. The text that opened the pop-up sets it, and the search filter and the select-all
     * checkbox read it.
     */
    int queryTextFlag = 1;

    // The draft marks its picks in the city, service and supply lists, so it is read once all
    // three have answered (see listAnswered).
    private int listsAnswered = 0;

    /**
     * Built by processListData as comma-joined ids, such as "3,5", or left empty when nothing is
     * picked at that level. checkValidity3 tests them, and getParams uses them to choose which
     * coverage level to send.
     */
    private String areaIdString =  "";
    private String cityIdString =  "";
    private String thanaIdString = "";
    /**
     * Comma-joined names of the picked categories, shown on the category text. checkValidity1
     * treats an empty string for the current type as no category picked.
     */
    private String serviceString = "";
    private String serviceIdString = "";
    private String supplyString = "";
    private String supplyIdString = "";





    /**
     * Hides the soft keyboard using the window token of the view that has focus; setupUI's touch
     * listeners call it.
     */
    public static void hideSoftKeyboard(Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Number of characters readDraft reads per call. The draft is joined chunk by chunk, so a
     * 20-character file takes three reads of 8, 8 and 4.
     */
    private static final int READ_BLOCK_SIZE = 8;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add);

        // Touches on non-text views inside the first two cards hide the keyboard; setupUI walks
        // each card's whole view tree.
        setupUI(findViewById(R.id.service_card1));

        setupUI(findViewById(R.id.service_card2));





        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uploadProgress = new ProgressDialog(this);

        Log.d(TAG, "onCreate:      "+areaUrl);

        double default_lat;
        double default_lng;
        double default_bearing;
        double default_zoom;

        // Initial camera for the preview map and the location picker, taken from the launching
        // intent. A missing extra gives 0 for latitude, longitude and bearing and 16 for zoom. The
        // lambdas below can capture these locals because each is assigned once.
        Intent i = getIntent();
        default_lat = i.getDoubleExtra("lat", 0);
        default_lng = i.getDoubleExtra("lng", 0);
        default_bearing = i.getDoubleExtra("bearing", 0);
        default_zoom = i.getDoubleExtra("zoom", 16);

        // The language code decides the map labels, which name field the category fetches read,
        // and the language parameter on the coverage URLs. Any value other than "bn" gets English
        // in the fetches, and only "en" changes the map labels.
        currentLang = LocaleHelper.onAttach(getBaseContext(), "bn");

        mSericeAddName = (TextInputLayout)findViewById(R.id.service_add_name);
        mSericeAddMobile = (TextInputLayout)findViewById(R.id.service_add_mobile);
        mSericeAddAddress = (TextInputLayout)findViewById(R.id.service_add_address);
        mSericeAddShopName = (TextInputLayout)findViewById(R.id.service_add_shop_name);
        mSericeAddShopAddress = (TextInputLayout)findViewById(R.id.service_add_shop_address);
        mSericeAddMoreInfo = (TextInputLayout)findViewById(R.id.service_add_more_info);
        mSericeAddNameText = (TextInputEditText)findViewById(R.id.service_add_name_text);
        mSericeAddMobileText = (TextInputEditText)findViewById(R.id.service_add_mobile_text);
        mSericeAddAddressText = (TextInputEditText)findViewById(R.id.service_add_address_text);
        mSericeAddShopNameText = (TextInputEditText)findViewById(R.id.service_add_shop_name_text);
        mSericeAddShopAddressText = (TextInputEditText)findViewById(R.id.service_add_shop_address_text);
        mSericeAddMoreInfoText = (TextInputEditText)findViewById(R.id.service_add_more_info_text);

        serviceRadio = (RadioButton)findViewById(R.id.service);
        supplyRadio = (RadioButton)findViewById(R.id.supply);

        mPersonImage = (CircleImageView) findViewById(R.id.service_add_person_image);

        mCameraIcon = findViewById(R.id.camera_icon);
        mAreaText = findViewById(R.id.service_add_area_text);
        mCityText = findViewById(R.id.service_add_city_text);
        mThanaText = findViewById(R.id.service_add_thana_text);
        mCategoryText = findViewById(R.id.service_add_category_text);
        mSubmitBtn = findViewById(R.id.service_add_send_btn);
        mLocationSetBtn = findViewById(R.id.location_set_button);
        shopHolder = findViewById(R.id.shop_image_holder);
        visitingHolder = findViewById(R.id.visiting_card_image_holder);

        // The thana and area pickers stay disabled until processListData finds at least one city
        // picked, since their lists are fetched by parent city or thana.
        mThanaText.setEnabled(false);
        mAreaText.setEnabled(false);

        card1 = findViewById(R.id.service_card1);
        card2 = findViewById(R.id.service_card2);
        card3 = findViewById(R.id.service_card3);
        card4 = findViewById(R.id.service_card4);
        card5 = findViewById(R.id.service_card5);
        prev2 = findViewById(R.id.prev2);
        prev3 = findViewById(R.id.prev3);
        prev4 = findViewById(R.id.prev4);
        prev5 = findViewById(R.id.prev5);
        next1 = findViewById(R.id.next1);
        next2 = findViewById(R.id.next2);
        next3 = findViewById(R.id.next3);
        next4 = findViewById(R.id.next4);

        // First of the three list fetches whose answers listAnswered counts; the service and
        // supply fetches start inside setAreaServiceSupplyList.
        getDataCity();


        mPersonImage.setOnClickListener(view -> addNewImagePerson());

        mCameraIcon.setOnClickListener(view -> addNewImagePerson());


        // Submit hides the keyboard and uploads only if checkValidity passes; the Next buttons
        // have already checked the earlier cards' fields.
        mSubmitBtn.setOnClickListener(view -> {
            Utils.hideKeyboardFrom(ServiceAddActivity.this);
            if (checkValidity()) {
                uploadData();
            }
        });



        mapView = (MapView) findViewById(R.id.mapView);

        // The map view needs each activity lifecycle call forwarded to it. This call and the
        // overrides near the end of the class do that.
        mapView.onCreate(savedInstanceState);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // The map sits inside the ScrollView, which would otherwise take vertical drags. A move
        // disallows interception so the map pans, and lifting or cancelling the touch gives
        // scrolling back.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events again.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Keep the ScrollView from stealing map drags.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }


                // Handle MapView's touch events.
                return mapView.onTouchEvent(event);
            }
        });

        // Sets up the map API with the current user's access token before initializeMap is asked
        // for a map.
        QuadazoMapAPI.initialize(this, AuthManager.getInstance(ServiceAddActivity.this).getUser().getAccessToken());

        // Runs once the map is ready and stores it in map. Until then map is null and getParams
        // skips the camera coordinates.
        mapView.initializeMap(quadazoMap -> {
            if(currentLang.equals("en")) {
                // For English, labels switch to the name field with the given font; other
                // languages keep the style's labels.
                Utils.setMapTextLabelField(quadazoMap, "{name}", "Klokantech Noto Sans Regular");
            }
            map = quadazoMap;

            CameraPosition cp = new CameraPosition.Builder()
                    .target(new LatLng(default_lat, default_lng))
                    .zoom(default_zoom)
                    .bearing(default_bearing)
                    .build();
            map.setCameraPosition(cp);
            map.getUiSettings().setCompassEnabled(false);
        });


        // Opens the location picker at the same starting camera; its result arrives in
        // onActivityResult as lat and lng strings. The map image below does the same.
        mLocationSetBtn.setOnClickListener(v -> {
            Intent i1 = new Intent(ServiceAddActivity.this, LocationPickerActivity.class);
            i1.putExtra("lat", default_lat);
            i1.putExtra("lng", default_lng);
            i1.putExtra("bearing", default_bearing);
            i1.putExtra("zoom", default_zoom);
            startActivityForResult(i1, LOCATION_PICKER_INTENT);
        });

        View map_image = findViewById(R.id.map_image);
        map_image.setOnClickListener(v -> {
            Intent i1 = new Intent(ServiceAddActivity.this, LocationPickerActivity.class);
            i1.putExtra("lat", default_lat);
            i1.putExtra("lng", default_lng);
            i1.putExtra("bearing", default_bearing);
            i1.putExtra("zoom", default_zoom);
            startActivityForResult(i1, LOCATION_PICKER_INTENT);
        });


        // Builds the pop-ups and their adapters and starts the service and supply fetches. It runs
        // before any draft can be read, and readDraft relies on this because it notifies these
        // adapters.
        setAreaServiceSupplyList();



        mSubmitBtn.setOnClickListener(view -> {
            Utils.hideKeyboardFrom(ServiceAddActivity.this);
            if (checkValidity()) {
                uploadData();
            }
        });

        // The first argument is shown and the other four are hidden, so only card 1 is visible at
        // start.
        hideAllButOne(card1, card2, card3, card4, card5);

        // Each Next button follows one pattern: validate the card, save the draft, slide the card
        // out to the left over 200 ms and show the next card. A JSON error while saving is only
        // logged, and the card still advances.
        next1.setOnClickListener(view -> {
            if(checkValidity1()) {
                try {
                    saveOffline();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                card1.startAnimation(outToLeftAnimation());
                card2.setVisibility(View.VISIBLE);
                hideAllButOne(card2, card1, card3, card4, card5);
            }
        });

        next2.setOnClickListener(view -> {
            if(checkValidity2()){
                try {
                    saveOffline();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                card2.startAnimation(outToLeftAnimation());
                card3.setVisibility(View.VISIBLE);
                hideAllButOne(card3, card2, card1, card4, card5);
            }
        });

        next3.setOnClickListener(view -> {
            if(checkValidity3()){
                try {
                    saveOffline();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                card3.startAnimation(outToLeftAnimation());
                card4.setVisibility(View.VISIBLE);
                hideAllButOne(card4, card2, card3, card1, card5);
            }
        });

        next4.setOnClickListener(view -> {
            if(checkValidity4()) {
                try {
                    saveOffline();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                card4.startAnimation(outToLeftAnimation());
                card5.setVisibility(View.VISIBLE);
                hideAllButOne(card5, card2, card3, card4, card1);
            }
        });

        // Each Previous button slides its card right over 200 ms. After a 200 ms delay that
        // matches the animation, it shows the previous card and hides the rest; for example, prev2
        // animates card 2 and then leaves only card 1 visible.
        prev2.setOnClickListener(view -> {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            card2.startAnimation(a);
            card2.postDelayed(() -> hideAllButOne(card1,card2, card3, card4, card5),200);
        });

        prev3.setOnClickListener(view -> {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            card3.startAnimation(a);
            card3.postDelayed(() -> hideAllButOne(card2, card1, card3, card4, card5),200);
        });

        prev4.setOnClickListener(view -> {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            card4.startAnimation(a);
            card4.postDelayed(() -> hideAllButOne(card3, card2, card1, card4, card5),200);
        });

        prev5.setOnClickListener(view -> {
            Animation a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            a.setDuration(200);
            a.setInterpolator(new AccelerateInterpolator());
            card5.startAnimation(a);
            card5.postDelayed(() -> hideAllButOne(card4, card2, card3, card1, card5),200);
        });


    }


    /**
     * Called as the city, service and supply lists each answer; the last one restores the draft,
     * unless the form was closed meanwhile.
     */
    private void listAnswered() {
        // Each of the three fetches calls this once, on success or on error. The count therefore
        // reaches 3 exactly once, at the last answer, whatever order the answers arrive in.
        if (++listsAnswered == 3 && !isFinishing()) {
            retriveData();
        }
    }

    /**
     * Looks in the app's internal files directory for names starting with "service", which matches
     * the file saveOffline writes, and reads the first match. With no match, nothing is restored.
     */
    public  void retriveData() {


        Log.d(TAG, "readServiceFiles:  start");
        File dir = new File(String.valueOf(getFilesDir()));
        FilenameFilter filefilter = (dir1, name) -> name.startsWith("service");
        File[] files = dir.listFiles(filefilter);


        if(files.length>0) {
            if (files.length>0) {
                readDraft(files[0].getName());
                Log.d(TAG, "readServiceFiles:  end");
            }
        }




    }


    /**
     * Shows a loading dialog and reads and parses the draft on a new thread. It copies the draft's
     * values into the string fields and marks saved ids in the lists, then posts back through a
     * Handler to close the dialog and fill the inputs. The Handler is bound to the thread that
     * calls readDraft, which is where the posted block runs.
     */
    public void readDraft(String filename) {

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();


        final Handler handler = new Handler();

        Runnable runnable = () -> {
            //reading text from file; the reader is closed whether or not the draft parses
            try (FileInputStream fileIn = openFileInput(filename);
                 InputStreamReader InputRead = new InputStreamReader(fileIn)) {

                char[] inputBuffer = new char[READ_BLOCK_SIZE];
                String s = "";
                int charRead;

                // read returns -1 at end of stream, which ends the loop; each pass appends only
                // the charRead characters actually filled.
                while ((charRead = InputRead.read(inputBuffer)) > 0) {
                    // char to string conversion
                    String readstring = String.copyValueOf(inputBuffer, 0, charRead);
                    s += readstring;
                }
                // Fields are read in order, and any missing key or bad JSON throws into the catch
                // below. Values read before the failure stay set, while later values and the list
                // marks keep their old state; setFoundTexts still runs afterwards.
                JSONObject jsonRootObject = new JSONObject(s);

                nameString = jsonRootObject.getString("name");
                contactString = jsonRootObject.getString("contact");
                addressString = jsonRootObject.getString("address");
                shopNameString = jsonRootObject.getString("shop_name");
                shopAddressString = jsonRootObject.getString("shop_address");
                // createJson saves the type as a string, and getInt converts a numeric string such
                // as "2" to 2.
                selectionFlag = jsonRootObject.getInt("type");
                latString = jsonRootObject.getString("lat");
                lngString = jsonRootObject.getString("lng");
                moreInfoString = jsonRootObject.getString("more_info");

                JSONArray services = jsonRootObject.getJSONArray("shop_service_list");
                JSONArray cities = jsonRootObject.getJSONArray("city_list");

                // Mark the saved services, supplies and cities as selected
                for(int j=0; j < services.length(); j++) {
                    // The cast holds because createJson stores the ids as strings.
                    String serviceId = (String) services.get(j);
                    if(selectionFlag==1) {

                        for (int k = 0; k < serviceList.size(); k++) {
                            if (serviceList.get(k).getItemID().equals(serviceId))
                                serviceList.get(k).setItemState(true);
                        }
                        mServiceSelectionAdapter.notifyDataSetChanged();
                    }
                    else if(selectionFlag==2){
                        for (int k = 0; k < supplyList.size(); k++) {
                            if (supplyList.get(k).getItemID().equals(serviceId))
                                supplyList.get(k).setItemState(true);
                        }

                        mSupplySelectionAdapter.notifyDataSetChanged();
                    }

                }

                // The draft keeps only city picks, so thana and area choices are rebuilt from
                // fresh fetches after processListData runs.
                for(int j=0; j < cities.length(); j++) {
                    String cityId = (String) cities.get(j);
                    for (int k = 0; k < cityList.size(); k++) {
                        if (cityList.get(k).getItemID().equals(cityId))
                            cityList.get(k).setItemState(true);
                    }
                    // The coverage adapter exists only after a coverage pop-up has been opened,
                    // hence the null check.
                    if (mAreaSelectionAdapter != null)
                        mAreaSelectionAdapter.notifyDataSetChanged();
                }

                Log.d(TAG, "ReadBtn:     found the json object as    "+jsonRootObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }



            // Runs whether or not parsing succeeded, so the dialog is always closed.
            handler.post(() -> {
                dialog.dismiss();
                setFoundTexts();
            });

        };

        new Thread(runnable).start();


    }

    /**
     * Puts the restored strings into the inputs and checks the radio for the saved type; any value
     * other than 1 checks supply. It then calls processListData so that the id and name summaries
     * read by validation match the restored marks. Because cityIdString is empty before this call,
     * a restored city pick counts as a change and starts a thana fetch.
     */
    public void setFoundTexts(){

        mSericeAddNameText.setText(nameString);
        mSericeAddMobileText.setText(contactString);
        mSericeAddAddressText.setText(addressString);
        mSericeAddShopNameText.setText(shopNameString);
        mSericeAddShopAddressText.setText(shopAddressString);
        mSericeAddMoreInfoText.setText(moreInfoString);
        if(selectionFlag==1)
            serviceRadio.setChecked(true);
        else
            supplyRadio.setChecked(true);

        processListData();
    }




    /**
     * Slides a view from its place to one full width to its left over 200 ms, speeding up as it
     * goes; a new Animation is built on each call.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outtoLeft.setDuration(200);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Card 1 checks, in this order: name, contact, chosen type, at least one category of that
     * type, owner photo. Only the first failure is shown as a toast.
     */
    public boolean checkValidity1(){

        boolean flag = true;

        // Copies the inputs into the shared fields, which is where createJson and getParams read
        // them.
        nameString = mSericeAddName.getEditText().getText().toString();
        contactString = mSericeAddMobile.getEditText().getText().toString();

        if(nameString.length()==0) {
            flag = false;
            Utils.showToast(this, R.string.validity_name);
        }
        else if(contactString.length()==0) {
            flag = false;
            Utils.showToast(this, R.string.validity_contact);
        }
        else if(selectionFlag==0) {
            flag = false;
            Utils.showToast(this, R.string.validity_service_type);
        }
        else if((selectionFlag==1 ? serviceString : supplyString).length()==0) {
            flag = false;
            Utils.showToast(this, R.string.validity_category);
        }
        else if(personBitmap==null){
            flag = false;
            Utils.showToast(this, R.string.validity_person_image);
        }

        return flag;
    }

    public boolean checkValidity2(){

        boolean flag = true;

        // Copied into the shared field that createJson and getParams read.
        addressString = mSericeAddAddress.getEditText().getText().toString();


        if(addressString.length()==0){
            flag = false;
            Utils.showToast(this, R.string.validity_address);
        }

        else if(latString.equals("") && lngString.equals("")) {
            flag = false;
            Toast.makeText(this, R.string.choose_location,
                    Toast.LENGTH_SHORT).show();
        }

        return flag;
    }

    public boolean checkValidity3(){

        boolean flag = true;

        // Thana and area ids are built only when a city is picked, so in effect this asks for at
        // least one city.
        if(cityIdString.equals("") && thanaIdString.equals("") && areaIdString.equals("")){
            flag = false;
            Utils.showToast(this, R.string.validity_city);
        }

        return flag;
    }

    public boolean checkValidity4(){

        boolean flag = true;

        shopNameString = mSericeAddShopName.getEditText().getText().toString();
        shopAddressString = mSericeAddShopAddress.getEditText().getText().toString();


        // Shop details are optional, and with an empty shop name the card passes. Once a name is
        // typed, both a shop address and at least one shop photo are required; for example, a name
        // with an empty address shows the shop address toast.
        if(shopNameString.length()>0){
            if(shopAddressString.length()==0){
                flag = false;
                Utils.showToast(this, R.string.validity_shop_address);
            }
            else if(shop_image_flag==0){
                flag = false;
                Utils.showToast(this, R.string.validity_shop_image);
            }
        }

        return flag;
    }




    /**
     * Final check on submit: reads the notes field into the shared field and asks for the owner
     * photo again. The Next buttons have already checked the other fields.
     */
    public boolean checkValidity(){

        boolean flag = true;


        moreInfoString = mSericeAddMoreInfo.getEditText().getText().toString();

        Log.d(TAG, "checkValidity:   name         :  "+nameString);
        Log.d(TAG, "checkValidity:   contact      :  "+contactString);
        Log.d(TAG, "checkValidity:   address      :  "+addressString);
        Log.d(TAG, "checkValidity:   shop name    :  "+shopNameString);
        Log.d(TAG, "checkValidity:   shop address :  "+shopAddressString);
        Log.d(TAG, "checkValidity:   more info    :  "+moreInfoString);
        Log.d(TAG, "checkValidity:   Image Bitmap :  "+personBitmap);


        if(personBitmap==null){
            flag = false;
            Utils.showToast(this, R.string.validity_person_image);
        }


        return flag;
    }


    /**
     * Shows a spinner, then posts one multipart request. The overrides below supply its text
     * parameters, picked category and coverage ids, auth header and photos.
     */
    public void uploadData(){

        Log.d(TAG, "uploadData:    started  !! ");


        uploadProgress = new ProgressDialog(ServiceAddActivity.this);
        uploadProgress.setMessage("Uploading Data ....");
        uploadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uploadProgress.setIndeterminate(true);
        uploadProgress.show();

        // On success, the id in the returned JSON is saved on the user and persisted. The form
        // then closes even if that id cannot be parsed.
        VolleyMultiParamMultipartRequest multipartRequest = new VolleyMultiParamMultipartRequest(Request.Method.POST, "https://app.example/service/api/service_create/", response -> {
            Log.e("LL", "R: " + new String(response.data));
            uploadProgress.dismiss();

            Log.d(TAG, "uploadData:   succesful !!");
            Utils.showToast(ServiceAddActivity.this, R.string.service_add_success);

            int service_id;
            // Decodes the response body as UTF-8 text before reading it as JSON.
            String jsonString = new String(response.data, Charset.forName("UTF-8"));

            JSONObject obj = null;
            try {

                obj = new JSONObject(jsonString);
                Log.d(TAG, "uploadData:    " + obj.toString());

                service_id = obj.getInt("id");
                User user = AuthManager.getInstance(ServiceAddActivity.this).getUser();
                user.setServiceId(service_id);
                AuthManager.getInstance(ServiceAddActivity.this).saveUserToDisk(user,ServiceAddActivity.this);
                Log.d(TAG, "uploadData:      "+service_id);
            } catch (JSONException e) {
                e.printStackTrace();

            }

            finish();




        }, error -> {uploadProgress.dismiss();


            if (error != null) {
                uploadProgress.dismiss();
                Log.d(TAG, "uploadData:     not succesful !"+error.toString());
                Log.d(TAG, "uploadData:     not succesful !"+error.getLocalizedMessage());
                Log.d(TAG, "uploadData:     not succesful !"+error.getMessage());
                Log.d(TAG, "uploadData:     not succesful !"+error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                Log.d(TAG, "checkValidity:   name         :  "+nameString);
                Log.d(TAG, "checkValidity:   contact      :  "+contactString);
                Log.d(TAG, "checkValidity:   address      :  "+addressString);
                Log.d(TAG, "checkValidity:   shop name    :  "+shopNameString);
                Log.d(TAG, "checkValidity:   shop address :  "+shopAddressString);
                Log.d(TAG, "checkValidity:   more info    :  "+moreInfoString);
                Log.d(TAG, "checkValidity:   Image Bitmap :  "+personBitmap);

                Log.d(TAG, "checkValidity:   lat          :  "+latString);
                Log.d(TAG, "checkValidity:   lng          :  "+lngString);


                // Name and address go under the _en key when they contain any ASCII letter or
                // digit and under the _bn key otherwise; for example, "Shop 12" becomes name_en.
                // Empty values are left out.
                if(checkIfHasEnglish(nameString)){
                    if(nameString.length()>0) {
                        params.put("name_en", nameString);
                    }
                }
                else{
                    if(nameString.length()>0) {
                        params.put("name_bn", nameString);
                    }
                }

                if(checkIfHasEnglish(addressString)){
                    if(addressString.length()>0) {
                        params.put("address_en", addressString);
                    }
                }
                else{
                    if(addressString.length()>0) {
                        params.put("address_bn", addressString);
                    }
                }

                if(contactString.length()>0) {
                    params.put("phone", contactString);
                }

                if(moreInfoString.length()>0) {
                    params.put("more_info", moreInfoString);
                }
                // Sent as the string "True" on every upload.
                params.put("smart_phone", "True");

                if(shopAddressString.length()>0) {
                    params.put("shop_address", shopAddressString);
                }

                if(shopNameString.length()>0) {
                    params.put("shop_name", shopNameString);
                }




                // Sends 1 for service or 2 for supply, taken straight from selectionFlag.
                params.put("type", String.valueOf(selectionFlag));
                // Formats the map's camera target with six decimals and an English locale, so the
                // decimal separator is a dot; for example, 23.81 becomes "23.810000".
                if(map!=null) {
                    Log.d(TAG, "getParams:     entered into map");
                    params.put("lat", String.format(Locale.ENGLISH,"%3.6f", map.getCameraPosition().target.getLatitude()));
                    params.put("lng", String.format(Locale.ENGLISH,"%3.6f", map.getCameraPosition().target.getLongitude()));
                    Log.d(TAG, "getParams:     "+String.format(Locale.ENGLISH,"%3.6f", map.getCameraPosition().target.getLongitude()));
                    Log.d(TAG, "getParams:     "+String.format(Locale.ENGLISH,"%3.6f", map.getCameraPosition().target.getLongitude()));
                }
                // Later puts on the same keys replace the map values, so a picked point wins. Each
                // string is cut to at most 9 characters; for example, "90.4125123" becomes
                // "90.412512".
                if(latString.length()>0 && lngString.length()>0){
                    Log.d(TAG, "getParams:     entered into latstring");
                    params.put("lat", latString.substring(0, Math.min(latString.length(), 9)));
                    params.put("lng", lngString.substring(0, Math.min(lngString.length(), 9)));
                    Log.d(TAG, "getParams:   "+latString.substring(0, Math.min(latString.length(), 9)));
                    Log.d(TAG, "getParams:   "+lngString.substring(0, Math.min(lngString.length(), 9)));
                }



                // addParam from the request class holds repeated keys, one service_types entry per
                // marked item. Any type other than 1 reads the supply list.
                if(selectionFlag==1){
                    int lst = serviceList.size();
                    for(int i=0; i<lst; i++) {
                        if(serviceList.get(i).isItemState())
                                addParam("service_types",serviceList.get(i).getItemID());
                    }
                }
                else{
                    int lst = supplyList.size();
                    for(int i=0; i<lst; i++) {
                        if(supplyList.get(i).isItemState())
                            addParam("service_types",supplyList.get(i).getItemID());
                    }
                }

                // Coverage is sent at the most detailed level that has picks: areas if any,
                // otherwise thanas, otherwise cities. For example, with one city and two of its
                // thanas picked and no areas, only the two thana ids go under coverage_areas.
                if(areaIdString.length()>0){
                    int lst = areaList.size();
                    for(int i=0; i<lst;i++){
                        if(areaList.get(i).isItemState()) {
                            Log.d(TAG, "getParams:   adding coverage id  " + areaList.get(i).getItemID());
                            addParam("coverage_areas", areaList.get(i).getItemID());
                        }
                    }
                }
                else if(thanaIdString.length()>0){
                    int lst = thanaList.size();
                    for(int i=0; i<lst;i++){
                        if(thanaList.get(i).isItemState()) {
                            Log.d(TAG, "getParams:   adding coverage id  " + thanaList.get(i).getItemID());
                            addParam("coverage_areas", thanaList.get(i).getItemID());
                        }
                    }
                }
                else{
                    int  lst = cityList.size();
                    for(int i=0; i<lst;i++){
                        if(cityList.get(i).isItemState()){
                            Log.d(TAG, "getParams:   adding coverage id  "+cityList.get(i).getItemID());
                            addParam("coverage_areas",cityList.get(i).getItemID());
                        }
                    }
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String accessToken = AuthManager.getInstance(ServiceAddActivity.this).getUser().getAccessToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "JWT " + accessToken);
                Log.d(TAG, "getHeaders");
                return headers;
            }



            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // getFileDataFromDrawable encodes the owner photo, which is sent under
                // owner_image.
                if(personBitmap!=null) {
                    params.put("owner_image", new VolleyMultipartRequest.DataPart("owner.png", getFileDataFromDrawable(personBitmap)));
                }

                // onActivityResult inserts each photo before the holder's last child, so the loop
                // stops one short to skip that child. With two photos the count is 3, and indexes
                // 0 and 1 are sent as image_business_0 and image_business_1.
                for(int i=0; i<visitingHolder.getChildCount()-1; i++){
                    Bitmap b = ((BitmapDrawable)((ImageView)visitingHolder.getChildAt(i)).getDrawable()).getBitmap();
                    if(b!=null) {
                        params.put("image_business_" + i, new VolleyMultipartRequest.DataPart("business"+i+".png", getFileDataFromDrawable(b)));
                        Log.d(TAG, "getByteData:    added an image of visiting card !");
                    }

                }

                // Walks the shop holder the same way, keyed image_shop_0, image_shop_1 and so on.
                for(int i=0; i<shopHolder.getChildCount()-1; i++){
                    Bitmap b = ((BitmapDrawable)((ImageView)shopHolder.getChildAt(i)).getDrawable()).getBitmap();
                    if(b!=null) {
                        params.put("image_shop_" + i, new VolleyMultipartRequest.DataPart("shop"+i+".png", getFileDataFromDrawable(b)));
                        Log.d(TAG, "getByteData:    added an image of visiting card !");
                    }

                }

                return params;
            }
        };

        // Sets a 40-second timeout with zero retries, so Volley does not post a slow upload a
        // second time.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Utils.getRequestQueue(this).add(multipartRequest);
    }


    private String getStringFromBitmap(Bitmap bitmapPicture) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private Bitmap getBitmapFromString(String stringPicture) {

        byte[] decodedString = Base64.decode(stringPicture, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Serialises the current fields and picks and overwrites service_data.txt. Its name starts
     * with "service", so retriveData finds it on the next launch.
     */
    private void saveOffline() throws JSONException {
        JSONObject jsonObjectRoot = createJson();



        String myJson = jsonObjectRoot.toString();
        Log.d(TAG, "saveDataOffilne in Nearby Service: " + myJson);


        writeToFile(myJson,"service_data.txt");


    }


    /**
     * Stores the type as a string and the coordinates as the picker strings. shop_service_list
     * holds the marked ids of the current type, and city_list holds only the marked city ids.
     */
    private JSONObject createJson() throws JSONException {

        JSONObject jsonObjectRoot = new JSONObject();
        jsonObjectRoot.put("name", nameString);
        jsonObjectRoot.put("contact", contactString);
        jsonObjectRoot.put("address", addressString);
        jsonObjectRoot.put("shop_name", shopNameString);
        jsonObjectRoot.put("shop_address", shopAddressString);


        jsonObjectRoot.put("type", String.valueOf(selectionFlag));
        jsonObjectRoot.put("lat", latString);
        jsonObjectRoot.put("lng", lngString);

        jsonObjectRoot.put("more_info", moreInfoString);


        List<String> serviceObj = new ArrayList<>();
        List<String> coverageObj = new ArrayList<>();

        List<String> cityObj = new ArrayList<>();
        List<String> thanaObj = new ArrayList<>();
        List<String> areaObj = new ArrayList<>();



        if(selectionFlag==1){
            int lst = serviceList.size();
            for(int i=0; i<lst; i++) {
                if(serviceList.get(i).isItemState())
                    serviceObj.add(serviceList.get(i).getItemID());
            }
        }
        else if(selectionFlag==2){
            int lst = supplyList.size();
            for(int i=0; i<lst; i++) {
                if(supplyList.get(i).isItemState())
                    serviceObj.add(supplyList.get(i).getItemID());
            }
        }



        int lst = cityList.size();
        for(int i=0; i<lst;i++){
            if(cityList.get(i).isItemState())
                coverageObj.add(cityList.get(i).getItemID());
        }



        jsonObjectRoot.put("shop_service_list", new JSONArray(serviceObj));
        jsonObjectRoot.put("city_list", new JSONArray(coverageObj));

        return jsonObjectRoot;
    }

    /** Writes the text to a private file in the app's internal storage. */

    public void writeToFile(String data, String filename) {
        // add-write text into file
        try {
            // MODE_PRIVATE replaces any existing content, so each save writes the whole draft
            // afresh rather than adding to it. Failures are only logged.
            FileOutputStream fileout=openFileOutput(filename, MODE_PRIVATE);
            OutputStreamWriter outputWriter=new OutputStreamWriter(fileout);
            outputWriter.append(data);
            outputWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the first view visible and sets the other four to GONE so they take no space. Callers
     * pass all five cards with the wanted one first.
     */
    public void hideAllButOne(View one, View two, View three, View four, View five){

        one.setVisibility(View.VISIBLE);
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
    }

    /**
     * Returns true when the text holds at least one ASCII letter or digit anywhere: the pattern is
     * padded with .* on both sides and matches() must cover the whole string. Empty text gives
     * false.
     */
    private boolean checkIfHasEnglish (String text) {
        String regex = ".*[a-z0-9A-Z].*";
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.matches();
    }




    // this extracts bytes from the imageview to be uploaded for processing
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Recomputes every selection summary after a pop-up closes or a draft loads. City ids are
     * joined and shown. If the set of picked cities changed, thanas and areas are cleared and
     * thanas are refetched. If it did not, thanas are joined, and areas are then joined when the
     * thana set is also unchanged, or refetched when it changed. Finally, the category names and
     * ids of the current type are joined.
     */
    public void processListData() {
        areaCount = 0;
        serviceCount = 0;
        supplyCount = 0;
        // Keeps the previous joined ids before the fields are cleared, so the new picks can be
        // compared with them.
        String existingCityIdString = cityIdString;
        String existingThanaIdString = thanaIdString;
        cityIdString = "";
        thanaIdString = "";
        areaIdString = "";
        // Restores the base URLs so that parent and language parameters from earlier calls do not
        // pile up.
        thanaUrl = "https://app.example/service/api/coverage_area/?level=4";
        areaUrl =  "https://app.example/service/api/coverage_area/?level=6&level=7";

        mThanaText.setEnabled(true);
        mAreaText.setEnabled(true);
        String selected_cities = "";
        String selected_thanas = "";
        String selected_areas = "";
        for(int i = 0;i < cityList.size(); i++) {
            if (cityList.get(i).isItemState()) {
                cityIdString += cityList.get(i).getItemID()+",";
                selected_cities += cityList.get(i).getItemName()+",";
                // Adds one parent parameter per picked city; for example, cities 3 and 5 add
                // "&parent=3&parent=5" for the thana fetch.
                thanaUrl+="&parent="+cityList.get(i).getItemID();
            }
        }
        // Drops the trailing comma, turning "3,5," into "3,5".
        if(cityIdString.length()>0) {
            cityIdString = cityIdString.substring(0, cityIdString.length() - 1);
        }
        if(selected_cities.length()>0)
            selected_cities = selected_cities.substring(0, selected_cities.length()-1);
        mCityText.setText(selected_cities);
        // With no city picked, every lower level is emptied and disabled.
        if(cityIdString.length()==0){
            mCityText.setText("");
            mThanaText.setText("");
            mAreaText.setText("");
            mAreaText.setEnabled(false);
            mThanaText.setEnabled(false);
            thanaList.clear();
            areaList.clear();

        }
        else {
            // The comparison is on the joined string, which follows list order, so the same picks
            // always give the same string.
            if (!cityIdString.equals(existingCityIdString)) {
                mThanaText.setText("");
                mAreaText.setText("");
                mAreaText.setEnabled(false);
                mThanaText.setEnabled(true);
                thanaList.clear();
                areaList.clear();
                Log.d(TAG, "now we have tofetch data from url   : " + thanaUrl);
                getDataThana();
            } else {
                for (int i = 0; i < thanaList.size(); i++) {
                    if (thanaList.get(i).isItemState()) {
                        thanaIdString += thanaList.get(i).getItemID() + ",";
                        selected_thanas += thanaList.get(i).getItemName() + ",";
                        areaUrl+="&parent="+thanaList.get(i).getItemID();
                    }
                }

                if(thanaIdString.length()>0) {
                    thanaIdString = thanaIdString.substring(0, thanaIdString.length() - 1);
                }

                if(selected_thanas.length()>0)
                    selected_thanas =  selected_thanas.substring(0, selected_thanas.length()-1);
                mThanaText.setText(selected_thanas);
                if(thanaIdString.length()==0){
                    mThanaText.setText("");
                    mAreaText.setEnabled(false);
                    areaList.clear();
                }
                else {
                    // The area list is kept only while the picked thanas are unchanged; any change
                    // clears it and fetches areas for the new thanas.
                    if (existingThanaIdString.equals(thanaIdString)) {
                        for (int i = 0; i < areaList.size(); i++) {
                            if (areaList.get(i).isItemState()) {
                                areaCount += 1;
                                areaIdString += areaList.get(i).getItemID() + ",";
                                selected_areas += areaList.get(i).getItemName() + ",";
                            }
                        }
                        if(areaIdString.length()>0) {
                            areaIdString = areaIdString.substring(0, areaIdString.length() - 1);
                        }
                        if(selected_areas.length()>0)
                            selected_areas = selected_areas.substring(0, selected_areas.length()-1);
                        mAreaText.setText(selected_areas);

                    } else {
                        mAreaText.setEnabled(true);
                        mAreaText.setText("");
                        areaList.clear();
                        getDataArea();
                    }
                }
            }
        }

        // Only the current type's list is summarised; type 0 falls into the supply branch.
        if(selectionFlag==1){


            StringBuilder string = new StringBuilder();
            string.append("");
            for(int i = 0;i < serviceList.size(); i++) {
                if (serviceList.get(i).isItemState()) {
                    serviceCount += 1;
                    serviceIdString += serviceList.get(i).getItemID()+",";
                    string.append(serviceList.get(i).getItemName()+",");
                }
            }
            serviceString = string.toString();
            if(serviceString.length()>0)
                serviceString = serviceString.substring(0, serviceString.length()-1);
            if(serviceIdString.length()>0)
                serviceIdString = serviceIdString.substring(0, serviceIdString.length()-1);
            mCategoryText.setText(serviceString);


            Log.d(TAG, "processData:    Selected Service Types  :  "+serviceString);
            Log.d(TAG, "processData:    Selected Service IDs  :  "+serviceIdString);
        }

        else {
            StringBuilder string = new StringBuilder();
            string.append("");
            for (int i = 0; i < supplyList.size(); i++) {
                if (supplyList.get(i).isItemState()) {
                    supplyCount += 1;
                    supplyIdString += supplyList.get(i).getItemID() + ",";
                    string.append(supplyList.get(i).getItemName() + ",");
                }
            }
            supplyString = string.toString();
            if (supplyString.length() > 0)
                supplyString = supplyString.substring(0, supplyString.length() - 1);

            if (supplyIdString.length() > 0)
                supplyIdString = supplyIdString.substring(0, supplyIdString.length() - 1);


            mCategoryText.setText(supplyString);

            Log.d(TAG, "processData:    Selected Supply Types  :  "+supplyString);
            Log.d(TAG, "processData:    Selected Supply IDs    :  "+supplyIdString);
        }

        Log.d(TAG, "Selected Areas: "+selected_areas);


    }

    /**
     * Appends the language parameter to the area URL, which already holds the thana parents, and
     * fetches with the JWT header. Each returned item is appended to areaList, which
     * processListData has just cleared. A bad item is logged and skipped, and the rest are still
     * added.
     */
    private  void getDataArea() {
        if(currentLang.equals("bn"))
            areaUrl+="&lang=bn";
        else
            areaUrl+="&lang=en";

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonArrayRequest getRequest = new JsonArrayRequest(areaUrl, response -> {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    Log.d(TAG, "getDataArea:     "+object.toString());
                    // The setters below replace the name and id given to the constructor.
                    ServiceAddListItem item = new ServiceAddListItem("dummy name ", "1", "", 1, false);

                    if(currentLang.equals("bn"))
                        item.setItemName(object.getString("name").toLowerCase());
                    else
                        item.setItemName(object.getString("name").toLowerCase());

                    item.setItemID(object.getString("id"));
                    areaList.add(item);

                    Log.d(TAG, "getDataArea:    item name   : "+item.getItemName());
                    Log.d(TAG, "getDataArea:    item id   : "+item.getItemID());
                    Log.d(TAG, "getDataArea:    item url   : "+item.getDrawableURL());
                } catch (JSONException e) {
                    // If an error occurs, this prints the error to the log
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }


            dialog.dismiss();
        }, error -> {
            Log.e("Volley", error.toString());
            dialog.dismiss();
        })
        {
            @Override
            public Map<String,String> getHeaders(){
                String accessToken = AuthManager.getInstance(ServiceAddActivity.this).getUser().getAccessToken();
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization","JWT " +accessToken);
                params.put("key","Value");
                return params;
            }
        };
        Utils.getRequestQueue(this).add(getRequest);
    }


    /**
     * Starts a camera capture without an output Uri, so the result carries only a small bitmap in
     * its extras. Codes 101, 102 and 103 mark owner, shop and visiting-card photos.
     */
    public void addNewImagePerson() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 101);

    }

    public void addNewImageShop(View view) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 102);

    }

    public void addNewImageVisitingCard(View view) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 103);

    }

    /**
     * Handles the three camera results and the location picker result. A cancelled result or null
     * data leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            Bundle extras = data.getExtras();
            // The photo is the bitmap under the "data" extra. Once it is shown, the owner prompt
            // text and the camera icon are hidden.
            personBitmap = (Bitmap) extras.get("data");
            findViewById(R.id.text_your_image).setVisibility(View.GONE);
            mPersonImage.setImageBitmap(personBitmap);
            mCameraIcon.setVisibility(View.GONE);
        }
        else if ((requestCode == 102 || requestCode == 103) && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            Bundle extras = data.getExtras();
            Bitmap selected_image = (Bitmap) extras.get("data");

            ViewGroup holder;

            if(requestCode==102){
                holder = shopHolder;
                // Records that a shop photo exists, for checkValidity4; visiting-card photos set
                // no flag.
                shop_image_flag = 1;


            }
            else{
                holder = visitingHolder;
            }

            // getDimension returns the resource in pixels, truncated to int for the square size.
            int target_pixels = (int) getResources().getDimension(R.dimen.feedback_image_size);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(target_pixels, target_pixels));
            imageView.setMaxHeight(target_pixels);
            imageView.setMaxWidth(target_pixels);
            imageView.setImageBitmap(selected_image);
            imageView.setTag(imageUri);
            // Inserting at childCount-1 keeps the holder's last child last, and getByteData skips
            // that child when collecting photos.
            holder.addView(imageView, holder.getChildCount() - 1);




        } else if(requestCode == LOCATION_PICKER_INTENT && resultCode == RESULT_OK && data != null) {
            // The picker returns its point as strings, which are stored as they are and cut to 9
            // characters only at upload.
            latString = data.getStringExtra("lat");
            lngString = data.getStringExtra("lng");
        }
    }

    /**
     * Sets selectionFlag from the clicked button's id and leaves both lists' picks untouched.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.service:
                selectionFlag = 1; //service chosen
                break;
            case R.id.supply:
                selectionFlag = 2;
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // List names are stored lower-case, so lower-casing the query makes the contains test
        // case-insensitive, and an empty query keeps every item. The filtered copy goes to the
        // shared adapter, while the underlying list keeps all its items.
        s = s.toLowerCase();
        if(queryTextFlag==3) {
            ArrayList<ServiceAddListItem> filterList = new ArrayList<>();
            for (ServiceAddListItem object : areaList) {
                if (object.getItemName().contains(s)) {
                    filterList.add(object);
                }
            }
            mAreaSelectionAdapter.setFilter(filterList);
        }
        else if(queryTextFlag==2) {
            ArrayList<ServiceAddListItem> filterList = new ArrayList<>();
            for (ServiceAddListItem object : thanaList) {
                if (object.getItemName().contains(s)) {
                    filterList.add(object);
                }
            }
            mAreaSelectionAdapter.setFilter(filterList);
        }
        else if(queryTextFlag==1){
            ArrayList<ServiceAddListItem> filterList = new ArrayList<>();
            for (ServiceAddListItem object : cityList) {
                if (object.getItemName().contains(s)) {
                    filterList.add(object);
                }
            }
            mAreaSelectionAdapter.setFilter(filterList);
        }
        return true;
    }

    /**
     * Fetches cities once at start with the JWT header and the language parameter, filling
     * cityList. Both the success path and the error path call listAnswered, so a failed fetch does
     * not block the draft load.
     */
    private  void getDataCity() {
        if(currentLang.equals("bn"))
            cityUrl+="&lang=bn";
        else
            cityUrl+="&lang=en";

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonArrayRequest getRequest = new JsonArrayRequest(cityUrl, response -> {
            for (int i = 0; i < response.length(); i++) {
                try {


                    JSONObject object = response.getJSONObject(i);
                    Log.d(TAG, "getDataCity:     "+object.toString());
                    ServiceAddListItem item = new ServiceAddListItem("dummy name ", "1", "", 1, false);

                    // Names are lower-cased here so that onQueryTextChange, which lower-cases the
                    // query, matches regardless of case.
                    item.setItemName(object.getString("name").toLowerCase());
                    item.setItemID(object.getString("id"));
                    cityList.add(item);

                    Log.d(TAG, "getDataCity:    item name   : "+item.getItemName());
                    Log.d(TAG, "getDataCity:    item id   : "+item.getItemID());
                    Log.d(TAG, "getDataCity:    item url   : "+item.getDrawableURL());
                } catch (JSONException e) {
                    // If an error occurs, this prints the error to the log
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            dialog.dismiss();
            listAnswered();
        }, error -> {
            Log.e("Volley", error.toString());
            dialog.dismiss();
            listAnswered();
        })
        {
            @Override
            public Map<String,String> getHeaders(){
                String accessToken = AuthManager.getInstance(ServiceAddActivity.this).getUser().getAccessToken();
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization","JWT " +accessToken);
                params.put("key","Value");
                return params;
            }
        };
        Utils.getRequestQueue(this).add(getRequest);
    }


    /**
     * Fetches the thanas under the picked cities, using the URL processListData built, and appends
     * them to the cleared thanaList. It does not take part in the draft count.
     */
    private  void getDataThana() {
        if(currentLang.equals("bn"))
            thanaUrl+="&lang=bn";
        else
            thanaUrl+="&lang=en";

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonArrayRequest getRequest = new JsonArrayRequest(thanaUrl, response -> {
            for (int i = 0; i < response.length(); i++) {
                try {


                    JSONObject object = response.getJSONObject(i);
                    Log.d(TAG, "getDataThana:     "+object.toString());
                    ServiceAddListItem item = new ServiceAddListItem("dummy name ", "1", "", 1, false);

                    if(currentLang.equals("bn"))
                        item.setItemName(object.getString("name").toLowerCase());
                    else
                        item.setItemName(object.getString("name").toLowerCase());

                    item.setItemID(object.getString("id"));
                    thanaList.add(item);

                    Log.d(TAG, "getDataThana:    item name   : "+item.getItemName());
                    Log.d(TAG, "getDataTHana:    item id   : "+item.getItemID());
                    Log.d(TAG, "getDataTHana:    item url   : "+item.getDrawableURL());
                    Log.d(TAG, "getDataThana:  the url for this query WAS   "+thanaUrl);
                } catch (JSONException e) {
                    // If an error occurs, this prints the error to the log
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
            Log.d(TAG, "getDataThana:  the url for this query WAS   "+thanaUrl);
            dialog.dismiss();
        }, error -> {
            Log.e("Volley", error.toString());
            dialog.dismiss();
        })
        {
            @Override
            public Map<String,String> getHeaders(){
                String accessToken = AuthManager.getInstance(ServiceAddActivity.this).getUser().getAccessToken();
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization","JWT " +accessToken);
                params.put("key","Value");
                return params;
            }
        };
        Utils.getRequestQueue(this).add(getRequest);
    }

    /**
     * Fetches service categories without a language parameter or auth header and takes name_bn or
     * name_en by language. The adapter it notifies exists because setAreaServiceSupplyList creates
     * it before calling this. Success and error both count towards listAnswered.
     */
    public void getDataService() {

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonArrayRequest getRequest = new JsonArrayRequest(serviceUrl, response -> {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    ServiceAddListItem item = new ServiceAddListItem("1", "1", "", 0, false);

                    if(currentLang.equals("bn"))
                        item.setItemName(object.getString("name_bn").toLowerCase());
                    else
                        item.setItemName(object.getString("name_en").toLowerCase());

                    item.setItemID(object.getString("id"));
                    item.setDrawableURL(object.getString("icon"));

                    serviceList.add(item);

                    Log.d(TAG, "getDataService:    item name  : "+item.getItemName());
                    Log.d(TAG, "getDataService:    item id    : "+item.getItemID());
                    Log.d(TAG, "getDataService:    item url   : "+item.getDrawableURL());
                } catch (JSONException e) {
                    // If an error occurs, this prints the error to the log
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
            mServiceSelectionAdapter.notifyDataSetChanged();
            dialog.dismiss();
            listAnswered();
        }, error -> {
            Log.e("Volley", error.toString());
            dialog.dismiss();
            listAnswered();
        });

        Utils.getRequestQueue(this).add(getRequest);
    }

    /**
     * Works like getDataService, but for supply categories, filling supplyList.
     */
    public void getDataSupply() {

        final ProgressDialog dialog = new ProgressDialog(ServiceAddActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JsonArrayRequest getRequest = new JsonArrayRequest(supplyUrl, response -> {
            for (int i = 0; i < response.length(); i++) {
                try {


                    JSONObject object = response.getJSONObject(i);
                    ServiceAddListItem item = new ServiceAddListItem("1", "1", "", 0, false);

                    if(currentLang.equals("bn"))
                        item.setItemName(object.getString("name_bn").toLowerCase());
                    else
                        item.setItemName(object.getString("name_en").toLowerCase());

                    item.setItemID(object.getString("id"));
                    item.setDrawableURL(object.getString("icon"));

                    supplyList.add(item);

                    Log.d(TAG, "getDataSupply:    item name   : "+item.getItemName());
                    Log.d(TAG, "getDataSupply:    item id   : "+item.getItemID());
                    Log.d(TAG, "getDataSupply:    item url   : "+item.getDrawableURL());

                } catch (JSONException e) {
                    // If an error occurs, this prints the error to the log
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
            mSupplySelectionAdapter.notifyDataSetChanged();
            dialog.dismiss();
            listAnswered();


            Log.d(TAG, "getParams:      url    "+serviceUrl);
            Log.d(TAG, "getParams:      url    "+supplyUrl);

        }, error -> {
            Log.e("Volley", error.toString());
            dialog.dismiss();
            listAnswered();
        });

        Utils.getRequestQueue(this).add(getRequest);
    }

    /**
     * Builds three reusable pop-ups: one coverage pop-up with search and select-all, shared by the
     * city, thana and area texts, and one each for service and supply categories with search
     * hidden. Pressing Done in any of them hides it and runs processListData.
     */
    private void setAreaServiceSupplyList() {


        //set coverage area list




        final Dialog dialog = new Dialog(this, android.R.style.ThemeOverlay_Material_ActionBar);
        dialog.setContentView(R.layout.area_selection_pop_up);


        final Button dialogButton = dialog.findViewById(R.id.selection_done);
        final CheckBox checkBox = dialog.findViewById(R.id.item_selection_checkbox);
        final TextView checkBoxText = dialog.findViewById(R.id.item_selection_text_select_all);
        final SearchView search = dialog.findViewById(R.id.selection_search);


        // The activity itself filters the list, using queryTextFlag to know which level is shown.
        search.setOnQueryTextListener(this);


        // Select-all marks or unmarks every item of the level named by queryTextFlag, including
        // items hidden by a search filter. It also swaps the label between remove-all and
        // select-all.
        checkBox.setOnClickListener(view -> {

            if(checkBox.isChecked()){
                checkBox.setChecked(true);
                checkBoxText.setText(R.string.remove_all);
                if(queryTextFlag==1){
                    setAllCity();
                }
                else if(queryTextFlag==2){
                    setAllThana();
                }
                else if(queryTextFlag==3){
                    setAllArea();
                }
                mAreaSelectionAdapter.notifyDataSetChanged();
            }
            else{
                checkBox.setChecked(false);
                checkBoxText.setText(R.string.select_all);
                if(queryTextFlag==1){
                    removeAllCity();
                }
                else if(queryTextFlag==2){
                    removeAllThana();
                }
                else if(queryTextFlag==3){
                    removeAllArea();
                }
                mAreaSelectionAdapter.notifyDataSetChanged();
            }
        });

        // hide keeps the dialog for its next use, and the checkbox is reset so it starts unchecked
        // next time.
        dialogButton.setOnClickListener(view -> {

            dialog.hide();
            checkBox.setChecked(false);
            processListData();

        });


        // Each level text binds a new adapter over its own list to the shared recycler, then
        // records the level in queryTextFlag for the search and select-all handlers.
        mAreaText.setOnClickListener(view -> {

            mAreaSelectionAdapter = new ServiceAddListAdapter(areaList, this, 1);
            mAreaListRecycler = (RecyclerView) dialog.findViewById(R.id.selection_recycler);
            mLinearLayout = new LinearLayoutManager(this);
            mAreaListRecycler.hasFixedSize();
            mAreaListRecycler.setLayoutManager(mLinearLayout);
            mAreaListRecycler.setAdapter(mAreaSelectionAdapter);



            dialog.show();
            queryTextFlag=3;
        });

        mThanaText.setOnClickListener(view -> {

            mAreaSelectionAdapter = new ServiceAddListAdapter(thanaList, this, 1);
            mAreaListRecycler = (RecyclerView) dialog.findViewById(R.id.selection_recycler);
            mLinearLayout = new LinearLayoutManager(this);
            mAreaListRecycler.hasFixedSize();
            mAreaListRecycler.setLayoutManager(mLinearLayout);
            mAreaListRecycler.setAdapter(mAreaSelectionAdapter);



            dialog.show();
            queryTextFlag=2;
        });

        mCityText.setOnClickListener(view -> {

            mAreaSelectionAdapter = new ServiceAddListAdapter(cityList, this, 1);
            mAreaListRecycler = (RecyclerView) dialog.findViewById(R.id.selection_recycler);
            mLinearLayout = new LinearLayoutManager(this);
            mAreaListRecycler.hasFixedSize();
            mAreaListRecycler.setLayoutManager(mLinearLayout);
            mAreaListRecycler.setAdapter(mAreaSelectionAdapter);



            dialog.show();
            queryTextFlag=1;
        });

        //set service list

        final Dialog dialog2 = new Dialog(this, android.R.style.ThemeOverlay_Material_ActionBar);
        dialog2.setContentView(R.layout.item_selection_pop_up);

        // The category adapters are created once, before their fetches start, because the fetch
        // callbacks and readDraft notify them.
        mServiceSelectionAdapter = new ServiceAddListAdapter(serviceList, this, 2);
        mServiceListRecycler = (RecyclerView) dialog2.findViewById(R.id.selection_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mServiceListRecycler.hasFixedSize();
        mServiceListRecycler.setLayoutManager(mLinearLayout);
        mServiceListRecycler.setAdapter(mServiceSelectionAdapter);

        final SearchView search2 = dialog2.findViewById(R.id.selection_search);
        search2.setVisibility(View.GONE);

        final Button dialogButton2 = dialog2.findViewById(R.id.selection_done);



        getDataService();

        //set supply list

        final Dialog dialog3 = new Dialog(this, android.R.style.ThemeOverlay_Material_ActionBar);
        dialog3.setContentView(R.layout.item_selection_pop_up);

        mSupplySelectionAdapter = new ServiceAddListAdapter(supplyList, this, 2);
        mSupplyListRecycler = (RecyclerView) dialog3.findViewById(R.id.selection_recycler);
        LinearLayoutManager mLinearLayout2 = new LinearLayoutManager(this);
        mSupplyListRecycler.hasFixedSize();
        mSupplyListRecycler.setLayoutManager(mLinearLayout2);
        mSupplyListRecycler.setAdapter(mSupplySelectionAdapter);

        final SearchView search3 = dialog3.findViewById(R.id.selection_search);
        search3.setVisibility(View.GONE);

        final Button dialogButton3 = dialog3.findViewById(R.id.selection_done);

        getDataSupply();

        // Done on either category pop-up hides it and refreshes the summaries, which fills
        // serviceString or supplyString for checkValidity1.
        dialogButton2.setOnClickListener(view -> {

            dialog2.hide();
            processListData();

        });


        dialogButton3.setOnClickListener(view -> {

            dialog3.hide();
            processListData();

        });



        // Which pop-up opens depends on the type: with none picked a prompt is shown, 1 opens the
        // service list, and any other value opens the supply list.
        mCategoryText.setOnClickListener(view -> {

            if(selectionFlag==0){
                Toast.makeText(ServiceAddActivity.this, getResources().getString(R.string.selection_alert),
                        Toast.LENGTH_SHORT).show();
            }
            else if(selectionFlag==1){

                    dialog2.show();

            }
            else{
                dialog3.show();
            }

        });
    }




    private boolean checkContact(String contact) {

        boolean validFlag;

        if(!contact.matches("[0-9]+") || contact.length()<=2){
            validFlag = false;
        }
        else
            validFlag = true;

        return validFlag;



    }






    /**
     * Each lifecycle override forwards the same call to the map view after the superclass has run.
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Each of these six helpers sets every item's state at one level; the select-all handler
     * notifies the adapter afterwards.
     */
    public void setAllCity() {

        for(int i = 0;i < cityList.size(); i++) {
            cityList.get(i).setItemState(true);
        }
    }

    public void removeAllCity()
    {
        for(int i = 0;i<cityList.size(); i++) {
            cityList.get(i).setItemState(false);
        }
    }

    public void setAllThana()
    {
        for(int i = 0;i<thanaList.size(); i++) {
            thanaList.get(i).setItemState(true);
        }
    }

    public void removeAllThana()
    {
        for(int i = 0;i<thanaList.size(); i++) {
            thanaList.get(i).setItemState(false);
        }
    }

    public void setAllArea()
    {
        for(int i = 0;i<areaList.size(); i++) {
            areaList.get(i).setItemState(true);
        }
    }

    public void removeAllArea()
    {
        for(int i = 0;i<areaList.size(); i++) {
            areaList.get(i).setItemState(false);
        }
    }

    /**
     * Forwards saved state to the map, matching the savedInstanceState passed to mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard. Returning false lets the touch carry on to the view's own
     * handling. Any touch listener already set on those views is replaced.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(ServiceAddActivity.this);
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
