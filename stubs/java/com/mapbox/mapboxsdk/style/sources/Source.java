// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String mId;

    protected Source(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
