// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {

    private final String mId;
    private final Bitmap mBitmap;

    Icon(String id, Bitmap bitmap) {
        mId = id;
        mBitmap = bitmap;
    }

    public String getId() {
        return mId;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
