/*
 * Builds one form for several kinds of place feedback and posts it as a multipart request.
 * onCreate reads the mode, place id, details JSON and coordinates from the intent into a
 * NewFeedbackLocations, fills the fields, and hides the sections the mode does not use. The
 * location picker and the image picker return through onActivityResult. The place's location is
 * updated there, and each image thumbnail is added to mImageChooser with its Uri as a tag. On
 * send, checkFields gates the post. send then collects the text fields into params and, through
 * getByteData, reads every tagged image into an upload part.
 */
package quadazo.live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.auth.AuthManager;
import quadazo.live.misc.VolleyMultipartRequest;
import quadazo.live.model.NewFeedbackLocations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The place form opened by Utils.startFeedbackActivity. Modes: "new" (add a place at the given
 * point), "edit" and "update" (change the place's names and address), "dismiss" (report the place
 * for removal) and "open_feedback" (general feedback). Everything goes to the feedback endpoint as
 * one multipart post.
 */
public class FeedbackActivity extends AppCompatActivity {
    private static final String TAG = "FeedbackActivity";
    private static final String FEEDBACK_URL = "https://app.example/feedback/api/feedback/";
    /**
     * Request codes that let onActivityResult tell the image picker's result from the location
     * picker's.
     */
    private static final int PICK_IMAGE_REQUEST = 100;
    private static final int LOCATION_PICKER_REQUEST = 101;

    /**
     * Any value the switches do not name is handled like general feedback, and the raw value is
     * still posted as "mode".
     */
    private String mMode;
    private NewFeedbackLocations mPlace;
    /**
     * Bearing and zoom are only passed on to the location picker. Zoom defaults to 16 when the
     * intent has none.
     */
    private double mBearing;
    private double mZoom;

    private TextInputLayout mNameBn;
    private TextInputLayout mNameEn;
    private TextInputLayout mAddrBn;
    private TextInputLayout mAddrEn;
    private TextInputLayout mDescription;
    private TextView mLocationText;
    /**
     * Holds the picked image thumbnails, with the add button kept as its last child. getByteData
     * relies on that order.
     */
    private ViewGroup mImageChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(getBaseContext(), "bn");
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        Intent intent = getIntent();
        mMode = intent.getStringExtra("mode");
        if (mMode == null) {
            mMode = "open_feedback";
        }
        mBearing = intent.getDoubleExtra("bearing", 0);
        mZoom = intent.getDoubleExtra("zoom", 16);

        // A missing or malformed "details" extra is logged and leaves details null. Every detail()
        // lookup below then yields an empty string.
        JSONObject details = null;
        try {
            details = new JSONObject(intent.getStringExtra("details"));
        } catch (Exception e) {
            Log.e(TAG, "no details: " + e);
        }

        // poi_id is the int 1 when no id was given, so getStringExtra gives null then.
        String id = intent.getStringExtra("poi_id");
        if (id == null && details != null && details.has("id")) {
            id = details.optString("id");
        }

        LatLng location = null;
        // Both coordinates arrive as strings. If either is missing or not a number, location stays
        // null, and checkFields later rejects that for the place modes.
        try {
            location = new LatLng(Double.parseDouble(intent.getStringExtra("lat")),
                    Double.parseDouble(intent.getStringExtra("lng")));
        } catch (Exception e) {
            Log.e(TAG, "no location: " + e);
        }

        // Each address falls back to the shared "address" key when its language-specific key is
        // empty. For example, details with an empty "addr_bn" and "address" set to "Road 5" give
        // "Road 5" for both fields.
        mPlace = new NewFeedbackLocations(id, detail(details, "name_bn"), detail(details, "name_en"),
                detail(details, "addr_bn", "address"), detail(details, "addr_en", "address"), location, details);

        mNameBn = findViewById(R.id.feedback_name_bn);
        mNameEn = findViewById(R.id.feedback_name_en);
        mAddrBn = findViewById(R.id.feedback_addr_bn);
        mAddrEn = findViewById(R.id.feedback_addr_en);
        mDescription = findViewById(R.id.feedback_description);
        mLocationText = findViewById(R.id.feedback_location);
        mImageChooser = findViewById(R.id.imagechooser);

        mNameBn.getEditText().setText(mPlace.getName_bn());
        mNameEn.getEditText().setText(mPlace.getName_en());
        mAddrBn.getEditText().setText(mPlace.getAddr_bn());
        mAddrEn.getEditText().setText(mPlace.getAddr_en());
        showLocation();

        TextView title = findViewById(R.id.toolbar_text);
        TextView placeName = findViewById(R.id.feedback_place_name);
        // Shows the name in the current language. If that name is empty, the two names are joined,
        // which yields the other name when only one is set.
        String name = "bn".equals(LocaleHelper.getLanguage(this)) ? mPlace.getName_bn() : mPlace.getName_en();
        placeName.setText(name.isEmpty() ? mPlace.getName_bn() + mPlace.getName_en() : name);

        // "new" hides the place-name header because there is no existing place. "dismiss" hides
        // the fields, the location and the images, so only a reason is asked. The default case
        // hides the fields and the location but keeps image attachments.
        switch (mMode) {
            case "new":
                title.setText(R.string.add_new_info);
                placeName.setVisibility(View.GONE);
                mDescription.setHint(getString(R.string.feedback_more_info));
                break;
            case "edit":
            case "update":
                title.setText(R.string.feedback_edit_place);
                mDescription.setHint(getString(R.string.feedback_more_info));
                break;
            case "dismiss":
                title.setText(R.string.feedback_remove_place);
                findViewById(R.id.feedback_place_fields).setVisibility(View.GONE);
                findViewById(R.id.feedback_location_holder).setVisibility(View.GONE);
                findViewById(R.id.feedback_images_holder).setVisibility(View.GONE);
                mDescription.setHint(getString(R.string.feedback_remove_reason));
                break;
            default:
                title.setText(R.string.feedback);
                placeName.setVisibility(View.GONE);
                findViewById(R.id.feedback_place_fields).setVisibility(View.GONE);
                findViewById(R.id.feedback_location_holder).setVisibility(View.GONE);
                mDescription.setHint(getString(R.string.feedback_your_feedback));
                break;
        }

        findViewById(R.id.feedback_pick_location).setOnClickListener(v -> pickLocation());
        findViewById(R.id.imgadder).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST);
        });
        findViewById(R.id.feedback_send).setOnClickListener(v -> {
            // A failed check leaves an error and focus on the first offending field, and nothing
            // is sent.
            if (checkFields()) {
                send();
            }
        });
    }

    /**
     * Returns the first listed key whose value has text, otherwise "". The isNull test covers both
     * absent keys and JSON null, so a JSON null is not read as the text "null".
     */
    private static String detail(JSONObject details, String... keys) {
        if (details != null) {
            for (String key : keys) {
                if (!details.isNull(key) && details.optString(key).length() > 0) {
                    return details.optString(key);
                }
            }
        }
        return "";
    }

    private void showLocation() {
        LatLng location = mPlace.getLocation();
        mLocationText.setText(location == null ? getString(R.string.feedback_no_location)
                : format(location.getLatitude()) + ", " + format(location.getLongitude()));
        // Clears any "location required" error that checkFields set, once a location is shown.
        mLocationText.setError(null);
    }

    /**
     * Uses Locale.ENGLISH so the text keeps Latin digits and a dot separator even when
     * LocaleHelper has made Bangla the default locale. For example, 23.81 becomes "23.810000".
     */
    private static String format(double value) {
        return String.format(Locale.ENGLISH, "%.6f", value);
    }

    private void pickLocation() {
        LatLng start = mPlace.getLocation();
        // The picker starts at the place's own location, else at the last saved map position, else
        // at 0,0.
        if (start == null) {
            Utils.LastMapPosition last = Utils.getLastMapPosition(this);
            start = last != null ? last.location : new LatLng(0, 0);
        }
        Intent intent = new Intent(this, LocationPickerActivity.class);
        intent.putExtra("lat", start.getLatitude());
        intent.putExtra("lng", start.getLongitude());
        intent.putExtra("bearing", mBearing);
        intent.putExtra("zoom", mZoom);
        startActivityForResult(intent, LOCATION_PICKER_REQUEST);
    }

    private static String text(TextInputLayout layout) {
        return layout.getEditText().getText().toString().trim();
    }

    /**
     * Returns false so that checkFields can return its result directly.
     */
    private boolean refuse(TextView field, int message) {
        field.setError(getString(message));
        field.requestFocus();
        return false;
    }

    /**
     * A place needs a name in either language and a location; a removal report and general
     * feedback need their text.
     */
    private boolean checkFields() {
        switch (mMode) {
            case "new":
            case "edit":
            case "update":
                // Values are trimmed first, so names made only of spaces count as missing. The
                // error goes on the Bangla name field.
                if (text(mNameBn).isEmpty() && text(mNameEn).isEmpty()) {
                    return refuse(mNameBn.getEditText(), R.string.feedback_name_required);
                }
                if (mPlace.getLocation() == null) {
                    return refuse(mLocationText, R.string.feedback_location_required);
                }
                return true;
            default:
                // Covers "dismiss", "open_feedback" and any unknown mode: only the description is
                // required.
                if (text(mDescription).isEmpty()) {
                    return refuse(mDescription.getEditText(), R.string.feedback_text_required);
                }
                return true;
        }
    }

    private void send() {
        Utils.hideKeyboardFrom(this);

        // Read from the visibility set in onCreate, so it is true only for "new", "edit" and
        // "update". Otherwise the names come from the stored place rather than the hidden fields,
        // and addresses are left out.
        boolean placeForm = findViewById(R.id.feedback_place_fields).getVisibility() == View.VISIBLE;
        Map<String, String> params = new HashMap<>();
        params.put("mode", mMode);
        params.put("type", "1");
        // "new" always sends "new" as data_id, even if an id was passed. Other modes send the id
        // only when one is known.
        if (mMode.equals("new")) {
            params.put("data_id", "new");
        } else if (mPlace.getId() != null) {
            params.put("data_id", mPlace.getId());
        }
        // Empty values are left out of the post altogether rather than sent as empty fields.
        putIfNotEmpty(params, "name_bn", placeForm ? text(mNameBn) : mPlace.getName_bn());
        putIfNotEmpty(params, "name_en", placeForm ? text(mNameEn) : mPlace.getName_en());
        if (placeForm) {
            putIfNotEmpty(params, "address_bn", text(mAddrBn));
            putIfNotEmpty(params, "address_en", text(mAddrEn));
        }
        putIfNotEmpty(params, "description", text(mDescription));
        if (mPlace.getLocation() != null) {
            params.put("lat", format(mPlace.getLocation().getLatitude()));
            params.put("lng", format(mPlace.getLocation().getLongitude()));
        }

        // The dialog cannot be cancelled, so it blocks the form until the response or the error
        // listener dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, FEEDBACK_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progress.dismiss();
                        AlertDialog alert = new AlertDialog.Builder(FeedbackActivity.this)
                                .setView(getLayoutInflater().inflate(R.layout.alert_thanks, null))
                                .create();
                        // The screen closes only after the thanks dialog is closed.
                        alert.setOnDismissListener(dialog -> finish());
                        alert.show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        // The form stays filled on error, so the user can send it again.
                        Toast.makeText(FeedbackActivity.this, R.string.wrong, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "send: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(null, FeedbackActivity.this);
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> images = new HashMap<>();
                // The last child is the add button; every other child carries its image Uri.
                for (int i = 0; i < mImageChooser.getChildCount() - 1; i++) {
                    try {
                        Uri uri = (Uri) mImageChooser.getChildAt(i).getTag();
                        images.put("image_" + i, new DataPart("name" + i + ".png", readBytes(uri)));
                    } catch (IOException e) {
                        Log.e(TAG, "image " + i + ": " + e);
                    }
                }
                return images;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Skips both null and empty strings.
     */
    private static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks. The try-with-resources block closes the
     * stream even when a read throws.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, changes nothing, so the current location and
        // images stay.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == LOCATION_PICKER_REQUEST) {
            try {
                // The picked coordinates are read as string extras. If they do not parse, the
                // error is logged and the previous location is kept.
                mPlace.setLocation(new LatLng(Double.parseDouble(data.getStringExtra("lat")),
                        Double.parseDouble(data.getStringExtra("lng"))));
                showLocation();
            } catch (Exception e) {
                Log.e(TAG, "picked location: " + e);
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null) {
            try {
                Uri imageUri = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                int size = (int) getResources().getDimension(R.dimen.feedback_image_size);
                ImageView image = new ImageView(this);
                image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                image.setImageBitmap(bitmap);
                // The tag keeps the source Uri, so on send the image is read again from its source
                // rather than taken from the displayed bitmap.
                image.setTag(imageUri);
                // Inserting at childCount - 1 places the thumbnail before the add button, keeping
                // the button last as getByteData expects.
                mImageChooser.addView(image, mImageChooser.getChildCount() - 1);
            } catch (IOException e) {
                Log.e(TAG, "picked image: " + e);
            }
        }
    }
}
