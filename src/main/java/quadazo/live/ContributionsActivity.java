/*
 * Lists the signed-in user's reviews. onCreate wires a RecyclerView to an adapter that shares this
 * activity's list object. onResume calls loadReviews each time the screen shows. That method sends
 * an authenticated Volley GET for the user's reviews, refills the shared list in place, notifies
 * the adapter, then switches the progress and empty views.
 */
package quadazo.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import quadazo.live.adapter.MyReviewsAdapter;
import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;
import quadazo.live.model.MyReviews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's place reviews, loaded again each time the screen shows (after an edit in
 * RatePage, or a delete, which opens this screen anew).
 */
public class ContributionsActivity extends AppCompatActivity {
    private static final String TAG = "ContributionsActivity";

    /**
     * The adapter holds this same object, so it is cleared and refilled rather than replaced. A
     * new list would leave the adapter showing the old one.
     */
    private final List<MyReviews> reviewList = new ArrayList<>();
    private MyReviewsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language, or Bangla when none is stored, before the layout is
        // inflated, so inflated text comes out in that language.
        LocaleHelper.onAttach(getBaseContext(), "bn");
        setContentView(R.layout.activity_contributions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.contributions_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyReviewsAdapter(reviewList, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadReviews();
    }

    private void loadReviews() {
        // The user is read once and reused by getHeaders, so the request authenticates as whoever
        // was signed in when the load started.
        User user = AuthManager.getInstance(this).getUser();
        findViewById(R.id.contributions_progress).setVisibility(View.VISIBLE);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://app.mapservice.example/poireview/api/review/?user=" + user.getID(), null,
                response -> {
                    // Clearing on every response keeps repeated resumes from doubling the rows.
                    reviewList.clear();
                    JSONArray results = response.optJSONArray("results");
                    // A missing "results" array leaves the list empty, which then shows the empty
                    // view.
                    for (int i = 0; results != null && i < results.length(); i++) {
                        try {
                            JSONObject review = results.getJSONObject(i);
                            // Id and rating are required: getString throws when a key is absent,
                            // and parseFloat throws on non-numeric text. Such a review is logged
                            // and skipped while the others still load. Names and content fall back
                            // to empty strings.
                            reviewList.add(new MyReviews(review.getString("id"),
                                    review.optString("poi_name_en"),
                                    review.optString("poi_name_bn"),
                                    Float.parseFloat(review.getString("rating")),
                                    review.optString("content")));
                        } catch (Exception e) {
                            Log.e(TAG, "review " + i + ": " + e);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    findViewById(R.id.contributions_progress).setVisibility(View.GONE);
                    findViewById(R.id.contributions_empty).setVisibility(reviewList.isEmpty() ? View.VISIBLE : View.GONE);
                },
                error -> {
                    // On failure the list is left untouched, so rows from an earlier load stay on
                    // screen.
                    findViewById(R.id.contributions_progress).setVisibility(View.GONE);
                    Utils.showToast(this, R.string.please_try_again);
                    Utils.logVolleyError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(user, ContributionsActivity.this);
            }
        };
        Utils.getRequestQueue(this).add(request);
    }
}
