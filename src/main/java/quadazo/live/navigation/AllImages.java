/*
 * Fetches the verified images for one POI from the review API and shows each one, with its
 * uploader's name and picture, in a grid. onCreate shows a spinner, binds an empty list to
 * ImageGallaryAdapter and starts DownloadFilesTask, which only queues a Volley GET. The response
 * handler stores the results array in a shared field before starting LoadImagesTask, which builds
 * bitmaps in the background and appends them to the adapter's list on the UI thread. The progress
 * dialog is cancelled on each path that ends the load: after the items are added, after a parse
 * failure, or on a request error.
 */
package quadazo.live.navigation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import quadazo.live.adapter.ImageGallaryAdapter;
import quadazo.live.adapter.ImageGallaryItem;
import quadazo.live.auth.AuthManager;
import quadazo.live.service.GlideImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the verified images of one POI in a two-column grid. Loading takes two steps:
 * DownloadFilesTask queues the request, and the response handler then starts LoadImagesTask to build
 * the items.
 */
public class AllImages extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; it is appended to only on the UI thread, and the
     * adapter sees the change after notifyDataSetChanged.
     */
    List<ImageGallaryItem> listImageGallary;
    ProgressDialog progress;
    String id;
    /**
     * Written by the response handler and read by LoadImagesTask; it stays null until a response
     * parses.
     */
    JSONArray imageResults;
    private RecyclerView.LayoutManager mLayoutManagerReV;
    private RecyclerView recyclerViewReV;
    private RecyclerView.Adapter mAdapterReV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Shown before any request is made so it covers the whole load; only the handlers below
        // cancel it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading. ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        listImageGallary = new ArrayList<>();
        recyclerViewReV = (RecyclerView) findViewById(R.id.review_list_view);
        // This linear manager is replaced at once by the two-column grid set next, so only the
        // grid takes effect.
        mLayoutManagerReV = new LinearLayoutManager(this);
        recyclerViewReV.setLayoutManager(mLayoutManagerReV);

        recyclerViewReV.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewReV.setHasFixedSize(true);
        recyclerViewReV.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given this same list instance, so the later addAll is what it displays.
        mAdapterReV = new ImageGallaryAdapter(listImageGallary, this);
        recyclerViewReV.setAdapter(mAdapterReV);

        Intent i = getIntent();
        String name = i.getStringExtra("name");
        toolbar.setTitle(name);

        // The extra key here is "Id" with a capital I; a missing extra leaves id null, and string
        // concatenation then sends poi=null.
        id = i.getStringExtra("Id");

        new DownloadFilesTask().execute();
    }

    /**
     * Reads imageResults, so it must start only after the response handler has assigned it. Items
     * are built off the UI thread into loaded, and join the adapter's list on the UI thread in
     * onPostExecute, where the adapter is told.
     */
    private class LoadImagesTask extends AsyncTask<URL, Integer, Long> {
        private final List<ImageGallaryItem> loaded = new ArrayList<>();

        @Override
        protected Long doInBackground(URL... urls) {
            // Each element needs id, image and date_created, plus a user object with image,
            // first_name and last_name.
            for (int i = 0; i < imageResults.length(); i++) {
                try {
                    JSONObject object = imageResults.getJSONObject(i);
                    JSONObject userObject = object.getJSONObject("user");
                    String reviewImag = object.getString("image");
                    // The review image is turned into a Bitmap first and the uploader's image
                    // second; both URL strings are also kept in the item as its last two
                    // arguments.
                    GlideImageLoader imageLoader = new GlideImageLoader(reviewImag);
                    Bitmap reviewImage = imageLoader.getBitmap(reviewImag, AllImages.this);
                    String reviewUserIma = userObject.getString("image");
                    Bitmap reviewUserImg = new GlideImageLoader(reviewUserIma).getBitmap(reviewUserIma, AllImages.this);
                    loaded.add(new ImageGallaryItem(
                            object.getInt("id"), reviewImage,
                            userObject.getString("first_name") + " " + userObject.getString("last_name"), reviewUserImg,
                            object.getString("date_created"), object.getString("image"), userObject.getString("image")
                    ));
                } catch (Exception e) {
                    // A missing key or failed load for one element is logged and skips only that
                    // element; the loop goes on, so the grid can show fewer items than there are
                    // results.
                    Log.e("Show1", e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * onPostExecute already runs on the UI thread, so runOnUiThread executes the block
         * immediately; the whole batch is added at once and covered by one notify.
         */
        protected void onPostExecute(Long result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    listImageGallary.addAll(loaded);
                    mAdapterReV.notifyDataSetChanged();
                    progress.cancel();
                }
            });
        }
    }

    private class DownloadFilesTask extends AsyncTask<URL, Integer, Long> {

        /**
         * Only builds and queues the request and returns at once. The response arrives later
         * through the listeners, which Volley calls on the main thread, so this task's
         * onPostExecute has nothing to do.
         */
        protected Long doInBackground(URL... urls) {
            RequestQueue queue = Utils.getRequestQueue(AllImages.this);

            // For an id of 42 the URL ends in ?poi=42; the id is appended without URL encoding.
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, "https://app.poimap.example/poireview/api/verifiedpoiimage/?poi=" + id, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString returns the array as JSON text, which is parsed again
                                // here. If "results" is missing or is not an array, the exception
                                // is logged, LoadImagesTask never starts and the dialog is cancelled.
                                imageResults = new JSONArray(response.getString("results"));
                                new LoadImagesTask().execute();
                            } catch (Exception e) {
                                // The nested try keeps a failure while logging or cancelling the
                                // dialog from escaping the callback.
                                try {
                                    Log.e("Error1", e.toString());
                                    progress.cancel();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // LoadImagesTask never starts on this path, so the progress dialog is cancelled
                    // here.
                    Log.e("OO9", "" + error.toString());
                    progress.cancel();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    // The token is read from AuthManager each time Volley asks for headers and is
                    // sent after a "jwt " prefix.
                    String auth_token = AuthManager.getInstance(AllImages.this).getUser().getAccessToken();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", "jwt " + auth_token);
                    return params;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Logs the HTTP status of each response that reaches parsing, then leaves the
                    // JSON parsing to JsonObjectRequest.
                    Log.e("mStatusCode", "" + response.statusCode);
                    return super.parseNetworkResponse(response);

                }
            };

            queue.add(getRequest);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(Long result) {
        }
    }
}
