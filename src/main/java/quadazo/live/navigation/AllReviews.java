/*
 * Loads the reviews of one POI from the review API and lists them with each reviewer's name,
 * picture, text and rating. onCreate shows a spinner, binds ReviewsAdapter to reviewList and calls
 * getReviews with the "id" extra. The response listener starts one background job per review to
 * fetch the reviewer's picture, and each job posts back to the UI thread to append a Reviews item
 * and reattach the adapter. The spinner is cancelled once the jobs are queued, so reviews can keep
 * appearing after it closes.
 */
package quadazo.live.navigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.adapter.ReviewsAdapter;
import quadazo.live.auth.AuthManager;
import quadazo.live.model.Reviews;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllReviews extends AppCompatActivity {

    RecyclerView.Adapter mAdapter;
    /**
     * Shared with ReviewsAdapter and changed only on the UI thread; getReviews clears it before
     * each request.
     */
    List<Reviews> reviewList = new ArrayList<>();
    ProgressDialog progress;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitle(getResources().getString(R.string.review));
        progress = new ProgressDialog(this);

        Intent intent = getIntent();
        // No message is set, so the dialog shows only the spinner.
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Unlike AllImages, the POI id comes from the lowercase "id" extra.
        String Id = intent.getStringExtra("id");
        LinearLayoutManager layoutManagerReV = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.all_reviews);
        recyclerView.setLayoutManager(layoutManagerReV);
        mAdapter = new ReviewsAdapter(reviewList, AllReviews.this);


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManagerReV);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);
        getReviews(Id);

    }

    private void getReviews(String poi) {

        // Clearing first means a repeat call starts from an empty list instead of appending
        // duplicates, though the adapter is not told until items arrive.
        reviewList.clear();
        RequestQueue queue = Utils.getRequestQueue(AllReviews.this);
        // For a POI id of 7 the request goes to the review endpoint with ?poi=7; the id is
        // appended without URL encoding.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://app.poimap.example/poireview/api/review/?poi=" + poi, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Response", "" + response.toString());
                        try {
                            // "results" is read as JSON text and parsed again; if it is missing or
                            // not an array, the error is logged, no reviews are added and the
                            // dialog is still cancelled below.
                            JSONArray jsonarray = new JSONArray(response.getString("results"));
                            for (int i = 0; i < jsonarray.length(); i++) {
                                final JSONObject jsonObject = jsonarray.getJSONObject(i);
                                // Load the reviewer's picture off the UI thread, then add the review on the UI thread
                                AsyncTask.execute(() -> {
                                    try {

                                        // The user object is parsed again from its JSON text; a
                                        // missing user or image key throws, is logged under
                                        // ErrorAllReview5 and drops that review.
                                        JSONObject userObject = new JSONObject(jsonObject.getString("user"));
                                        final Bitmap bitmap;
                                        String reviewUserImage = userObject.getString("image");
                                        // org.json returns a JSON null as the text "null", which
                                        // this check maps to the bundled blank portrait instead of
                                        // opening a URL.
                                        if (reviewUserImage.equalsIgnoreCase("null")) {
                                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_facebook_profile_picture_blank_portrait);
                                        } else {
                                            URL url = new URL(reviewUserImage);
                                            URLConnection connection = url.openConnection();
                                            // Try-with-resources closes the stream even if
                                            // decoding fails; decodeStream returns null for data
                                            // it cannot decode, and that null is passed on as the
                                            // picture.
                                            try (InputStream input = connection.getInputStream()) {
                                                bitmap = BitmapFactory.decodeStream(input);
                                            }
                                        }

                                        // The list and the RecyclerView are changed only inside
                                        // this block on the UI thread, never from the background
                                        // job.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The name joins first_name and last_name with one
                                                    // space, so "A" and "B" give "A B"; rating text
                                                    // "4.5" parses to 4.5f, while text that cannot be
                                                    // parsed throws, is logged under ErrorAllReview1 and
                                                    // skips the review.
                                                    reviewList.add(new Reviews(jsonObject.getString("id"),
                                                            jsonObject.getString("poi"),
                                                            new JSONObject(jsonObject.getString("user")).getString("first_name") + " " + new JSONObject(jsonObject.getString("user")).getString("last_name"),
                                                            jsonObject.getString("content"), bitmap, Float.parseFloat(jsonObject.getString("rating"))));
                                                    // Setting the same adapter again makes the
                                                    // RecyclerView rebind from the list, which shows the
                                                    // item just added.
                                                    recyclerView.setAdapter(mAdapter);
                                                } catch (Exception e) {
                                                    Log.e("ErrorAllReview1", e.toString());
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e("ErrorAllReview5", e.toString());
                                    }
                                });

                            }
                            // Runs right after the jobs are queued, before their items exist, so
                            // it reflects only the cleared list; the per-item setAdapter calls
                            // show the results.
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e("ErrorAllReview", e.toString());
                        }
                        // Runs on success and after a caught parse failure, and onErrorResponse
                        // cancels the dialog on request errors, so each outcome of the request
                        // closes it.
                        progress.cancel();

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OO9", "" + error.toString());
                progress.cancel();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                // The access token is fetched whenever Volley builds the headers and is sent as
                // "jwt " followed by the token.
                String auth_token = AuthManager.getInstance(AllReviews.this).getUser().getAccessToken();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "jwt " + auth_token);
                return params;
            }

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Logs the HTTP status of each response that reaches parsing before the default
                // JSON parsing runs.
                Log.e("mStatusCode", "" + response.statusCode);

                return super.parseNetworkResponse(response);
            }
        };

        queue.add(getRequest);
    }
}
