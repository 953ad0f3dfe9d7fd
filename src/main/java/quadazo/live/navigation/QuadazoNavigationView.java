package quadazo.live.navigation;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerMode;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions;
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

import java.util.ArrayList;
import java.util.List;

import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.maps.QuadazoMap;

/**
 * Turn-by-turn guidance along one route: shows the current step and what is left of the route,
 * and moves on as the location follows the route, simulated along the route geometry or taken
 * from the location engine.
 */
public class QuadazoNavigationView extends LinearLayout implements LocationEngineListener {
    private static final int SIMULATION_INTERVAL = 1000;
    private static final double ARRIVAL_DISTANCE = 20;

    private QuadazoMap mMap;
    private LocationLayerPlugin mLocationPlugin;
    private NavigationMapRoute mMapRoute;
    private Runnable mOnExit;
    private String mLang = "bn";

    private TextView mInstructionText;
    private TextView mStepDistanceText;
    private TextView mRemainingText;

    private final Handler mHandler = new Handler();
    private final Runnable mSimulationStep = new Runnable() {
        @Override
        public void run() {
            mTraveled = Math.min(mTraveled + mSpeed * SIMULATION_INTERVAL / 1000, mLength);
            update();
            if (mRunning && mTraveled < mLength) {
                mHandler.postDelayed(this, SIMULATION_INTERVAL);
            }
        }
    };

    private boolean mRunning;
    private DirectionsRoute mRoute;
    private List<Point> mPoints;
    private double[] mPointDistances;
    private List<LegStep> mSteps;
    private double mLength;
    private double mSpeed;
    private double mTraveled;
    private int mPreviousLocationMode;

    public QuadazoNavigationView(Context context) {
        super(context);
    }

    public QuadazoNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuadazoNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(QuadazoMap map, MapView mapView, LocationLayerPlugin locationPlugin,
                         NavigationMapRoute mapRoute, Runnable onExit) {
        mMap = map;
        mLocationPlugin = locationPlugin;
        mMapRoute = mapRoute;
        mOnExit = onExit;

        mInstructionText = findViewById(R.id.navigation_instruction);
        mStepDistanceText = findViewById(R.id.navigation_step_distance);
        mRemainingText = findViewById(R.id.navigation_remaining);
        findViewById(R.id.navigation_exit).setOnClickListener((view) -> {
            exitNavigation();
            mOnExit.run();
        });
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public void startNavigation(NavigationViewOptions options) {
        exitNavigation();

        mRoute = options.directionsRoute();
        mPoints = PolylineUtils.decode(mRoute.geometry(), 6);
        mPointDistances = new double[mPoints.size()];
        for (int i = 1; i < mPoints.size(); i++) {
            mPointDistances[i] = mPointDistances[i - 1] + distance(mPoints.get(i - 1), mPoints.get(i));
        }
        mLength = mPointDistances.length > 0 ? mPointDistances[mPointDistances.length - 1] : 0;
        mSpeed = mRoute.duration() > 0 ? mRoute.distance() / mRoute.duration() : 10;
        mSteps = new ArrayList<>();
        for (RouteLeg leg : mRoute.legs()) {
            mSteps.addAll(leg.steps());
        }
        mTraveled = 0;
        mRunning = true;

        mMapRoute.showAlternativeRoutes(false);
        if (mLocationPlugin != null) {
            mPreviousLocationMode = mLocationPlugin.getLocationLayerMode();
            mLocationPlugin.setLocationLayerEnabled(LocationLayerMode.NAVIGATION);
        }

        update();

        if (options.shouldSimulateRoute()) {
            mHandler.postDelayed(mSimulationStep, SIMULATION_INTERVAL);
        } else if (mLocationPlugin != null && mLocationPlugin.getLocationEngine() != null) {
            mLocationPlugin.getLocationEngine().addLocationEngineListener(this);
            onLocationChanged(mLocationPlugin.getLastKnownLocation());
        }
    }

    /**
     * Stops guidance and hides the view; the exit callback is not called.
     */
    public void exitNavigation() {
        setVisibility(GONE);
        if (!mRunning) {
            return;
        }
        mRunning = false;

        mHandler.removeCallbacks(mSimulationStep);
        if (mLocationPlugin != null) {
            LocationEngine engine = mLocationPlugin.getLocationEngine();
            if (engine != null) {
                engine.removeLocationEngineListener(this);
            }
            mLocationPlugin.setLocationLayerEnabled(mPreviousLocationMode);
        }
        mMapRoute.showAlternativeRoutes(true);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!mRunning || location == null || mPoints.size() < 2) {
            return;
        }

        // Distances near the user are measured on a local flat plane in metres.
        double cos = Math.cos(Math.toRadians(location.getLatitude()));
        double best = Double.MAX_VALUE;
        for (int i = 1; i < mPoints.size(); i++) {
            Point a = mPoints.get(i - 1);
            Point b = mPoints.get(i);
            double bx = (b.longitude() - a.longitude()) * cos;
            double by = b.latitude() - a.latitude();
            double px = (location.getLongitude() - a.longitude()) * cos;
            double py = location.getLatitude() - a.latitude();
            double lengthSquared = bx * bx + by * by;
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
            double d = Math.hypot(px - t * bx, py - t * by);
            if (d < best) {
                best = d;
                mTraveled = mPointDistances[i - 1] + t * (mPointDistances[i] - mPointDistances[i - 1]);
            }
        }
        update();
    }

    private void update() {
        double remaining = Math.max(0, mLength - mTraveled);
        boolean arrived = remaining <= ARRIVAL_DISTANCE;

        int stepIndex = arrived ? mSteps.size() - 1 : 0;
        double stepEnd = 0;
        for (int i = 0; !arrived && i < mSteps.size(); i++) {
            stepEnd += mSteps.get(i).distance();
            stepIndex = i;
            if (stepEnd > mTraveled) {
                break;
            }
        }

        LegStep step = mSteps.isEmpty() ? null : mSteps.get(stepIndex);
        mInstructionText.setText(instruction(step, arrived));
        mStepDistanceText.setText(arrived ? "" : Utils.getDistanceToStringShort(Math.max(0, stepEnd - mTraveled), mLang));
        long seconds = mLength > 0 ? Math.round(mRoute.duration() * remaining / mLength) : 0;
        mRemainingText.setText(arrived ? "" : getContext().getString(R.string.navigation_remaining,
                Utils.getDistanceToString(remaining, mLang), Utils.getSecondsToStringShort(seconds, mLang)));
        followOnMap();
    }

    private String instruction(LegStep step, boolean arrived) {
        if (arrived) {
            return getContext().getString(R.string.navigation_arrive);
        }
        if (step != null && step.maneuver().instruction() != null) {
            return step.maneuver().instruction();
        }
        if (step != null && "depart".equals(step.maneuver().type())) {
            return getContext().getString(R.string.navigation_depart);
        }
        return getContext().getString(R.string.navigation_continue);
    }

    private void followOnMap() {
        if (mPoints.size() < 2) {
            return;
        }

        int i = 1;
        while (i < mPoints.size() - 1 && mPointDistances[i] < mTraveled) {
            i++;
        }
        Point a = mPoints.get(i - 1);
        Point b = mPoints.get(i);
        double segment = mPointDistances[i] - mPointDistances[i - 1];
        double t = segment > 0 ? Math.min(1, (mTraveled - mPointDistances[i - 1]) / segment) : 0;
        LatLng target = new LatLng(a.latitude() + t * (b.latitude() - a.latitude()),
                a.longitude() + t * (b.longitude() - a.longitude()));

        float[] results = new float[2];
        Location.distanceBetween(a.latitude(), a.longitude(), b.latitude(), b.longitude(), results);
        CameraPosition position = new CameraPosition.Builder()
                .target(target)
                .zoom(17)
                .bearing(results[1])
                .tilt(45)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), SIMULATION_INTERVAL);
    }

    private static double distance(Point a, Point b) {
        float[] results = new float[1];
        Location.distanceBetween(a.latitude(), a.longitude(), b.latitude(), b.longitude(), results);
        return results[0];
    }
}
