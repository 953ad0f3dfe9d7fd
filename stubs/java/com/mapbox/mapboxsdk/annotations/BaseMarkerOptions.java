// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public abstract class BaseMarkerOptions<U extends Marker, T extends BaseMarkerOptions<U, T>> {

    protected LatLng position;
    protected String snippet;
    protected String title;
    protected Icon icon;

    public T position(LatLng position) {
        this.position = position;
        return getThis();
    }

    public T title(String title) {
        this.title = title;
        return getThis();
    }

    public T icon(Icon icon) {
        this.icon = icon;
        return getThis();
    }

    public T setSnippet(String snippet) {
        this.snippet = snippet;
        return getThis();
    }

    public abstract T getThis();

    public abstract U getMarker();
}
