// Stand-in for NavigationViewOptions of the Mapbox navigation UI 0.x, which isn't served: holds the
// options the app sets for QuadazoNavigationView.
package com.mapbox.services.android.navigation.ui.v5;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigationOptions;

/**
 * Immutable holder of the route, profile, simulation flag and navigation options, filled through a
 * fluent Builder whose build copies the Builder's current values.
 */
public final class NavigationViewOptions {
    private final DirectionsRoute mDirectionsRoute;
    private final String mDirectionsProfile;
    private final boolean mShouldSimulateRoute;
    private final MapboxNavigationOptions mNavigationOptions;

    private NavigationViewOptions(Builder builder) {
        mDirectionsRoute = builder.mDirectionsRoute;
        mDirectionsProfile = builder.mDirectionsProfile;
        mShouldSimulateRoute = builder.mShouldSimulateRoute;
        mNavigationOptions = builder.mNavigationOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public DirectionsRoute directionsRoute() {
        return mDirectionsRoute;
    }

    public String directionsProfile() {
        return mDirectionsProfile;
    }

    public boolean shouldSimulateRoute() {
        return mShouldSimulateRoute;
    }

    public MapboxNavigationOptions navigationOptions() {
        return mNavigationOptions;
    }

    public static final class Builder {
        private DirectionsRoute mDirectionsRoute;
        private String mDirectionsProfile;
        private boolean mShouldSimulateRoute;
        private MapboxNavigationOptions mNavigationOptions;

        public Builder directionsRoute(DirectionsRoute directionsRoute) {
            mDirectionsRoute = directionsRoute;
            return this;
        }

        public Builder directionsProfile(String directionsProfile) {
            mDirectionsProfile = directionsProfile;
            return this;
        }

        public Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
            mShouldSimulateRoute = shouldSimulateRoute;
            return this;
        }

        public Builder navigationOptions(MapboxNavigationOptions navigationOptions) {
            mNavigationOptions = navigationOptions;
            return this;
        }

        public NavigationViewOptions build() {
            return new NavigationViewOptions(this);
        }
    }
}
