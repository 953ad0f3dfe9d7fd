// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.maps;

import android.view.View;
import android.view.ViewGroup;

public final class UiSettings {

    private final View mLogoView;
    private boolean mCompassEnabled = true;

    UiSettings(View logoView) {
        mLogoView = logoView;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        mCompassEnabled = compassEnabled;
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLogoView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mLogoView.setLayoutParams(params);
    }
}
