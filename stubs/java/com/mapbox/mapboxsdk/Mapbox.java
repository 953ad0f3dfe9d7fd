// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing. Mapbox keeps the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox sInstance;
    private final String mAccessToken;

    private Mapbox(String accessToken) {
        mAccessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null) {
            sInstance = new Mapbox(accessToken);
        }
        return sInstance;
    }

    public static String getAccessToken() {
        return sInstance != null ? sInstance.mAccessToken : null;
    }
}
