// Stand-in for NavigationRoute of Mapbox navigation 0.x, which isn't served. Instead of asking the
// Directions service it answers with the straight route from origin to destination, built with the
// served mapbox-sdk-services 3.0.1 models. The Call handed to the callback is null.
package com.mapbox.services.android.navigation.v5.navigation;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.api.directions.v5.models.StepManeuver;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import retrofit2.Callback;
import retrofit2.Response;

public final class NavigationRoute {
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double WALKING_SPEED = 1.4;
    private static final double DRIVING_SPEED = 8.3;

    private final Builder mBuilder;

    private NavigationRoute(Builder builder) {
        mBuilder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void getRoute(Callback<DirectionsResponse> callback) {
        DirectionsResponse response = straightRoute();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(null, Response.success(response)));
    }

    private DirectionsResponse straightRoute() {
        Point from = mBuilder.mOrigin;
        Point to = mBuilder.mDestination;
        String profile = mBuilder.mProfile;
        double distance = distance(from, to);
        // Duration comes from a fixed speed instead of the Directions service: 1.4 m/s for
        // "walking" and 8.3 m/s for any other profile, so 1,000 m gives about 714 s walking and
        // about 120 s otherwise.
        double duration = distance / ("walking".equals(profile) ? WALKING_SPEED : DRIVING_SPEED);
        double bearing = bearing(from, to);
        String uuid = UUID.randomUUID().toString();

        LegStep depart = LegStep.builder()
                .distance(distance).duration(duration).weight(duration)
                .geometry(PolylineUtils.encode(Arrays.asList(from, to), 6))
                .name("").mode(profile)
                .maneuver(StepManeuver.builder()
                        .rawLocation(new double[]{from.longitude(), from.latitude()})
                        .bearingBefore(0.0).bearingAfter(bearing).type("depart").build())
                .build();
        LegStep arrive = LegStep.builder()
                .distance(0).duration(0).weight(0)
                .geometry(PolylineUtils.encode(Arrays.asList(to, to), 6))
                .name("").mode(profile)
                .maneuver(StepManeuver.builder()
                        .rawLocation(new double[]{to.longitude(), to.latitude()})
                        .bearingBefore(bearing).bearingAfter(0.0).type("arrive").build())
                .build();
        RouteLeg leg = RouteLeg.builder()
                .distance(distance).duration(duration).summary("")
                .steps(Arrays.asList(depart, arrive))
                .build();
        RouteOptions options = RouteOptions.builder()
                .baseUrl("https://api.mapbox.com").user("mapbox").profile(profile)
                .coordinates(Arrays.asList(from, to))
                .alternatives(mBuilder.mAlternatives).language(mBuilder.mLanguage)
                .accessToken(mBuilder.mAccessToken).requestUuid(uuid)
                .build();
        DirectionsRoute route = DirectionsRoute.builder()
                .distance(distance).duration(duration).weight(duration).weightName("duration")
                .geometry(PolylineUtils.encode(Arrays.asList(from, to), 6))
                .legs(Collections.singletonList(leg))
                .routeOptions(options)
                .build();
        // Only one route is returned, even when alternatives are requested, whereas the Directions
        // service can return several.
        return DirectionsResponse.builder().code("Ok").uuid(uuid)
                .routes(Collections.singletonList(route))
                .build();
    }

    private static double distance(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude()))
                * Math.cos(Math.toRadians(b.latitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double bearing(Point a, Point b) {
        double lat1 = Math.toRadians(a.latitude());
        double lat2 = Math.toRadians(b.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public static final class Builder {
        private String mAccessToken;
        private Point mOrigin;
        private Point mDestination;
        private Boolean mAlternatives;
        private String mProfile = "driving";
        private String mLanguage;

        public Builder accessToken(String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public Builder origin(Point origin) {
            mOrigin = origin;
            return this;
        }

        public Builder destination(Point destination) {
            mDestination = destination;
            return this;
        }

        public Builder alternatives(Boolean alternatives) {
            mAlternatives = alternatives;
            return this;
        }

        public Builder profile(String profile) {
            mProfile = profile;
            return this;
        }

        public Builder language(String language) {
            mLanguage = language;
            return this;
        }

        /**
         * No field is checked here, so a missing origin or destination fails only when getRoute
         * runs, as a NullPointerException in distance(); the real builder rejects a missing
         * origin, destination or access token when it builds.
         */
        public NavigationRoute build() {
            return new NavigationRoute(this);
        }
    }
}
