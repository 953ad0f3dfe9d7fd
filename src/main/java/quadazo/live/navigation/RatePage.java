/*
 * Lets the signed-in user rate and review a point of interest, either creating a new review or
 * editing an existing one depending on the "edit" intent extra. onCreate reads the review data
 * from the intent, fills the rating bar, shows the user's name, loads their profile picture on a
 * background thread and then wires the send button to uploadData. uploadData sends a multipart
 * request through the shared Volley queue: PUT to the review's own URL when editing, POST to the
 * review collection otherwise, both authorized with the user's access token. A success alert
 * closes the screen when it is dismissed.
 */
package quadazo.live.navigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;

import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;
import quadazo.live.misc.VolleyMultipartRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class RatePage extends AppCompatActivity {
    private RatingBar rateB;
    private LinearLayout lnSend;
    private EditText editText;
    private ImageView imgProfile;
    private TextView tvName;
    /**
     * id holds the point-of-interest id from the "Id" extra, and en and bn hold the names that new
     * reviews send as "poi_name_en" and "poi_name_bn".
     */
    String id,en,bn;
    /**
     * checker selects edit mode when it equals "yes", ignoring case; ReviewId is set only in that
     * mode and becomes the last path segment of the PUT URL.
     */
    private String checker = "", content = "",ReviewId = "",des="";
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rate_pagee);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(view -> finish());
    rateB = findViewById(R.id.rate);
    lnSend = findViewById(R.id.send);
    editText= findViewById(R.id.edit);
    imgProfile = findViewById(R.id.profile_image);
    tvName= findViewById(R.id.name);
    Intent intent = getIntent();
    // The "Rate" extra must be a string that parses as a float, such as "4.5"; Float.parseFloat
    // throws on null or on other text.
    float rating = Float.parseFloat(intent.getStringExtra("Rate"));
    des = intent.getStringExtra("des");
    id = intent.getStringExtra("Id");
    en = intent.getStringExtra("en");
    bn = intent.getStringExtra("bn");
    content = intent.getStringExtra("content");
    rateB.setRating(rating);
    // The caller must supply an "edit" extra, because the check below and the one in uploadData
    // call equalsIgnoreCase on it.
    checker = intent.getStringExtra("edit");
    User user = AuthManager.getInstance(this).getUser();
    tvName.setText(user.getFullName());
    Log.e("Rate Float",""+rating);
    try {
        // The image is fetched on AsyncTask's background executor because network access is not
        // allowed on the main thread; the bitmap, which may be null, is posted back to the UI
        // thread before the ImageView is touched.
        AsyncTask.execute(() -> {
            Bitmap bitmap = loadBitmap(user.getImageUrl());
            runOnUiThread(() -> imgProfile.setImageBitmap(bitmap));
        });
    }
    catch (Exception e){

    }
    findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uploadData();
        }
    });

    if (checker.equalsIgnoreCase("yes")){
        // The review's own id comes from the lowercase "id" extra, which is separate from the
        // point-of-interest "Id" read above.
        ReviewId = intent.getStringExtra("id");
        editText.setText(des);
        rateB.setRating(rating);

    }
}


    /**
     * Downloads and decodes an image synchronously, so it must run off the main thread. It returns
     * null if the URL is malformed, the connection fails or BitmapFactory cannot decode the
     * stream, and in those cases the exception is only printed.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            in = conn.getInputStream();
            // An 8192-byte buffer lets the decoder read the network stream in larger chunks.
            buf = new BufferedInputStream(in, 8192);
            bitmap = BitmapFactory.decodeStream(buf);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in finally so the connection's input is released even when
            // decoding throws; closing buf also closes the stream it wraps.
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    public void uploadData() {
        // Edit mode replaces the existing review with PUT; otherwise a new review is created with
        // POST, which also carries the place names.
        if (checker.equalsIgnoreCase("yes")){
            Log.e("Edit",id);
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. .");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // The review id is appended with a trailing slash, so a ReviewId of 42 becomes the
            // path segment "42/".
            String URL = "https://api.mapreviews.example/poireview/api/review/"+ReviewId+"/";
            Log.e("URL",URL);
            // On success the spinner is dismissed and a review-saved alert appears; dismissing
            // that alert finishes the activity and returns to the previous screen.
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.PUT, URL, response -> {
                progressDialog.dismiss();

                final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(RatePage.this);
                View view = getLayoutInflater().inflate(R.layout.alert_review_saved, null);
                builder.setView(view);
                final android.support.v7.app.AlertDialog successAlert = builder.create();
                successAlert.setOnDismissListener(dialog -> finish());
                successAlert.show();
            }, error -> {
                // Only a non-null error dismisses the spinner; the failure is logged and the
                // screen stays open, so the user can tap send again.
                if(error!=null)
                {
                    progressDialog.dismiss();
                    Log.e("editerror", "uploadData: error"+error.toString()+" "+error.getMessage()+" "+error.getLocalizedMessage());
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read when the request asks for headers, so it belongs to
                    // whoever is signed in at send time, and it is sent with a "JWT " prefix.
                    String token = AuthManager.getInstance(RatePage.this).getUser().getAccessToken();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "JWT "+token);
                    return params;
                }
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    // The float rating is sent in its string form, so 3.5f becomes "3.5" and 4f
                    // becomes "4.0".
                    params.put("rating",rateB.getRating()+"");
                    params.put("content",editText.getText().toString());
                    // Edits send only rating, content and poi; the name fields are not sent again.
                    params.put("poi",id);

                    return params;

                }

                @Override
                protected Map<String, DataPart> getByteData() {

                    // An empty map means no file parts are added, so the request carries only the
                    // text fields.
                    return new HashMap<>();
                }
            };

            //adding the request to volley
            Utils.getRequestQueue(this).add(volleyMultipartRequest);


        }else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            String URL = "https://api.mapreviews.example/poireview/api/review/";

            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URL, response -> {
                progressDialog.dismiss();

                final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(RatePage.this);
                View view = getLayoutInflater().inflate(R.layout.alert_review_saved, null);
                builder.setView(view);
                final android.support.v7.app.AlertDialog successAlert = builder.create();
                successAlert.setOnDismissListener(dialog -> finish());
                successAlert.show();
            }, error -> {
                if(error!=null)
                {
                    progressDialog.dismiss();

                    Log.e("uploadDat", "uploadData: error"+error.toString()+" "+error.getMessage()+" "+error.getLocalizedMessage());
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    String token = AuthManager.getInstance(RatePage.this).getUser().getAccessToken();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "JWT "+token);
                    return params;
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Log.e("Dataaa",rateB.getRating()+"  "+editText.getText().toString()+"  "+id+"  "+en+"  "+bn);
                    params.put("rating",rateB.getRating()+"");
                    params.put("content",editText.getText().toString());
                    params.put("poi",id);
                    // New reviews also carry the place's names from the "en" and "bn" extras.
                    params.put("poi_name_en",en);
                    params.put("poi_name_bn",bn);
                    return params;
                }
                @Override
                protected Map<String, DataPart> getByteData() {
                    return new HashMap<>();
                }
            };

            //adding the request to volley
            Utils.getRequestQueue(this).add(volleyMultipartRequest);
        }
    }
}
