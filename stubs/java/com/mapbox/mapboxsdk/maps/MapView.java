// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing. The view holds the logo view, makes one MapboxMap and passes taps
// and long presses to its click listeners.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.R;

public class MapView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ImageView mLogoView;
    private final GestureDetector mGestureDetector;
    private MapboxMap mMapboxMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLogoView = new ImageView(context);
        mLogoView.setId(R.id.logoView);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        addView(mLogoView, params);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mMapboxMap != null) {
                    mMapboxMap.onTap(new PointF(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mMapboxMap != null) {
                    mMapboxMap.onLongPress(new PointF(e.getX(), e.getY()));
                }
            }
        });
    }

    /**
     * Each lifecycle call below does nothing in this stub. In the SDK these calls create, start,
     * pause and release the native map, and save and restore its camera state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMapboxMap == null) {
            mMapboxMap = new MapboxMap(this, new UiSettings(mLogoView));
        }
        mMainHandler.post(() -> callback.onMapReady(mMapboxMap));
    }
}
