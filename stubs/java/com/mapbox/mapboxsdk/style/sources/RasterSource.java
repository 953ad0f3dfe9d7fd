// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {

    private final String mUrl;

    public RasterSource(String id, String url) {
        super(id);
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
