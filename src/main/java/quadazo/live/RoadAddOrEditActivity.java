/*
 * Lets a user report a new road or a correction to an existing road, sent as a multipart POST to a
 * feedback endpoint. onCreate reads the map camera and a mode (add or edit) from the launching
 * intent, sets up the form, and in edit mode fills in the English name and direction from a
 * GeoJSON feature string. The location buttons open RoadLocationActivity. The points it returns
 * arrive in onActivityResult and become a LineString feature held in f. uploadData checks the
 * Bangla name and that geometry exists before send builds the request from the form fields, the
 * mode, and either f or the edit string.
 */
package quadazo.live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Position;
import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.auth.AuthManager;
import quadazo.live.misc.VolleyMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both modes use one screen: the mode read into type chooses which buttons are visible, which
 * request code the location screen gets, and which data_id and geometry getParams sends.
 */
public class RoadAddOrEditActivity extends AppCompatActivity {
    RadioGroup roadDirectionGroup;
    RadioButton radioButton;
    TextInputLayout roadNameBangla;
    TextInputLayout roadNameEnglish;
    Spinner roadWidth;
    TextInputLayout roadDetails;
    TextInputLayout roadInfo;
    TextView vehicleMoves;
    Switch vehicleSwitch;

    // roadType values
    // 0 = New Road
    // 1 = Modify Existing Road
    // will be passed via intent
    int oneWayOrNot=1 ;
    /**
     * Null until the location screen returns RESULT_OK. In add mode uploadData and getParams read
     * its JSON form as the geometry.
     */
    Feature f;
    /**
     * These two constants act as both the "type" intent values and the request codes, so a result
     * comes back to the onActivityResult branch that matches the mode it was started with.
     */
    private static final int ROAD_ADD_INTENT = 0;
    private static final int ROAD_EDIT_INTENT = 1;
    private static final String TAG = "RoadAddOrEditActivity";
    private static final String REPORT_URL = "https://app.roadreport.example/feedback/api/feedback/";
    /**
     * The camera values are passed to the location screen as strings, not doubles. For example,
     * zoom 16.0 is sent as "16.0".
     */
    double lat;
    double lng;
    double bearing;
    double zoom;
    int type;
    /**
     * Replaced in onCreate by the "pointsEd" extra, which is null when the launcher did not supply
     * one.
     */
    String fromEdit="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_add_or_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // When no extra is given, type is 0 (add mode) and zoom is 16. Any type other than 0 gets
        // the edit layout.
        type= getIntent().getIntExtra("type",0);
        lat= getIntent().getDoubleExtra("lat",0);
        lng= getIntent().getDoubleExtra("lng",0);
        bearing= getIntent().getDoubleExtra("bearing",0);
        zoom= getIntent().getDoubleExtra("zoom",16);

        roadDirectionGroup = findViewById(R.id.radio_group);
        roadNameBangla = findViewById(R.id.road_name_bangla);
        roadNameEnglish = findViewById(R.id.road_name_english);
        roadWidth = findViewById(R.id.road_width);
        //choose the spinner values by the app language

        if (LocaleHelper.getLanguage(RoadAddOrEditActivity.this).equals("en")) {
            String[] items = new String[]{"4.5", "6", "7", "8"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(R.layout.custom_spinnter_text);
            roadWidth.setAdapter(adapter);
        } else {
            String[] items = new String[]{"৪.৫", "৬", "৭", "৮"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(R.layout.custom_spinnter_text);
            roadWidth.setAdapter(adapter);
        }

        roadDetails = findViewById(R.id.one_way_details);
        roadInfo = findViewById(R.id.road_info);
        vehicleMoves = findViewById(R.id.vehicle_moves_state);
        vehicleSwitch = findViewById(R.id.toggle);
        TextView toolbarText = findViewById(R.id.toolbar_text);
        toolbarText.setTypeface(ResourcesCompat.getFont(this, R.font.siyam_rupali));

        // Add mode hides the hint and the edit button, and edit mode hides the add button, so each
        // mode shows exactly one of those two buttons.
        if (type==ROAD_ADD_INTENT){
            // show add road screen
            findViewById(R.id.hint_text).setVisibility(View.GONE);
            findViewById(R.id.edit_road).setVisibility(View.GONE);
            toolbarText.setText(getResources().getString(R.string.add_road));
        }
        else{
            // show edit road screen
            findViewById(R.id.add_road).setVisibility(View.GONE);
            toolbarText.setText(getResources().getString(R.string.edit_road));
        }

        try {
            // If the extra is missing or is not a feature object with "properties", the parse
            // throws. The inner catch logs it and the fields keep their layout defaults.
            fromEdit = getIntent().getStringExtra("pointsEd");
            // Each prefill parses the string in its own try block, so an exception in the name
            // step does not skip the direction step.
            try{
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(fromEdit);
                JSONObject properties = jsonObject.getJSONObject("properties");
                roadNameEnglish.getEditText().setText(properties.optString("n"));
                Log.e("!!!!!!", jsonObject.getJSONObject("properties").toString());
            }catch (Exception e){
                Log.e("EXX", e.toString());
            }
            try{
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(fromEdit);
                JSONObject properties = jsonObject.getJSONObject("properties");
                // optInt gives 0 when "oneway" is absent. That replaces the default of 1, selects
                // two-way, and hides the one-way details.
                oneWayOrNot = properties.optInt("oneway");
                roadDirectionGroup.check(oneWayOrNot == 1 ? R.id.road_one_way : R.id.road_two_way);
                findViewById(R.id.editinfo).setVisibility(oneWayOrNot == 1 ? View.VISIBLE : View.GONE);
                Log.e("!!!!!!", jsonObject.getJSONObject("properties").toString());
            }catch (Exception e){
                Log.e("EXX", e.toString());
            }

        }catch (Exception e){
        }
        // Always starts the location screen in add mode, whatever type this screen was opened
        // with.
        findViewById(R.id.add_road).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RoadAddOrEditActivity.this,RoadLocationActivity.class);
                intent.putExtra("lat",""+lat);
                intent.putExtra("lng",""+lng);
                intent.putExtra("bearing",""+bearing);
                intent.putExtra("zoom",""+zoom);
                intent.putExtra("type",ROAD_ADD_INTENT);
                startActivityForResult(intent,ROAD_ADD_INTENT);
            }
        });
        // Passes the current mode as both the extra and the request code, so the result goes to
        // the matching branch of onActivityResult.
        findViewById(R.id.imageroad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RoadAddOrEditActivity.this,RoadLocationActivity.class);
                intent.putExtra("lat",""+lat);
                intent.putExtra("lng",""+lng);
                intent.putExtra("bearing",""+bearing);
                intent.putExtra("zoom",""+zoom);
                intent.putExtra("type",type);
                startActivityForResult(intent,type);
            }
        });
        // Always starts the location screen in edit mode.
        findViewById(R.id.edit_road).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RoadAddOrEditActivity.this,RoadLocationActivity.class);
                intent.putExtra("lat",""+lat);
                intent.putExtra("lng",""+lng);
                intent.putExtra("bearing",""+bearing);
                intent.putExtra("zoom",""+zoom);
                intent.putExtra("type",ROAD_EDIT_INTENT);
                startActivityForResult(intent,ROAD_EDIT_INTENT);
            }
        });
    }
    /**
     * Only changes the yes/no label. getParams reads the switch itself to send drivable.
     */
    public void switchState(View view) {
        if (vehicleSwitch.isChecked()) {
            vehicleMoves.setText(getString(R.string.yes));
        } else {
            vehicleMoves.setText(getString(R.string.no));
        }
    }
    /**
     * Compares the checked button's text with the oneway string, ignoring case. A match sets
     * oneWayOrNot to 1 and shows the details section; anything else sets 0 and hides it.
     */
    public void radioCLick(View view) {
        radioButton = (RadioButton) findViewById(roadDirectionGroup.getCheckedRadioButtonId());
        Log.e("radioButton",radioButton.getText().toString());
        Log.e("oneway",radioButton.getText().toString());
        if (radioButton.getText().toString().equalsIgnoreCase(getString(R.string.oneway))){
            oneWayOrNot = 1;
            LinearLayout editinfo = findViewById(R.id.editinfo);
            editinfo.setVisibility(View.VISIBLE);
        }else{
            oneWayOrNot = 0;
            LinearLayout editinfo = findViewById(R.id.editinfo);
            editinfo.setVisibility(View.GONE);
        }
    }
    /**
     * Checks the input first and calls send only if it passes, showing a toast otherwise.
     */
    public void uploadData(final View view) {
        String nameBangla=roadNameBangla.getEditText().getText().toString();
        // The Bangla name is rejected only if it is made up entirely of ASCII letters, digits,
        // dots and spaces. "Road 5" is rejected. An empty name does not match because of the +, so
        // it passes.
        if (nameBangla.matches("^[A-Za-z0-9. ]+$")){
            roadNameBangla.getEditText().setError(getString(R.string.enterbangla));
            Toast.makeText(RoadAddOrEditActivity.this,""+getString(R.string.enterbangla),Toast.LENGTH_SHORT).show();
        } else {
            if (type == ROAD_ADD_INTENT) {
                try {
                    // If f is still null because no location was picked, the NullPointerException
                    // is caught and the add_road text is shown as a toast.
                    if (f.toJSON().toString().length() > 0) {
                        send();
                    } else {
                        Toast.makeText(RoadAddOrEditActivity.this, "" + getString(R.string.add_road), Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    Toast.makeText(RoadAddOrEditActivity.this, "" + getString(R.string.add_road), Toast.LENGTH_SHORT).show();
                }
            }else {
                try{
                    // A null fromEdit throws here. The catch then shows the edit_road toast
                    // instead of sending.
                    if(fromEdit.length()>0) {
                        send();
                    } else {
                        Toast.makeText(RoadAddOrEditActivity.this, "" + getString(R.string.edit_road), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(RoadAddOrEditActivity.this, "" + getString(R.string.edit_road), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Reads every field once, before the request is built. getParams uses these snapshots, not the
     * live views.
     */
    public void send(){
        Analytics.getInstance(this).log("RoadAddOrEdit", null, "RoadAddOrEdit");
        String nameBangla=roadNameBangla.getEditText().getText().toString();
        Log.e("nameBangla",nameBangla);
        String nameEnglish=roadNameEnglish.getEditText().getText().toString();
        String info=roadInfo.getEditText().getText().toString();
        String roadDetailsInfo=roadDetails.getEditText().getText().toString();
        String approxWidthString = roadWidth.getSelectedItem().toString();
        final ProgressDialog progressDialog = new ProgressDialog(RoadAddOrEditActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled by the user. Only the response listeners below close it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, REPORT_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                progressDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(RoadAddOrEditActivity.this);
                alert.setView(getLayoutInflater().inflate(R.layout.alert_thanks, null));
                AlertDialog alertDialog = alert.create();
                // Dismissing the thank-you dialog closes this screen, which ends the flow after a
                // successful post.
                alertDialog.setOnDismissListener(dialog -> finish());
                alertDialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed only for a non-null error. The failure is logged and no
                // message is shown to the user.
                if (error!=null) {
                    progressDialog.dismiss();
                    Log.e(TAG, "uploadData: error" + error.toString()+" "+error.getMessage()+" "+error.getLocalizedMessage());
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The value is "old" in edit mode and "new" in add mode. A type outside 0 and 1
                // sends no data_id.
                if(type == ROAD_EDIT_INTENT)
                    params.put("data_id","old");

                if (type == ROAD_ADD_INTENT)
                    params.put("data_id","new");

                if (nameBangla.length()>0)
                    params.put("name_bn",nameBangla);

                if (nameEnglish.length()>0)
                    params.put("name_en",nameEnglish);

                if (approxWidthString.length()>0){
                    Log.e(TAG, "getParams:   approx width is   "+approxWidthString );
                    params.put("approx_width",approxWidthString);
                }
                if (info.length()>0)
                    params.put("description",info);

                // The switch state is sent as "1" or "0".
                if(vehicleSwitch.isChecked())
                    params.put("drivable","1");
                else
                    params.put("drivable","0");

                params.put("oneway",""+oneWayOrNot);

                // Always the constant 2 for this screen.
                params.put("type",String.valueOf(2));

                if (type==ROAD_ADD_INTENT){
                    try {
                        // If serialising fails, a toast is shown, but the request still goes out
                        // without a geometry field.
                        params.put("geometry",f.toJSON().toString());
                    } catch (JSONException e) {
                        Toast.makeText(RoadAddOrEditActivity.this,""+getString(R.string.add_road),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // In edit mode the geometry sent is the original "pointsEd" string, not f.
                    params.put("geometry",fromEdit);
                }
                Log.e("RoadData",params.toString());
                return params;
            }
            /*
             * Pass your user credentials here
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The token is read when Volley builds the request and is sent as "JWT <token>".
                String token = AuthManager.getInstance(RoadAddOrEditActivity.this).getUser().getAccessToken();
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "JWT " + token);
                return params;
            }

            // no files are attached to this request
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }
        };
        // Each submission goes through the app's one request queue.
        Utils.getRequestQueue(RoadAddOrEditActivity.this).add(multipartRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches expect "points" to be a flat list of alternating latitude and longitude
        // strings. A list with an odd number of entries throws on the last get(i+1).
        if (requestCode==ROAD_ADD_INTENT && resultCode == RESULT_OK && data !=null){
            ArrayList<String> pointsFromIntent = data.getStringArrayListExtra("points");
            int size = pointsFromIntent.size();
            LineString ls = new LineString();
            // Steps by two to pair each latitude with the longitude after it. For example,
            // ["23.7","90.4","23.8","90.5"] produces two positions. A string that is not a number
            // makes Double.valueOf throw.
            for (int i=0;i<size;i+=2){
                double latitude = Double.valueOf(pointsFromIntent.get(i));
                double longitude = Double.valueOf(pointsFromIntent.get(i+1));
                LatLng point = new LatLng(latitude,longitude);
                ls.addPosition(new Position(latitude,longitude));
                Log.e(TAG, "onActivityResult:  found a point with lat lng :  "+latitude+" "+longitude);
            }
            // Starts with empty properties, so the feature sent in add mode carries only its
            // geometry.
            f = new Feature(ls);
            f.setProperties(new JSONObject());
            try {
                Log.e(TAG, "onActivityResult:   "+f.toJSON().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode==ROAD_EDIT_INTENT && resultCode == RESULT_OK && data !=null){
            ArrayList<String> pointsFromIntent = data.getStringArrayListExtra("points");
            int size = pointsFromIntent.size();
            LineString ls = new LineString();
            for (int i=0;i<size;i+=2){
                double latitude = Double.valueOf(pointsFromIntent.get(i));
                double longitude = Double.valueOf(pointsFromIntent.get(i+1));
                LatLng point = new LatLng(latitude,longitude);
                ls.addPosition(new Position(latitude,longitude));
                Log.e(TAG, "onActivityResult:  found a point with lat lng :  "+latitude+" "+longitude);
            }

            f = new Feature(ls);
            f.setProperties(new JSONObject());
            try {
                Log.e(TAG, "onActivityResult:   "+f.toJSON().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
