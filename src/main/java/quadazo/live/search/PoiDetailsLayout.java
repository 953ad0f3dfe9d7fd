package quadazo.live.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONObject;

import quadazo.live.AddImageActivity;
import quadazo.live.LayoutMoveListener;
import quadazo.live.LocaleHelper;
import quadazo.live.MapActivity;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.navigation.AllImages;
import quadazo.live.navigation.AllReviews;
import quadazo.live.navigation.RatePage;

/**
 * The place-details panel. It opens half revealed and is dragged up to full view or down again;
 * each move is reported to the LayoutMoveListener. The title shows at once, the rest when the
 * details arrive.
 */
public class PoiDetailsLayout extends LinearLayout {

    private static final float MIN_DISTANCE = 20;

    private MapActivity activity;
    private LayoutMoveListener moveListener;
    private SearchResultItem item;
    private JSONObject lastDetails;
    private float maxTop, halfRevealedStateYPos;
    private float dY, downY;

    private TextView title, subTitle, address, phone, web;
    private RatingBar rating;

    public PoiDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutMoveListener(LayoutMoveListener listener) {
        moveListener = listener;
    }

    public void setActivity(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        float statusBarHeight = Utils.getStatusBarHeight(getContext());
        maxTop = getD(R.dimen.search_view_height) + getD(R.dimen.search_view_minimized_offset) + statusBarHeight;
        halfRevealedStateYPos = Resources.getSystem().getDisplayMetrics().heightPixels - getD(R.dimen.search_view_half_revealed_offset);

        title = findViewById(R.id.poi_details_title);
        subTitle = findViewById(R.id.poi_details_subtitle);
        address = findViewById(R.id.poi_details_address);
        phone = findViewById(R.id.poi_details_phone);
        web = findViewById(R.id.poi_details_web);
        rating = findViewById(R.id.poi_details_rating);

        findViewById(R.id.phone_holder).setOnClickListener(v -> {
            if (phone.length() > 0) {
                Utils.callNumber(getContext(), phone.getText().toString());
            }
        });
        findViewById(R.id.web_holder).setOnClickListener(v -> {
            if (web.length() > 0) {
                String url = web.getText().toString();
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http") ? url : "http://" + url)));
            }
        });
        findViewById(R.id.poi_details_photos).setOnClickListener(v -> open(new Intent(getContext(), AllImages.class)
                .putExtra("Id", item.id).putExtra("name", item.getTitle())));
        findViewById(R.id.poi_details_reviews).setOnClickListener(v -> open(new Intent(getContext(), AllReviews.class)
                .putExtra("id", item.id)));
        findViewById(R.id.poi_details_add_photo).setOnClickListener(v -> {
            LatLng location = item.getLocation();
            open(new Intent(getContext(), AddImageActivity.class).putExtra("id", item.id)
                    .putExtra("lat", "" + location.getLatitude()).putExtra("ln", "" + location.getLongitude())
                    .putExtra("name", item.getTitle()));
        });
        rating.setOnRatingBarChangeListener((bar, value, fromUser) -> {
            if (fromUser && value > 0) {
                open(new Intent(getContext(), RatePage.class).putExtra("Rate", "" + value).putExtra("Id", item.id)
                        .putExtra("en", details("name_en")).putExtra("bn", details("name_bn"))
                        .putExtra("des", "").putExtra("content", "").putExtra("edit", "no"));
                bar.setRating(0);
            }
        });
    }

    private void open(Intent intent) {
        if (item != null && item.id != null) {
            getContext().startActivity(intent);
        }
    }

    public void setInitialDetails(SearchResultItem item, LatLng anchor) {
        this.item = item;
        lastDetails = null;
        title.setText(item.getTitle());
        subTitle.setText(item.getSubTitle());
        address.setText("");
        phone.setText("");
        web.setText("");
        show();
    }

    /**
     * Fills the rows from the place's details; a null answer leaves the title alone.
     */
    public void setDetails(JSONObject details) {
        if (details == null) {
            return;
        }
        lastDetails = details;

        boolean bangla = "bn".equals(LocaleHelper.getLanguage(getContext()));
        String name = details(bangla ? "name_bn" : "name_en");
        if (!name.isEmpty()) {
            title.setText(name);
        }
        String addr = details(bangla ? "addr_bn" : "addr_en");
        address.setText(addr.isEmpty() ? details("address") : addr);
        phone.setText(details("phone"));
        web.setText(details("website"));
    }

    private String details(String key) {
        if (lastDetails == null || lastDetails.isNull(key)) {
            return "";
        }
        return lastDetails.optString(key);
    }

    public JSONObject getLastDetails() {
        return lastDetails;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        moveTo(halfRevealedStateYPos, 200);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void moveTo(float y, int duration) {
        animate().y(y).setDuration(duration).start();
        if (moveListener != null) {
            moveListener.onMoveLayout(y, duration);
        }
    }

    private float getD(int id) {
        return getResources().getDimension(id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dY = getY() - event.getRawY();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(downY - event.getRawY()) > 5) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY() + dY;
                if (y >= maxTop) {
                    moveTo(y, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float upY = event.getRawY();
                if (Math.abs(downY - upY) > MIN_DISTANCE) {
                    moveTo(downY < upY ? halfRevealedStateYPos : maxTop, 200);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
