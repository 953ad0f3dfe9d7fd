/*
 * A draggable panel that slides vertically over its parent and shows route details inside a scroll
 * view. init runs after inflation and computes three resting Y positions from the screen height,
 * status bar, toolbar and dimension resources: maxTop just below the toolbar, a minimized position
 * near the bottom and an initial position. Touch handling lets the user drag the panel, either
 * directly or through the content once the scroll view cannot scroll any further, and snaps it
 * back to the minimized position when it is released below that line. Fixed mode pins the panel at
 * maxTop and stops it intercepting content gestures, and the show methods swap the scroll view's
 * content.
 */
package quadazo.live.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import quadazo.live.R;
import quadazo.live.Utils;

public class SegmentedRouteDetailsLayout extends LinearLayout {
    float dX;
    /**
     * dY is the offset from the finger's raw Y to the panel's top at touch-down, so top = rawY +
     * dY keeps the grab point under the finger.
     */
    float dY;
    float downY;
    float upY;
    /**
     * The minimum vertical travel, in raw pixels, for a release to count as a drag.
     */
    float MIN_DISTANCE =20;

    public SegmentedRouteDetailsLayout(Context context) {
        super(context);
    }

    public SegmentedRouteDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedRouteDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the system resources, so the value is the display height in pixels regardless of this
     * view's context.
     */
    public static int getScreenHeight() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    private float maxTop;
    private float initialStateYPos;
    private float minimizedStateYPos;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        float screenHeight = getScreenHeight();
        float offset = Utils.getStatusBarHeight(getContext());

        // For example, a 168 px toolbar and a 72 px status bar give a maxTop of 240.
        maxTop = getToolBarHeight() + offset;
        // For example, a 1920 px screen, a 200 px minimized offset and a 72 px status bar give
        // 1920 - 200 - 72 = 1648.
        minimizedStateYPos = screenHeight - getD(R.dimen.search_view_minimized_offset) - offset;
        initialStateYPos = getD(R.dimen.search_view_initial_offset);

        scrollView = (ScrollView) findViewById(R.id.bus_route_scroll_view);
    }

    /**
     * Fixed mode hides the drag hint and the upper shadow, moves the panel to maxTop over 200 ms
     * and makes onInterceptTouchEvent fall back to the default behaviour, so scrolling the content
     * no longer moves the panel.
     */
    public void setToFixedLayout(boolean yes) {
        mIsFixed = yes;
        findViewById(R.id.seg_drag_hint)
                .setVisibility(yes ? View.GONE : View.VISIBLE);
        findViewById(R.id.seg_shadow_up)
                .setVisibility(yes ? View.GONE : View.VISIBLE);

        if (yes) {
            showFullView(200);
            setBackgroundColor(getContext().getResources().getColor(R.color.typical_whole_view_bg));
        } else {
            setBackgroundResource(R.drawable.typical_whole_bg_top_shadow);
        }
    }

    public int getToolBarHeight() {
        final int[] ATTRS = new int[]{
                R.attr.actionBarSize
        };

        // Resolves actionBarSize from the current theme; -1 is returned when the theme does not
        // define it, and recycle hands the TypedArray back for reuse.
        final TypedArray ta = getContext().obtainStyledAttributes(ATTRS);
        // optional: use ta.hasValue(int index), if there might be no value
        final int toolbarHeight = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return toolbarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on touch-down claims the gesture, so the later move and up events
                // arrive here.
                dY = getY() - event.getRawY();
                downY= event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                float top = event.getRawY() + dY;

                // The panel follows the finger instantly (duration 0) but never goes above maxTop;
                // a move that would go higher leaves the panel where it last was.
                if (top >= maxTop) {
                    animate().y(top)
                            .setDuration(0)
                            .start();
                }

                return true;
            case MotionEvent.ACTION_UP:

                upY = event.getRawY();

                // A release counts only after more than 20 px of travel. If the panel's top then
                // lies below minimizedStateYPos it animates back to that line, so a top of 1800
                // with a minimized position of 1648 snaps to 1648. The case then falls into
                // default.
                if (Math.abs(downY - upY) > MIN_DISTANCE) {
                    if (upY + dY > minimizedStateYPos) {
                        moveToInitialPosition(200);
                    }
                }
                // fall through to the default handling

            default:
                return super.onTouchEvent(event);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // prevents search layout to intercept move events
        if (mIsFixed == true) {
            return super.onInterceptTouchEvent(event);
        }
        // otherwise intercept them (so that onTouch will be called)
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                event.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved more than 5 px, the gesture is taken from the scroll
                // view only when it cannot scroll further in the drag direction: dragging down
                // with the content at its top, or dragging up with the content at its bottom.
                // Otherwise the scroll view keeps scrolling.
                float actionMoveY = event.getRawY();
                if (Math.abs(downY - actionMoveY) > 5.0)
                    {
                        if (downY - actionMoveY < 0)
                        {
                            if (!scrollView.canScrollVertically(-1))
                            {
                                return true;
                            }
                        }
                        else if (downY - actionMoveY > 0)
                        {
                            if (!scrollView.canScrollVertically(1))
                            {
                                return true;
                            }
                        }
                    }
                break;

            case MotionEvent.ACTION_DOWN:
                // The start point is recorded here as well because a child usually consumes the
                // down event, so onTouchEvent would not see it; the drag offset is then ready if a
                // later move is intercepted.
                dY = getY() - event.getRawY();
                downY = event.getRawY();
                break;

            default:
                return super.onInterceptTouchEvent(event);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Animates the panel's top to minimizedStateYPos over the given milliseconds; onTouchEvent
     * uses it to snap back after a release below that line.
     */
    public void moveToInitialPosition(int duration) {
        animate().y(minimizedStateYPos)
                .setDuration(duration)
                .start();
    }

    private float getD(int dimenResId) {
        return getResources().getDimension(dimenResId);
    }

    private ScrollView scrollView;
    private boolean mIsFixed;

    public void showFullView(int duration) {
        animate().y(maxTop)
                .setDuration(duration)
                .start();
    }

    /**
     * Visibility is set on the parent, so the whole container is hidden, not just this panel.
     */
    public void hide() {
        ((View) getParent()).setVisibility(View.GONE);
    }

    public void show() {
        ((View) getParent()).setVisibility(View.VISIBLE);
        // show also slides the panel to initialStateYPos over 200 ms, whereas showFixed only makes
        // the parent visible and leaves the position unchanged.
        animate().y(initialStateYPos)
                .setDuration(200)
                .start();
    }

    public void showFixed() {
        ((View) getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Each show method scrolls back to the top and then replaces the single child, because a
     * ScrollView holds only one direct child; the helper builds the view for the given route.
     */
    public void showBusRoute(BusRouteHelper.BusRoute route) {
        scrollView.scrollTo(0, 0);
        scrollView.removeAllViews();
        scrollView.addView(BusRouteHelper.getBusRouteContentView(getContext(), route));
    }

    public void showTrainRoute(IntercityRouteHelper.TrainRoute route) {
        scrollView.scrollTo(0, 0);
        scrollView.removeAllViews();
        scrollView.addView(IntercityRouteHelper.getTrainRouteContentView(getContext(), route));
    }

    public void showIntercityBusRoute(IntercityRouteHelper.BusRoute route) {
        Log.d("ShowIntercityBusRoute", "showIntercityBusRoute:   calledd !!!");
        scrollView.scrollTo(0, 0);
        scrollView.removeAllViews();
        scrollView.addView(IntercityRouteHelper.getBusRouteContentView(getContext(), route));
    }

    public void showLoadingView(int layoutResId) {
        scrollView.scrollTo(0, 0);
        scrollView.removeAllViews();
        // Inflating with a null parent means the layout params on the inflated root are ignored.
        scrollView.addView(LayoutInflater.from(getContext())
                .inflate(layoutResId, null));
    }

    /**
     * An adapter with empty start and repeat callbacks, so subclasses only have to write
     * onAnimationEnd.
     */
    private static abstract class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
