/*
 * Process-wide singleton that holds an app context, an access token and a language code, and
 * forwards search, POI, address, traffic, transport, bus-route and station requests to SearchAPI,
 * handing each the same Volley queue. initialize must run first, since getInstance returns null
 * until then; it also starts Mapbox and switches its telemetry off. The language is read when each
 * request is made, so setLang only affects requests issued after it.
 */
package quadazo.maps;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.android.telemetry.MapboxTelemetry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QuadazoMapAPI {

    /**
     * Static and created lazily on the first request, then reused by every later request.
     */
    private static RequestQueue requestQueue;

    private Context context;
    private static QuadazoMapAPI INSTANCE;

    private String accessToken;
    /**
     * Language code passed to the search, POI, address, bus-route and station calls until setLang
     * replaces it.
     */
    private String lang = "bn";

    /**
     * Holds only the most recent query request, so cancelPrevious can cancel that one and no
     * earlier ones.
     */
    Request lastGetLocationsQueryRequest = null;

    private QuadazoMapAPI(Context appContext, String quadazoAccessToken) {
        this.context = appContext;
        this.accessToken = quadazoAccessToken;
    }

    public static QuadazoMapAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; once INSTANCE exists,
     * later calls return it and ignore their arguments, including a different token.
     */
    public static synchronized QuadazoMapAPI initialize(Context applicationContext, String quadazoAccessToken) {

        if (INSTANCE == null) {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            applicationContext = applicationContext.getApplicationContext();

            Mapbox.getInstance(applicationContext, "YOUR_MAPBOX_ACCESS_TOKEN");
            // Each telemetry call has its own try so a failure in one does not skip the other or
            // stop the instance from being created; errors are only logged.
            try {
                MapboxTelemetry.getInstance().setTelemetryEnabled(false);
            } catch (Exception ex) {
                Log.e("LL", String.valueOf(ex.getMessage()));
            }

            try {
                MapboxTelemetry.getInstance().setDebugLoggingEnabled(false);
            } catch (Exception ex) {
                Log.e("LL", String.valueOf(ex.getMessage()));
            }

            INSTANCE = new QuadazoMapAPI(applicationContext, quadazoAccessToken);

        }

        return INSTANCE;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Map<String, String> getHeadersWithToken() {
        Map<String, String> headers = new HashMap<>();
        // With a token of abc the header value is "jwt abc".
        headers.put("Authorization", "jwt " + accessToken);
        return headers;
    }

    private RequestQueue getRequestQueue() {

        if (requestQueue != null) {
            return requestQueue;
        } else {
            requestQueue = Volley.newRequestQueue(context);
            return requestQueue;
        }

    }

    public Request getLocationsByQuery(String query, LatLng fromLoc, float distance, boolean cancelPrevious, int maxResult, SearchAPI.OnSearchAPIResult queryResult) {

        // With cancelPrevious false the earlier request keeps running but is no longer tracked,
        // because the field is overwritten below.
        if (cancelPrevious && lastGetLocationsQueryRequest != null) {
            lastGetLocationsQueryRequest.cancel();
        }

        lastGetLocationsQueryRequest = SearchAPI.getLocations(accessToken, getRequestQueue(), context, query, fromLoc, distance, maxResult, lang, queryResult);

        return lastGetLocationsQueryRequest;
    }


    public Request getNearbyPOIByType(LatLng location, float range, String poiType, int maxResult, SearchAPI.OnSearchAPIResult queryResult) {
        return SearchAPI.getNearbyPOIbyType(accessToken, getRequestQueue(), context, location, range, poiType, maxResult, lang, queryResult);
    }

    public Request getPOIDetails(String id, String source, LatLng atLoc, SearchAPI.OnJSONObjectResult jsonObjectResult) {
        return SearchAPI.getPOIDetails(accessToken, getRequestQueue(), id, source, lang, atLoc, jsonObjectResult);
    }

    public Request getReverseAddress(LatLng atLatLng, LatLng poiLatLng, SearchAPI.OnJSONObjectResult addressResult) {
        return SearchAPI.getReverseAddress(accessToken, getRequestQueue(), atLatLng, poiLatLng, lang, addressResult);
    }

    public Request getTrafficData(LatLng topLeft, LatLng bottomRight, double zoom, SearchAPI.OnJSONObjectResult trafficResult) {
        return SearchAPI.getTrafficData(accessToken, getRequestQueue(), topLeft, bottomRight, zoom, trafficResult);
    }

    public Request getTransportData(double zoom, SearchAPI.OnJSONArrayResult transportResult) {
        return SearchAPI.getTransportLayerData(accessToken, getRequestQueue(), zoom, transportResult);
    }


    public Request getBusRoute(LatLng from, LatLng to, SearchAPI.OnJSONObjectResult busResult) {
        return SearchAPI.getBusRoutes(accessToken, getRequestQueue(), from, to, lang, busResult);
    }



    public Request getNearbyStations(LatLng location, Response.Listener<List<SearchAPI.NearbyStationItem>> mapsListener) {
        return SearchAPI.getNearbyStations(accessToken, getRequestQueue(), location, lang, mapsListener);
    }



}
