// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.annotations;

public abstract class Annotation {

    private long id = -1;

    protected Annotation() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
