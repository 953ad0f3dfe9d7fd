/*
 * Shows one service provider's profile, first from a ServiceItem passed in the launch intent and
 * then from an authenticated GET whose JSON reply fills in the name, rating, contact number,
 * photo, gallery previews, service types and latest reviews. That single serviceItem object is
 * shared by every step: loadData may overwrite its rating and review count, and submitReview later
 * recomputes the average from those values. Calling the provider registers a broadcast receiver
 * that follows the outgoing call and the phone state, and it posts a usage record once a matching
 * call lasts past the minimum duration. A paged review list, an image gallery and an own-review
 * form appear as overlays in place of the main scroll view, and back presses close them before
 * leaving.
 */
package quadazo.live.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public methods that take a single View have the signature Android requires for handlers
 * named in a layout's onClick attribute.
 */
public class ServiceDetailsActivity extends AppCompatActivity {
    private static final String TAG = "ServiceDetailsActivity";
    private ServiceItem serviceItem;
    private ScrollGalleryView mScrollGalleryView;
    private List<String> mGalleryImages;
    RecyclerView mReviewListRecycler;
    ReviewAdapter mReviewSelectionAdapter;
    ProgressBar mReviewProgress;
    ScrollView mMainContentScrollView;
    CardView mReviewCard;
    RatingBar mOwnRatingBar;
    TextInputLayout mOwnRatingText;
    String mPhoneNumber, currentLang;
    /**
     * 1000 * 35 = 35,000 ms, so the time from off-hook to idle must exceed 35 seconds before a
     * call counts as having taken the service.
     */
    final long MINIMUM_CALL_DURATION = 1000 * 35;
    List<ReviewItem> ReviewList = new ArrayList<>();
    /**
     * Comes from the server's "taken" field. A value above zero with no own review makes loadData
     * offer the review form.
     */
    int mServiceTakenTimesBySelf = 0;
    /**
     * Stays null until the server reports an own review or a submission succeeds. Its id chooses
     * between POST and PATCH in submitReview, and its rating is taken out of the average when a
     * review is edited.
     */
    ReviewItem mOwnReviewItem = null;
    /**
     * Holds the time of the last off-hook broadcast for a matching call, and the idle check
     * measures the call's length from it.
     */
    long mOffHookTime = 0;
    /**
     * Only the NEW_OUTGOING_CALL broadcast sets this flag, and it keeps its value through the
     * later phone-state broadcasts of the same call.
     */
    boolean mIsCallingThisNumber = false;
    /**
     * Set after the first qualifying call, so each activity instance posts usage at most once.
     */
    boolean mAlreadyCalled = false;
    private String ownerImageUrl;
    TextView mMyReviewButton;
    // Reports the service as taken once a long enough call to the provider's number ends
    private BroadcastReceiver mOutGoingCallBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The receiver gets two kinds of broadcast. NEW_OUTGOING_CALL carries the dialed
            // number, and phone-state changes carry a "state" extra, which is null on the former.
            String action = intent.getAction();
            String state = intent.getStringExtra("state");
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // Only the last six characters of the provider's number are compared, so
                // differences in prefix don't matter. For example, provider "0123456789" gives
                // "456789", and a dialed "+440123456789" ends with it.
                mIsCallingThisNumber = phoneNumber.endsWith(mPhoneNumber.substring(mPhoneNumber.length() - 6));
                Log.e("LL", "isCallingThisNumber: " + mIsCallingThisNumber);
            }

            // OFFHOOK marks the start of the call, and the time is stored only for a call already
            // matched to this provider.
            if (mIsCallingThisNumber && state != null && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                mOffHookTime = System.currentTimeMillis();
                Log.e("LL", "OffHookTime: " + mOffHookTime);
            }

            // A return to IDLE ends the call. For example, off-hook at t=0 and idle at t=40,000
            // gives 40,000 > 35,000, so usage is posted, while a hang-up at 30,000 is ignored.
            if (!mAlreadyCalled && mIsCallingThisNumber && state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE) && (System.currentTimeMillis() - mOffHookTime) > MINIMUM_CALL_DURATION) {
                mAlreadyCalled = true;
                doNewServiceTakenRequest(ServiceDetailsActivity.this, serviceItem.id);
            }

            Log.e("LL", intent.toString() + ", state: " + state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields must be looked up before initRecycler runs, because initRecycler hides
        // mReviewCard.
        setContentView(R.layout.activity_service_details);
        mReviewProgress = findViewById(R.id.review_progress);
        mMainContentScrollView = findViewById(R.id.scrollView);
        mReviewCard = findViewById(R.id.review_list_card);
        mOwnRatingBar = findViewById(R.id.own_review_rating);
        mOwnRatingText = findViewById(R.id.own_review_comment);
        mMyReviewButton = findViewById(R.id.btn_my_review);
        // The review button stays hidden until loadData learns whether the user took the service
        // or already reviewed it.
        mMyReviewButton.setVisibility(View.GONE);
        mScrollGalleryView = findViewById(R.id.scroll_gallery_view);
        initRecycler();
        currentLang = LocaleHelper.getLanguage(this);
        // Both start hidden. loadData shows review_card once at least one review arrives, and
        // my_review_holder opens on request or after a delay.
        hide(R.id.review_card, R.id.my_review_holder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The intent must carry a ServiceItem under "service", because every later step reads it.
        // Its name, rating and review count fill the header before any network reply.
        this.serviceItem = (ServiceItem) getIntent().getSerializableExtra("service");
        setText(R.id.toolbar_text, serviceItem.name);
        setText(R.id.name, serviceItem.name);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setRating((float) serviceItem.rating);
        // For the Bengali locale the count is first converted by Utils.engToBanglaNumbers.
        // Otherwise the integer is formatted as is.
        setText(R.id.rating_count, getResources().getString(R.string.service_provider_rating_count, currentLang.equals("bn") ? Utils.engToBanglaNumbers(serviceItem.reviews, 0) : serviceItem.reviews));
        setText(R.id.services, TextUtils.join(", ", serviceItem.serviceTypes));
        // The request is asynchronous, and its reply overwrites the views set here.
        loadData(serviceItem.id);
        ImageView profileImage = findViewById(R.id.profile_image);
        // The placeholder avatar is the first letter of the name on a round 100x100 drawable in
        // the primary colour, so the name must be non-empty for substring(0, 1).
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .width(100).height(100).endConfig()
                .buildRound(serviceItem.name.substring(0, 1), getResources().getColor(R.color.colorPrimary));
        profileImage.setImageDrawable(drawable);
        // Tapping the avatar opens the gallery with just the owner photo, and does so only after
        // loadData has stored its URL.
        profileImage.setOnClickListener(view -> {
            if (ownerImageUrl != null) {
                List<String> images = new ArrayList<>();
                images.add(ownerImageUrl);
                showImagesInGallery(images);
            }
        });

        findViewById(R.id.gallery_card).setOnClickListener(view -> {
            if (mGalleryImages != null) {
                showImagesInGallery(mGalleryImages);
            }
        });
        // The gallery card stays hidden until loadData finds at least one image.
        findViewById(R.id.gallery_card).setVisibility(View.GONE);
    }

    /**
     * Wraps each URL in a MediaInfo backed by GlideImageLoader, then shows the gallery overlay in
     * place of the main scroll view, where it stays until a back press.
     */
    private void showImagesInGallery(List<String> images) {
        List<MediaInfo> infos = new ArrayList<>(images.size());
        for (String url : images) {
            infos.add(MediaInfo.mediaLoader(new GlideImageLoader(url)));
        }
        // Media from an earlier opening is cleared only when the view already has a pager, so
        // images from the owner photo and from the gallery don't pile up.
        if (mScrollGalleryView.getViewPager() != null) {
            mScrollGalleryView.clearGallery();
        }
        // Thumbnails are hidden when there is just one item, such as the owner photo alone.
        mScrollGalleryView
                .setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .withHiddenThumbnails(infos.size() == 1)
                .addMedia(infos);
        mMainContentScrollView.setVisibility(View.GONE);
        mScrollGalleryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the overlays in order: first the gallery, then the review list card, then
        // the activity itself.
        if (mScrollGalleryView.getVisibility() == View.VISIBLE) {
            mScrollGalleryView.setVisibility(View.GONE);
            mMainContentScrollView.setVisibility(View.VISIBLE);
        } else if (mReviewCard.getVisibility() == View.VISIBLE) {
            mReviewCard.setVisibility(View.GONE);
            mMainContentScrollView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    private void hide(int... viewIds) {
        for (int viewId : viewIds) {
            findViewById(viewId).setVisibility(View.GONE);
        }
    }

    private void show(int... viewIds) {
        for (int viewId : viewIds) {
            findViewById(viewId).setVisibility(View.VISIBLE);
        }
    }

    public void closeMyReviewView(View view) {
        hide(R.id.my_review_holder);
    }

    /**
     * Locks the form while a submit is in flight. Both the success and the error callbacks of
     * submitReview unlock it.
     */
    private void setReviewFieldStatus(boolean isEnable) {
        mOwnRatingBar.setEnabled(isEnable);
        mOwnRatingText.setEnabled(isEnable);
        findViewById(R.id.reviewSubmit).setEnabled(isEnable);
    }

    public void reviewSubmit(View view) {
        // A rating below 1 means no star was picked.
        if (mOwnRatingBar.getRating() < 1) {
            Utils.showToast(this, R.string.service_review_star_empty);
            return;
        }
        // A rating of 3 or less needs a comment of at least five characters. For example, 4 stars
        // with an empty comment passes, but 2 stars with "bad" (three characters) is rejected.
        if (mOwnRatingBar.getRating() <= 3 && mOwnRatingText.getEditText().getText().toString().length() < 5) {
            Utils.showToast(this, R.string.service_review_review_empty);
            return;
        }
        setReviewFieldStatus(false);
        // An id of 0 tells submitReview that there is no own review yet, so it creates one. Any
        // other id edits the existing review.
        submitReview(mOwnReviewItem == null ? 0 : mOwnReviewItem.getId(), serviceItem.id, mOwnRatingBar.getRating(), mOwnRatingText.getEditText().getText().toString());
    }

    /**
     * Fills the form with the saved own review when one exists. Otherwise the form keeps whatever
     * it last held.
     */
    public void showMyReview(View view) {
        show(R.id.my_review_holder);
        if (mOwnReviewItem != null) {
            mOwnRatingBar.setRating(mOwnReviewItem.getRating());
            mOwnRatingText.getEditText().setText(mOwnReviewItem.getReview());
        }
    }

    private void loadData(int id) {
        // The language query parameter asks the server for content in the current app language.
        String url = "https://app.example/service/api/service/" + id + "/?lang=" + LocaleHelper.getLanguage(ServiceDetailsActivity.this);
        JsonRequest<JSONObject> jsonObjectRequest = new JsonRequest<JSONObject>(Request.Method.GET, url, null, response -> {
            // A null response means parseNetworkResponse could not parse the body as JSON.
            if (response == null) return;
            // A missing key throws JSONException and stops the update at that point. Views already
            // changed keep their new values.
            try {
                mPhoneNumber = response.getString("phone");
                mServiceTakenTimesBySelf = response.getInt("taken");
                if (!response.isNull("own_review")) {
                    JSONObject objMyReview = response.getJSONObject("own_review");
                    mOwnReviewItem = new ReviewItem(objMyReview.getLong("id"), null, null, (float) objMyReview.getDouble("rating"), objMyReview.getString("comment"), 1);
                }
                // The call and SMS buttons appear only once the phone number is known, since both
                // handlers use mPhoneNumber.
                hide(R.id.call_sms_loader);
                show(R.id.call_btn, R.id.sms_btn);
                setText(R.id.poi_details_address, response.getString("address"));
                setText(R.id.poi_details_call, mPhoneNumber);
                // A rating of 0 from the intent is treated as not yet known, so the server's
                // average and count fill the header instead.
                if (serviceItem.rating == 0) {
                    RatingBar ratingBar = findViewById(R.id.rating_bar);
                    ratingBar.setRating((float) response.getDouble("rating"));
                    int reviewCount = response.getInt("review_count");
                    // Kept, as a posted review updates the average from them
                    serviceItem.rating = response.getDouble("rating");
                    serviceItem.reviews = reviewCount;
                    setText(R.id.rating_count, getResources().getString(R.string.service_provider_rating_count, currentLang.equals("bn") ? Utils.engToBanglaNumbers(reviewCount, 0) : reviewCount));
                }

                // The server's name replaces the one from the intent, and the avatar is rebuilt
                // from its initial.
                serviceItem.name = response.getString("name");
                setText(R.id.toolbar_text, serviceItem.name);
                setText(R.id.name, serviceItem.name);
                ImageView profileImage = findViewById(R.id.profile_image);
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .width(100).height(100).endConfig()
                        .buildRound(serviceItem.name.substring(0, 1), getResources().getColor(R.color.colorPrimary));
                profileImage.setImageDrawable(drawable);
                ownerImageUrl = response.getString("owner_image");
                // Errors from Glide are swallowed, and the letter placeholder stays in place.
                try {
                    Glide.with(ServiceDetailsActivity.this).load(ownerImageUrl)
                            .apply(new RequestOptions().placeholder(drawable).centerCrop().dontAnimate().dontTransform())
                            .into((ImageView) findViewById(R.id.profile_image));
                } catch (Exception ignored) {
                }

                JSONArray myServices = response.getJSONArray("services");
                // The type list is rebuilt from the reply. TextUtils.join later turns each
                // ServiceType into text through its toString.
                serviceItem.serviceTypes = new ArrayList<>();
                for (int i = 0; i < myServices.length(); i++) {
                    JSONObject object = myServices.getJSONObject(i);
                    ServiceItem.ServiceType serviceType = new ServiceItem.ServiceType();
                    serviceType.id = object.getInt("id");
                    serviceType.name = object.getString("name");
                    serviceType.icon = object.getString("icon");
                    serviceItem.serviceTypes.add(serviceType);
                }
                // There are three fixed preview slots in the layout.
                int[] imageIds = new int[]{R.id.image_1, R.id.image_2, R.id.image_3};
                JSONArray images = response.getJSONArray("images");
                mGalleryImages = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    mGalleryImages.add(images.getString(i));
                }
                // Preview at most three images; a single image spans the whole row
                int i = 0;
                for (; i < mGalleryImages.size() && i < 3; i++) {
                    ImageView imageView = findViewById(imageIds[i]);
                    // With a single image, the second row is hidden and the first slot fills the
                    // whole row, with weight 1 and no right margin.
                    if (i == 0 && mGalleryImages.size() == 1) {
                        findViewById(R.id.image_line2).setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.rightMargin = 0;
                        layoutParams.weight = 1;
                        imageView.setLayoutParams(layoutParams);
                    }
                    imageView.setClipToOutline(true);
                    Glide.with(ServiceDetailsActivity.this).load(mGalleryImages.get(i)).into(imageView);
                }
                // Continues from where the preview loop stopped and hides the unused slots. For
                // example, two images leave image_3 hidden.
                for (; i < 3; i++) {
                    findViewById(imageIds[i]).setVisibility(View.GONE);
                }
                // The card's visibility follows the raw image count, so it shows whenever at least
                // one image came back.
                findViewById(R.id.gallery_card).setVisibility(images.length() == 0 ? View.GONE : View.VISIBLE);

                setText(R.id.services, TextUtils.join(", ", serviceItem.serviceTypes));
                JSONArray reviews = response.getJSONArray("reviews");
                ViewGroup reviewHolder = findViewById(R.id.review_holder);

                // This counts only the reviews in this reply, not the provider's total.
                int reviewCount = reviews.length();
                if (reviewCount == 0) {
                    hide(R.id.review_card);
                } else {
                    show(R.id.review_card);

                }
                // The "see all" link is hidden when fewer than two reviews arrived.
                if (reviewCount < 2) {
                    hide(R.id.see_all_reviews);
                }

                for (i = 0; i < reviews.length(); i++) {
                    JSONObject object = reviews.getJSONObject(i);
                    JSONObject user = object.getJSONObject("user");
                    String name = user.getString("first_name") + " " + user.getString("last_name");
                    // Each review row is inflated from a separate layout and filled by hand, not
                    // through the RecyclerView adapter.
                    View reviewView = LayoutInflater.from(ServiceDetailsActivity.this).inflate(R.layout.service_review_list_item, null);
                    ((TextView) reviewView.findViewById(R.id.name)).setText(name);
                    ((TextView) reviewView.findViewById(R.id.review)).setText(object.getString("comment"));
                    ((RatingBar) reviewView.findViewById(R.id.rating)).setRating((float) object.getDouble("rating"));
                    TextDrawable textDrawable = TextDrawable.builder().beginConfig()
                            .width(80).height(80).endConfig()
                            .buildRound(name.substring(0, 1), getResources().getColor(R.color.colorPrimary));
                    ((ImageView) reviewView.findViewById(R.id.profile_image)).setImageDrawable(textDrawable);
                    Glide.with(ServiceDetailsActivity.this).load(user.getString("image"))
                            .apply(new RequestOptions().placeholder(textDrawable).centerCrop().dontAnimate().dontTransform())
                            .into((ImageView) reviewView.findViewById(R.id.profile_image));

                    // Inserting at index 0 puts each row on top, so the holder lists the reviews
                    // in reverse of the reply order.
                    reviewHolder.addView(reviewView, 0);
                }
                Log.e("LL", mOwnReviewItem + ", taken: " + mServiceTakenTimesBySelf);
                // If the user took the service but has no review, the button appears and the form
                // opens after 3 seconds. If a review exists, the button is relabelled as the
                // user's own review.
                if (mOwnReviewItem == null && mServiceTakenTimesBySelf > 0) {
                    mMyReviewButton.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(() -> show(R.id.my_review_holder), 3000);
                } else if (mOwnReviewItem != null) {
                    mMyReviewButton.setVisibility(View.VISIBLE);
                    mMyReviewButton.setText(R.string.service_review_mine);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("LL", e.getMessage());
            }
        }, Utils::logVolleyError) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset header the server sends. A body
                // that fails to parse is delivered as a success with null, which the listener
                // checks for.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                Log.e("LL", jsonString);
                JSONObject result;
                try {
                    result = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                // Each request gets its headers from AuthManager, so the server can identify the
                // user for "taken" and "own_review".
                return AuthManager.getAuthenticationHeader(null, ServiceDetailsActivity.this);
            }
        };
        Utils.getRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * The receiver is registered before dialing, so that it catches the NEW_OUTGOING_CALL
     * broadcast for this very call.
     */
    public void callServiceProvider(View view) {
        IntentFilter filter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mOutGoingCallBroadcastReceiver, filter);
        Utils.callNumber(this, mPhoneNumber);
    }

    public void smsServiceProvider(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The sms: URI opens a messaging app addressed to the provider's number.
        intent.setData(Uri.parse("sms:" + mPhoneNumber));
        startActivity(intent);
    }

    /**
     * Paging state shared by seeAllReviews and the scroll listener. After each request offset
     * grows by limit, so the pages start at 0, 10, 20 and so on.
     */
    private int offset = 0;
    private int limit = 10;

    public void seeAllReviews(View view) {
        showReviews();
    }

    /**
     * Binds the adapter to ReviewList, which loadReviews appends to. It must run after mReviewCard
     * is looked up, because it hides that card.
     */
    public void initRecycler() {
        mReviewListRecycler = findViewById(R.id.service_review_recycler);
        mReviewSelectionAdapter = new ReviewAdapter(ReviewList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mReviewListRecycler.hasFixedSize();
        mReviewListRecycler.setLayoutManager(mLayoutManager);
        mReviewListRecycler.setAdapter(mReviewSelectionAdapter);
        mReviewCard.setVisibility(View.GONE);
        mReviewListRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list reaches its bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // The spinner shows while the next page loads, and loadReviews hides it once
                    // that page has been parsed.
                    mReviewProgress.setVisibility(View.VISIBLE);
                    loadReviews(serviceItem.id, limit, offset);
                    // The offset moves forward as soon as the request is queued, not when the
                    // reply arrives.
                    offset += limit;
                }
            }
        });
    }

    /**
     * Posts a usage record as a form parameter "service" with the id, sent with the auth headers,
     * and only logs the reply.
     */
    private void doNewServiceTakenRequest(Context context, int serviceId) {
        StringRequest serverRequest = new StringRequest(Request.Method.POST, "https://app.example/service/api/service_usage/", response -> Log.e("LL", "RESP: " + response), Utils::logVolleyError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("service", "" + serviceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(null, context);
            }
        };
        Utils.getRequestQueue(this).add(serverRequest);
    }

    /**
     * Opens the full review list in place of the main content and requests the page at the current
     * offset.
     */
    public void showReviews() {
        mReviewCard.setVisibility(View.GONE);
        mReviewProgress.setVisibility(View.VISIBLE);
        mMainContentScrollView.setVisibility(View.GONE);
        loadReviews(serviceItem.id, limit, offset);
        offset += limit;
    }

    public void loadReviews(int id, int limit, int offset) {
        // The review card takes the place of the main scroll view before the request is even sent.
        mReviewCard.setVisibility(View.VISIBLE);
        mMainContentScrollView.setVisibility(View.GONE);
        String url = "https://app.example/service/api/review/?service=" + id + "&limit=" + limit + "&offset=" + offset;
        JsonRequest<JSONObject> jsonObjectRequest = new JsonRequest<JSONObject>(Request.Method.GET, url, null, response -> {
            if (response == null) return;
            try {
                JSONArray reviews = response.getJSONArray("results");
                for (int i = 0; i < reviews.length(); i++) {
                    JSONObject object = reviews.getJSONObject(i);
                    JSONObject user = object.getJSONObject("user");
                    String name = user.getString("first_name") + " " + user.getString("last_name");
                    String review = object.getString("comment");
                    String image = user.getString("image");
                    float rating = (float) object.getDouble("rating");
                    // Each review is appended to ReviewList, which is the adapter's backing list,
                    // so the notify that follows redraws the new rows.
                    ReviewList.add(new ReviewItem(object.getLong("id"), name, image, rating, review, 1));

                    Log.d(TAG, "loadReviews:  name   :   " + name);
                    Log.d(TAG, "loadReviews:  review :   " + review);
                    Log.d(TAG, "loadReviews:  image  :   " + image);
                    Log.d(TAG, "loadReviews:  rating :   " + rating);

                    mReviewSelectionAdapter.notifyDataSetChanged();
                    mReviewCard.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden once the page is parsed, and this includes an empty page.
                mReviewProgress.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e("LL", "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.toString()));
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                Log.e("LL", jsonString);
                JSONObject result;
                try {
                    result = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(null, ServiceDetailsActivity.this);
            }
        };
        Utils.getRequestQueue(this).add(jsonObjectRequest);
    }

    private void submitReview(final long reviewId, final int serviceId, final float rating, final String comment) {
        // A new review is POSTed to the review collection. An edit is sent as a PATCH to that
        // review's own path, ending in its id and a slash.
        StringRequest request = new StringRequest(reviewId == 0 ? Request.Method.POST : Request.Method.PATCH, "https://app.example/service/api/review/" + ((reviewId == 0) ? "" : reviewId + "/"), response -> {
            Utils.showToast(this, R.string.service_review_success);
            mMyReviewButton.setText(R.string.service_review_mine);
            hide(R.id.my_review_holder);
            setReviewFieldStatus(true);
            // The count is captured before any increment, so it is the number of reviews the
            // current average was built from.
            int totalReviews = serviceItem.reviews;
            float oldRating = mOwnReviewItem != null ? mOwnReviewItem.getRating() : 0;
            if (mOwnReviewItem == null) {
                // Only a first review adds to the count. An edit replaces a rating that was
                // already counted.
                serviceItem.reviews++;
            }
            try {
                JSONObject object = new JSONObject(response);
                // The server's echo of the saved review becomes the new own review, giving later
                // edits its id.
                mOwnReviewItem = new ReviewItem(object.getLong("id"), null, null, (float) object.getDouble("rating"), object.getString("comment"), 1);
                // Replace the previous own rating in the average with the new one
                double newRating = (serviceItem.rating * totalReviews) - oldRating + mOwnReviewItem.getRating();
                // For example, an average of 4.0 over 5 reviews plus a new 2-star review gives 20
                // - 0 + 2 = 22 over 6, about 3.67. Editing that review to 5 stars then gives 22 -
                // 2 + 5 = 25 over 6, about 4.17.
                serviceItem.rating = newRating / serviceItem.reviews;
                RatingBar ratingBar = findViewById(R.id.rating_bar);
                ratingBar.setRating((float) this.serviceItem.rating);
                setText(R.id.rating_count, getResources().getString(R.string.service_provider_rating_count, currentLang.equals("bn") ? Utils.engToBanglaNumbers(serviceItem.reviews, 0) : serviceItem.reviews));
            } catch (JSONException e) {
                Log.e("LL", "JSON: " + e.getMessage());
            }
            Log.e("LL", "RESP: " + response);
        }, error -> {
            Utils.showToast(this, R.string.wrong);
            setReviewFieldStatus(true);
            Utils.logVolleyError(error);
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Passes the raw UTF-8 body through as a string, which the listener parses itself.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, with the rating as a float string such as "4.0".
                Map<String, String> params = new HashMap<>();
                params.put("service", String.valueOf(serviceId));
                params.put("rating", String.valueOf(rating));
                params.put("comment", comment);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(null, ServiceDetailsActivity.this);
            }
        };
        Utils.getRequestQueue(this).add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
