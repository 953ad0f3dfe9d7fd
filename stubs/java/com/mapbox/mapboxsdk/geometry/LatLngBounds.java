// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LatLngBounds {

    private final double latNorth;
    private final double latSouth;
    private final double lonEast;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public boolean contains(LatLngBounds other) {
        return other.latNorth <= latNorth && other.latSouth >= latSouth
                && other.lonEast <= lonEast && other.lonWest >= lonWest;
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }

    public static final class Builder {

        private final Set<LatLng> mLatLngs = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder include(LatLng latLng) {
            mLatLngs.add(latLng);
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            mLatLngs.addAll(latLngs);
            return this;
        }

        public LatLngBounds build() {
            if (mLatLngs.size() < 2) {
                throw new InvalidLatLngBoundsException(mLatLngs.size());
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (LatLng latLng : mLatLngs) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
