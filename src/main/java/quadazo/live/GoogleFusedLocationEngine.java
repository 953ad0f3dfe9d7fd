/*
 * Adapts the Google Play services fused location client to the Mapbox telemetry LocationEngine
 * interface. requestLocationUpdates copies the engine's interval, fastest interval and smallest
 * displacement into one high-accuracy LocationRequest and registers mLocationCallback. Each result
 * updates the shared lastLocation field and is passed on to every registered listener.
 * removeLocationUpdates unregisters that same callback object.
 */
package quadazo.live;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;

import java.lang.ref.WeakReference;

public class GoogleFusedLocationEngine extends LocationEngine {


    /**
     * Held weakly so that the engine does not keep the Context alive.
     */
    private WeakReference<Context> context;
    private FusedLocationProviderClient mFusedLocationClient;
    boolean connected = false;
    /**
     * Built once and reused on every call, so a setting applied in one requestLocationUpdates
     * stays on later requests unless it is overwritten.
     */
    LocationRequest mLocationRequest;


    /**
     * The interval, fastest interval and smallest displacement set on the engine reach
     * mLocationRequest when updates are requested.
     */
    public GoogleFusedLocationEngine(Context context) {
        this.context = new WeakReference<>(context);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        mLocationRequest = LocationRequest.create();

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {


    }

    @Override
    public boolean isConnected() {
        return connected;
    }


    /**
     * Written both by getLastLocation's success listener and by mLocationCallback, so it holds
     * whichever wrote last, and it may be null.
     */
    private Location lastLocation;

    @Override
    public Location getLastLocation() {

        // The query is asynchronous: the listener assigns lastLocation only when the task
        // succeeds, so the value returned below is what the field held at the time of the call.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                lastLocation = location;
            }


        });

        return lastLocation;

    }

    /**
     * Hands the fused client's last known location straight to the caller's listener without
     * touching lastLocation.
     */
    public void requestLastLocation(OnSuccessListener<Location> callback) {

        mFusedLocationClient.getLastLocation().addOnSuccessListener(callback);

    }

    @Override
    public void requestLocationUpdates() {

        connected = true;

        // A setting is applied only when it is non-null; an unset one leaves the request's current
        // value in place.
        if (interval != null) {
            mLocationRequest.setInterval(interval);
        }

        if (fastestInterval != null) {
            mLocationRequest.setFastestInterval(fastestInterval);
        }

        if (smallestDisplacement != null) {
            mLocationRequest.setSmallestDisplacement(smallestDisplacement);
        }

        // With a null Looper, the fused client runs the callback on the calling thread's Looper,
        // so that thread must have one, such as the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);


    }

    @Override
    public void removeLocationUpdates() {
        // Removal matches by callback instance, which is why mLocationCallback is a single final
        // field.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public Type obtainType() {
        return Type.GOOGLE_PLAY_SERVICES;
    }


    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // The newest fix in the batch is cached, and that same value is sent to each listener.
            lastLocation = locationResult.getLastLocation();

            // forward to location engine listeners
            for (LocationEngineListener listener : locationListeners) {
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        }


    };
}
