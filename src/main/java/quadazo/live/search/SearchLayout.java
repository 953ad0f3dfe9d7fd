/*
 * A draggable search panel that rests at one of four vertical screen positions and snaps between
 * them. init computes those positions once, from the screen height, the status bar height and
 * dimension resources. onFinishInflate then fixes the panel height and looks up the child views.
 * onInterceptTouchEvent decides when a vertical drag belongs to the panel rather than to its
 * scrolling content, and onTouchEvent moves the panel with the finger and snaps it on release.
 * Each drag step and each move method reports the target y to the optional LayoutMoveListener. A
 * "nude" mode hides the list and tabs and turns dragging off.
 */
package quadazo.live.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import quadazo.live.LayoutMoveListener;
import quadazo.live.MapActivity;
import quadazo.live.R;
import quadazo.live.Utils;

public class SearchLayout extends LinearLayout {

    /**
     * currentState records the target of the last move method; touch interception, showFullView
     * and the is... queries read it.
     */
    private enum State {
        MINIMIZED,
        MAXIMIZED,
        HALF_REVEALED,
        INITIAL
    }

    /**
     * Minimum raw vertical travel, in pixels, between ACTION_DOWN and ACTION_UP for onTouchEvent
     * to treat the gesture as a swipe and snap the panel.
     */
    float MIN_DISTANCE = 20;
    private State currentState = State.INITIAL;
    private View searchLoadingBar, searchMicView, searchCancelView, searchListView, searchHomeTabsView;
    private MapActivity activity;
    /**
     * Screen y positions and thresholds in pixels; all are set once in init and never recomputed.
     */
    private float minimizedStateYPos;
    private float yPosToHalfRevealFrom;
    private float initialStateYPos;
    private float halfRevealedStateYPos;
    private float dropShadowHeight;
    private float yPosToSendToScroll;
    /**
     * While true, onInterceptTouchEvent never intercepts, so the panel cannot be dragged and its
     * children receive every touch.
     */
    private boolean isNude = false;
    LayoutMoveListener moveListener;

    public void setLayoutMoveListener(LayoutMoveListener listener) {
        moveListener = listener;
    }

    public SearchLayout(Context context) {
        super(context);
        init();
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * dY is the offset from the panel's top to the finger at ACTION_DOWN, so during a drag the
     * panel keeps the same grip point instead of jumping its top to the finger; downY and upY are
     * the raw screen y at press and release.
     */
    float dX, dY, upY, downY;
    /**
     * Highest y the panel may reach: the status bar height minus the drop shadow height.
     */
    int topMost;

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public float getMinimizedStateYPos() {
        return minimizedStateYPos;
    }

    private void init() {

        // For example, with a screen height of 1920, search_view_height 100, minimized offset 50,
        // status bar 60 and drop shadow 10: minimizedStateYPos is 1920-100-50-60-10 = 1700,
        // fullHeight is 1700+100+50+20 = 1870 and topMost is 50.
        float screenHeight = getScreenHeight();

        float statusBarHeight = Utils.getStatusBarHeight(getContext());

        dropShadowHeight = getD(R.dimen.drop_shadow_height);

        yPosToSendToScroll = getD(R.dimen.search_view_y_send_to_scroll);

        minimizedStateYPos = screenHeight - getD(R.dimen.search_view_height)
                - getD(R.dimen.search_view_minimized_offset) - statusBarHeight - dropShadowHeight;

        initialStateYPos = screenHeight - getD(R.dimen.search_view_initial_offset);

        halfRevealedStateYPos = screenHeight - getD(R.dimen.search_view_half_revealed_offset) + statusBarHeight - dropShadowHeight;

        // Threshold used by onInterceptTouchEvent: a tap released below this y while the panel is
        // minimized half reveals it.
        yPosToHalfRevealFrom = initialStateYPos + getD(R.dimen.search_view_height) - dropShadowHeight * 2;

        // Fixed panel height applied by recalcHeight: from minimizedStateYPos down past the search
        // view height and minimized offset, plus two shadow heights.
        fullHeight = (int) ((minimizedStateYPos + getD(R.dimen.search_view_height) + getD(R.dimen.search_view_minimized_offset))
                +dropShadowHeight*2);

        topMost = (int) (statusBarHeight - dropShadowHeight);
    }

    int fullHeight;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchLoadingBar = findViewById(R.id.search_loading);
        searchCancelView = findViewById(R.id.search_cancel);
        searchListView = findViewById(R.id.search_result_list);
        searchHomeTabsView = findViewById(R.id.search_home_tabs);
        searchMicView = findViewById(R.id.btn_search_mic);

        // The child views can only be found once inflation has finished, and makeNude, makeUnNude
        // and the loading and cancel methods depend on them.
        recalcHeight();
    }

    /**
     * Re-applies the fixed height from init; the view must already have layout params.
     */
    private void recalcHeight() {

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = fullHeight;
        setLayoutParams(params);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Same bookkeeping as in onInterceptTouchEvent, for touches this view handles
                // without interception.
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Positions above topMost are not applied, so the panel cannot be dragged past its
                // maximized position.
                float y = event.getRawY() + dY;

                if (y >= topMost) {
                    animate().y(y).setDuration(0).start();
                }

                if(moveListener != null)
                    moveListener.onMoveLayout(y, 0);

                break;
            case MotionEvent.ACTION_UP:

                upY = event.getRawY();

                // Shorter movements leave the panel where the drag ended; only releases farther
                // than MIN_DISTANCE from the press snap it to a state.
                if(Math.abs(downY - upY) > MIN_DISTANCE) {

                    int[] location = new int[2];
                    getLocationOnScreen(location); //this will update the location array with X and Y positions

                    // The snap target depends on the panel's actual on-screen top, not on where
                    // the finger was released.
                    int screenY = location[1];

                    //swipe down
                    if (downY - upY < 0) {

                        if (screenY < halfRevealedStateYPos) {
                            moveToHalfRevealedPosition(200);
                            return true;
                        } else if (screenY > halfRevealedStateYPos && screenY < minimizedStateYPos) {
                            moveToMinimizedPosition(200);
                            return true;
                        } else {
                            moveToMinimizedPosition(200);
                        }
                    }

                    //swipe up
                    if (downY - upY > 0) {

                        if (screenY < minimizedStateYPos && screenY > halfRevealedStateYPos) {
                            moveToHalfRevealedPosition(200);
                            return true;
                        }

                        showFullView(100);
                    }
                }
        }
        return false;
    }

    public void setActivity(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if(isNude)
            return false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // DOWN is recorded here as well: once a later event is intercepted, onTouchEvent
                // receives only the events that follow, and it needs dY and downY to continue the
                // drag.
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                float rawY = event.getRawY();

                // Moves under 5 pixels are left to the children, so taps still reach them. Past
                // that, the drag is taken over in three cases: the panel is initial or minimized,
                // the touch is above yPosToSendToScroll within the panel, or the activity reports
                // that the content cannot scroll further in the drag direction.
                if (Math.abs(downY - rawY) > 5) {

                    if (currentState == State.INITIAL || currentState == State.MINIMIZED)
                        return true;

                    if (event.getY() < yPosToSendToScroll)
                        return true;

                    // activity is dereferenced here, so setActivity must have been called before a
                    // drag reaches this point.
                    if (downY - rawY < 0 && activity.isNotScrolled())
                        return true;

                    if (downY - rawY > 0 && activity.isFullyScrolled())
                        return true;

                }

                break;
            case MotionEvent.ACTION_UP:

                // This tap check runs on every release, and the event still goes on to the default
                // handling below.
                float releaseY = event.getRawY();

                // a tap on the minimized view reveals it halfway
                if (releaseY > yPosToHalfRevealFrom
                        && Math.abs(downY - releaseY) < 5
                        && currentState == State.MINIMIZED)

                    moveToHalfRevealedPosition(200);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Each move method sets currentState before animating, so interception sees the new state at
     * once, and each passes the target y and duration to the listener.
     */
    public void moveToInitialPosition(int duration){
        currentState = State.INITIAL;

        animate().y(initialStateYPos).setDuration(duration).start();

        if(moveListener != null)
            moveListener.onMoveLayout(initialStateYPos, duration);
    }

    private float getD(int dimenId) {
        return getResources().getDimension(dimenId);
    }

    public void moveToMinimizedPosition(int duration) {
        currentState = State.MINIMIZED;

        animate().y(minimizedStateYPos).setDuration(duration).start();

        if(moveListener != null)
            moveListener.onMoveLayout(minimizedStateYPos, duration);
    }

    public void moveToHalfRevealedPosition(int duration) {
        currentState = State.HALF_REVEALED;

        animate().y(halfRevealedStateYPos).setDuration(duration).start();

        if(moveListener != null)
            moveListener.onMoveLayout(halfRevealedStateYPos, duration);
    }

    public void showFullView(int duration) {

        // The caller's duration is kept only when the panel is already maximized: from minimized
        // or initial the animation takes 300 ms, and from half revealed it takes 200 ms.
        if(currentState == State.MINIMIZED || currentState == State.INITIAL)
            duration = 300;

        if(currentState == State.HALF_REVEALED)
            duration = 200;

        currentState = State.MAXIMIZED;

        animate().y(topMost).setDuration(duration).start();

        if(moveListener != null)
            moveListener.onMoveLayout(topMost, duration);
    }

    public boolean isFullViewShown() {
        return currentState == State.MAXIMIZED;
    }

    public boolean isClosable() {
        return currentState == State.MAXIMIZED || currentState == State.HALF_REVEALED;
    }

    public void makeNude() {
        // Setting the flag disables dragging, and wrap content sizes the panel to its remaining
        // visible children.
        isNude = true;

        searchListView.setVisibility(View.GONE);
        searchHomeTabsView.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);

    }

    public void makeUnNude() {
        // Restores the tabs, the background and the fixed height from init, and resets cancel and
        // loading to hidden; searchListView keeps whatever visibility it has.
        isNude = false;

        searchHomeTabsView.setVisibility(View.VISIBLE);

        setBackgroundResource(R.drawable.typical_whole_bg_top_shadow);

        recalcHeight();
        hideCancel();
        hideLoading();
    }

    public void showLoading() {
        // The loading bar and the mic button replace each other: showLoading shows the bar, and
        // hideLoading brings the mic back.
        searchLoadingBar.setVisibility(View.VISIBLE);
        searchMicView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        searchLoadingBar.setVisibility(View.GONE);
        searchMicView.setVisibility(View.VISIBLE);
    }

    public void showCancel() {
        searchCancelView.setVisibility(View.VISIBLE);
    }

    public void hideCancel() {
        searchCancelView.setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isNude() {
        return isNude;
    }

    public boolean isInitialState() {
        return currentState == State.INITIAL;
    }
}
