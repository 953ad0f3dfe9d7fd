// Stand-in for MapboxNavigationOptions of Mapbox navigation 0.x, which isn't served: holds the
// options the app sets.
package com.mapbox.services.android.navigation.v5.navigation;

/**
 * Keeps only the notification flag; the Builder defaults it to true and build copies it.
 */
public final class MapboxNavigationOptions {
    private final boolean mEnableNotification;

    private MapboxNavigationOptions(boolean enableNotification) {
        mEnableNotification = enableNotification;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean enableNotification() {
        return mEnableNotification;
    }

    public static final class Builder {
        private boolean mEnableNotification = true;

        public Builder enableNotification(boolean enableNotification) {
            mEnableNotification = enableNotification;
            return this;
        }

        public MapboxNavigationOptions build() {
            return new MapboxNavigationOptions(mEnableNotification);
        }
    }
}
