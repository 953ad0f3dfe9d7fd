// Stand-in for NavigationMapRoute of the Mapbox navigation UI 0.x, which isn't served: puts the
// routes on the map as GeoJSON sources and line layers below the given layer (the primary route
// above the alternatives) and makes a tapped alternative the primary route.
package com.mapbox.services.android.navigation.ui.v5.route;

import android.graphics.PointF;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;

import java.util.ArrayList;
import java.util.List;

public class NavigationMapRoute implements MapboxMap.OnMapClickListener {
    private static final String PRIMARY_ID = "mapbox-navigation-route";
    private static final String ALTERNATIVE_ID = "mapbox-navigation-route-alternative";
    private static final float CLICK_TOLERANCE = 30f;

    private final MapboxMap mMap;
    private final String mBelowLayer;
    private final List<DirectionsRoute> mRoutes = new ArrayList<>();
    private int mPrimaryIndex;
    private boolean mShowAlternatives = true;
    private OnRouteSelectionChangeListener mListener;

    public NavigationMapRoute(MapView mapView, MapboxMap mapboxMap, String belowLayer) {
        mMap = mapboxMap;
        mBelowLayer = belowLayer;
        mMap.addOnMapClickListener(this);
    }

    public void setOnRouteSelectionChangeListener(OnRouteSelectionChangeListener listener) {
        mListener = listener;
    }

    public void addRoutes(List<DirectionsRoute> routes) {
        mRoutes.clear();
        mRoutes.addAll(routes);
        mPrimaryIndex = 0;
        draw();
    }

    public DirectionsRoute getPrimaryRoute() {
        return mRoutes.isEmpty() ? null : mRoutes.get(mPrimaryIndex);
    }

    public void showAlternativeRoutes(boolean show) {
        mShowAlternatives = show;
        Layer layer = mMap.getLayer(ALTERNATIVE_ID);
        if (layer != null) {
            layer.setProperties(PropertyFactory.visibility(show ? Property.VISIBLE : Property.NONE));
        }
    }

    public void clearRoutes() {
        mRoutes.clear();
        mPrimaryIndex = 0;
        if (mMap.getSource(PRIMARY_ID) != null) {
            draw();
        }
    }

    public void removeRoute() {
        mMap.removeLayer(PRIMARY_ID);
        mMap.removeLayer(ALTERNATIVE_ID);
        mMap.removeSource(PRIMARY_ID);
        mMap.removeSource(ALTERNATIVE_ID);
    }

    @Override
    public void onMapClick(LatLng point) {
        if (mRoutes.size() < 2 || mMap.getLayer(PRIMARY_ID) == null) {
            return;
        }

        Projection projection = mMap.getProjection();
        PointF tap = projection.toScreenLocation(point);
        int nearest = -1;
        double nearestDistance = CLICK_TOLERANCE;
        for (int i = 0; i < mRoutes.size(); i++) {
            List<Point> points = PolylineUtils.decode(mRoutes.get(i).geometry(), 6);
            PointF previous = null;
            for (Point p : points) {
                PointF current = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (previous != null) {
                    double d = segmentDistance(tap, previous, current);
                    if (d < nearestDistance) {
                        nearestDistance = d;
                        nearest = i;
                    }
                }
                previous = current;
            }
        }

        if (nearest >= 0 && nearest != mPrimaryIndex) {
            mPrimaryIndex = nearest;
            draw();
            if (mListener != null) {
                mListener.onNewPrimaryRouteSelected(mRoutes.get(nearest));
            }
        }
    }

    private static double segmentDistance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /**
     * Each route is drawn as one plain line in a single colour, with no congestion colouring and
     * no origin or destination markers, both of which the navigation UI's own route drawing adds.
     */
    private void draw() {
        List<Feature> primary = new ArrayList<>();
        List<Feature> alternatives = new ArrayList<>();
        for (int i = 0; i < mRoutes.size(); i++) {
            Feature feature = Feature.fromGeometry(LineString.fromPolyline(mRoutes.get(i).geometry(), 6));
            (i == mPrimaryIndex ? primary : alternatives).add(feature);
        }

        // The alternatives are added first, so the primary route lies above them.
        show(ALTERNATIVE_ID, alternatives, "#8694A5", 6f);
        show(PRIMARY_ID, primary, "#56A8FB", 7f);
        showAlternativeRoutes(mShowAlternatives);
    }

    private void show(String id, List<Feature> features, String color, float width) {
        GeoJsonSource source = (GeoJsonSource) mMap.getSource(id);
        if (source == null) {
            source = new GeoJsonSource(id);
            mMap.addSource(source);
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features));

        if (mMap.getLayer(id) == null) {
            LineLayer layer = new LineLayer(id, id).withProperties(
                    PropertyFactory.lineColor(color),
                    PropertyFactory.lineWidth(width),
                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND));
            if (mBelowLayer != null && mMap.getLayer(mBelowLayer) != null) {
                mMap.addLayerBelow(layer, mBelowLayer);
            } else {
                mMap.addLayer(layer);
            }
        }
    }
}
