// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class IconFactory {

    private static IconFactory sInstance;
    private final Context mContext;
    private int mNextId = 0;

    private IconFactory(Context context) {
        mContext = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    public Icon fromResource(int resourceId) {
        Drawable drawable = mContext.getResources().getDrawable(resourceId, mContext.getTheme());
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return new Icon("com.mapbox.icons.icon_" + (++mNextId), bitmap);
    }
}
