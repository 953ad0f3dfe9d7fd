/*
 * A panel that slides vertically over the screen to show a result list. It moves with drags and
 * snaps with animations between three Y positions: initialStateYPos, where only a strip the height
 * of the see-list button shows, halfRevealedStateYPos, and maxTop just below the search view.
 * onInterceptTouchEvent takes a vertical drag away from the RecyclerView once the list can scroll
 * no further that way, and onTouchEvent then moves the panel and snaps it on release. The same
 * RecyclerView shows either the SearchResultAdapter built in init or a bus-stop adapter passed to
 * setNearbyBusStops.
 */
package quadazo.live.search;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import quadazo.live.R;
import quadazo.live.Utils;

import java.util.ArrayList;
import java.util.List;

public class NearbySearchResultLayout extends LinearLayout {

    private SearchResultAdapter mSearchResultAdapter;

    /**
     * dY is the gap between the panel top and the finger's raw Y at touch-down, so setting Y to
     * rawY + dY keeps the grabbed point under the finger.
     */
    float dX,dY,upY,downY;

    /**
     * In raw screen pixels, like the touch coordinates it is compared with.
     */
    float MIN_DISTANCE = 20;
    private float initialStateYPos;
    private float halfRevealedStateYPos;
    private float maxTop;


    private RecyclerView mSearchResultListView;
    private View btnSeeList;


    public NearbySearchResultLayout(Context context) {
        super(context);
    }

    public NearbySearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbySearchResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private void init() {

        final float screenHeight = getScreenHeight();
        final float statusBarHeight = Utils.getStatusBarHeight(getContext());

        // Adds the search view height, its minimized offset and the status bar so a fully opened
        // panel stops below the search bar.
        maxTop = getD(R.dimen.search_view_height) + getD(R.dimen.search_view_minimized_offset) + statusBarHeight;

        // For example, a 1920 px screen and a 150 px button give 1770, leaving only the button
        // strip on screen.
        initialStateYPos =  screenHeight - getD(R.dimen.see_list_btn_height);
        halfRevealedStateYPos =  screenHeight - getD(R.dimen.search_view_half_revealed_offset);

        mSearchResultAdapter = new SearchResultAdapter(getContext(), new ArrayList<>());

        mSearchResultListView = (RecyclerView) findViewById(R.id.nearby_search_result_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mSearchResultListView.setLayoutManager(layoutManager);
        mSearchResultListView.setAdapter(mSearchResultAdapter);

        btnSeeList = findViewById(R.id.btn_see_nearby_list);
        // Opening the list from the button also hides the button until moveToInitialPosition shows
        // it again.
        btnSeeList.setOnClickListener((v) -> {
            showFullView(300);
            btnSeeList.setVisibility(View.GONE);
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs here because findViewById can only find the child views once inflation has
        // finished.
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set here too, not only in onInterceptTouchEvent, so touches that land directly
                // on the panel get a grab offset.
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                final float newY = event.getRawY() + dY;
                // Positions above maxTop are ignored, so the panel stays where it was. With maxTop
                // 300, a drag implying 250 does not move it.
                if (newY >= maxTop) {
                    animate().y(event.getRawY() + dY).setDuration(0).start();
                }
                return true;

            case MotionEvent.ACTION_UP:
                upY = event.getRawY();
                float diffY = Math.abs(downY - upY);

                // Pressing at 1000 and releasing at 1050 gives 50 > 20 and a negative downY - upY,
                // a downward drag, so the panel returns to its initial position. A release within
                // 20 px leaves the panel where the drag put it.
                if (diffY > MIN_DISTANCE) {
                    if (downY - upY < 0) {
                        moveToInitialPosition(200);
                    }

                    if (downY - upY > 0) {
                        showFullView(100);
                    }
                }
        }

        return super.onTouchEvent(event);
    }





    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:

                float upY = event.getRawY();
                float diffY = Math.abs(downY - upY);

                // The 5 px threshold keeps small jitters from being read as a direction.
                if (diffY > 5) {
                    if (downY - upY < 0) {
                        // A downward drag while the list is already at its top is taken over, so
                        // the panel moves instead of the list; an upward drag with the list at its
                        // bottom is taken over the same way.
                        if (!mSearchResultListView.canScrollVertically(-1)) {
                            return true;
                        }
                    }

                    if (downY - upY > 0) {
                        if (!mSearchResultListView.canScrollVertically(1)) {
                            return true;
                        }
                    }
                }
                // Otherwise the child keeps receiving the events and scrolls normally.
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }



    public void moveToInitialPosition(int duration) {
        animate().y(initialStateYPos).setDuration(duration).start();
        // The see-list button shows only in the initial position; the half-revealed position hides
        // it and showFullView leaves it as it is.
        btnSeeList.setVisibility(View.VISIBLE);
    }

    public void moveToHalfRevealedPosition(int duration) {
        animate().y(halfRevealedStateYPos).setDuration(duration).start();
        btnSeeList.setVisibility(View.GONE);
    }


    private float getD(int id) {
        return getResources().getDimension(id);
    }

    public void showFullView(int duration) {
        animate().y(maxTop).setDuration(duration).start();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public synchronized void refreshItems(List<SearchResultItem> item) {
        // The search adapter is set again because setNearbyBusStops may have replaced it;
        // scrolling to 0 starts new results at the first row.
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        mSearchResultAdapter.refreshItems(item);
        mSearchResultListView.scrollToPosition(0);
    }

    public synchronized void setNearbyBusStops(NearbyBusStopHelper.NearbyBusRouteResultAdapter adapter) {
        mSearchResultListView.setAdapter(adapter);
        mSearchResultListView.scrollToPosition(0);
    }
}
