/*
 * Builds each query URL from its parameters and drops any that are null. Every call is wrapped in
 * one generic ApiRequest, which holds the token, a parser from response body to result type, and a
 * delivery that adapts to the caller's callback. Search and nearby lookups parse into
 * SearchResultItem lists, and stations into NearbyStationItem lists. The remaining calls hand the
 * raw JSONObject or JSONArray through.
 */
package quadazo.maps;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quadazo.maps.api.Constants;

/**
 * The map API calls behind QuadazoMapAPI. Each method builds a GET request carrying
 * "Authorization: jwt <token>", adds it to the queue and returns it; the answer is parsed on
 * Volley's thread and handed to the callback on the main thread, or null with the HTTP status (0
 * when there was no response) on failure.
 */
public class SearchAPI {

    /**
     * One place from a search or nearby list. description holds the "address" field, or "" when
     * that field is absent.
     */
    public static class SearchResultItem {
        public String id;
        public String name;
        public String description;
        public String type;
        public String source;
        public LatLng position;
    }

    /**
     * One transport stop near the asked location, with the destinations served from it.
     */
    public static class NearbyStationItem {
        public String title;
        public int busCount;
        /** Metres from the asked location. */
        public double distance;
        /**
         * Starts empty and is filled in server order, so it is never null.
         */
        public List<String> destinations = new ArrayList<>();
        public LatLng location;
    }

    public interface OnSearchAPIResult {
        /** counter is the maxResult the request was made with, unchanged. */
        void onResult(List<SearchResultItem> list, int counter, int statusCode);
    }

    public interface OnJSONObjectResult {
        void onResult(JSONObject object, int statusCode);
    }

    public interface OnJSONArrayResult {
        void onResult(JSONArray array, int statusCode);
    }

    /**
     * Runs on Volley's worker thread. A JSONException thrown here becomes a ParseError and takes
     * the error path.
     */
    private interface Parser<T> {
        T parse(String json) throws JSONException;
    }

    /**
     * Receives both successes and errors on the main thread. On an error, result is null.
     */
    private interface Delivery<T> {
        void deliver(T result, int statusCode);
    }

    /**
     * A GET request that adds the token header, parses the body with the given Parser and reports
     * the outcome through the given Delivery.
     */
    private static class ApiRequest<T> extends Request<T> {
        private final String mToken;
        private final Parser<T> mParser;
        private final Delivery<T> mDelivery;
        /**
         * Written while parsing on the worker thread and read at delivery on the main thread. The
         * error path takes its status from the error, not from this field.
         */
        private int mStatusCode;

        ApiRequest(String url, String token, Parser<T> parser, Delivery<T> delivery) {
            // Every failure reaches the same delivery with a null result. For example, a 401 reply
            // gives (null, 401), and a timeout or a ParseError, which has no networkResponse,
            // gives (null, 0).
            super(Method.GET, url, error -> delivery.deliver(null,
                    error.networkResponse == null ? 0 : error.networkResponse.statusCode));
            mToken = token;
            mParser = parser;
            mDelivery = delivery;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // A new map is built each time Volley asks for headers while performing the request.
            headers.put("Authorization", "jwt " + mToken);
            return headers;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                mStatusCode = response.statusCode;
                // The charset comes from the Content-Type header and falls back to UTF-8 when none
                // is given.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Cache headers are kept so that Volley can cache the response as the server
                // directs.
                return Response.success(mParser.parse(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Passes on the status recorded while parsing, together with the parsed result.
            mDelivery.deliver(response, mStatusCode);
        }
    }

    public static Request getLocations(String token, RequestQueue queue, Context context, String query, LatLng fromLoc,
                                       float distance, int maxResult, String lang, OnSearchAPIResult callback) {
        // A null location leaves out lat and lng. A distance of zero or less leaves out distance,
        // so 0f sends none, while 500f sends "500.0".
        String url = url(Constants.SEARCH_ALL, "q", query, "lang", lang, "lat", lat(fromLoc), "lng", lng(fromLoc),
                "distance", distance > 0 ? String.valueOf(distance) : null);
        // maxResult is not sent to the server. It is only echoed back to the callback as counter.
        return queue.add(new ApiRequest<>(url, token, SearchAPI::parseItems,
                (list, statusCode) -> callback.onResult(list, maxResult, statusCode)));
    }

    public static Request getNearbyPOIbyType(String token, RequestQueue queue, Context context, LatLng location, float range,
                                             String poiType, int maxResult, String lang, OnSearchAPIResult callback) {
        // range is always sent, even when it is 0.
        String url = url(Constants.GET_NEAR_BY, "type", poiType, "lat", lat(location), "lng", lng(location),
                "range", String.valueOf(range), "lang", lang);
        return queue.add(new ApiRequest<>(url, token, SearchAPI::parseItems,
                (list, statusCode) -> callback.onResult(list, maxResult, statusCode)));
    }

    public static Request getPOIDetails(String token, RequestQueue queue, String id, String source, String lang,
                                        LatLng atLoc, OnJSONObjectResult callback) {
        String url = url(Constants.PLACE_PLACE, "id", id, "source", source, "lang", lang, "lat", lat(atLoc), "lng", lng(atLoc));
        // JSONObject::new is the parser, so a body that is not a JSON object fails with a
        // ParseError.
        return queue.add(new ApiRequest<>(url, token, JSONObject::new, callback::onResult));
    }

    public static Request getReverseAddress(String token, RequestQueue queue, LatLng atLatLng, LatLng poiLatLng,
                                            String lang, OnJSONObjectResult callback) {
        // from_lat and from_lng come from poiLatLng. If either point is null, its pair of keys is
        // left out.
        String url = url(Constants.REVERSE_GEOCODE, "lat", lat(atLatLng), "lng", lng(atLatLng),
                "from_lat", lat(poiLatLng), "from_lng", lng(poiLatLng), "lang", lang);
        return queue.add(new ApiRequest<>(url, token, JSONObject::new, callback::onResult));
    }

    public static Request getTrafficData(String token, RequestQueue queue, LatLng topLeft, LatLng bottomRight,
                                         double zoom, OnJSONObjectResult callback) {
        // zoom is sent as written by String.valueOf, so 14.5 gives "14.5".
        String url = url(Constants.baseURL + "/map_api/traffic", "tl_lat", lat(topLeft), "tl_lng", lng(topLeft),
                "br_lat", lat(bottomRight), "br_lng", lng(bottomRight), "zoom", String.valueOf(zoom));
        return queue.add(new ApiRequest<>(url, token, JSONObject::new, callback::onResult));
    }

    public static Request getTransportLayerData(String token, RequestQueue queue, double zoom, OnJSONArrayResult callback) {
        String url = url(Constants.LOAD_ROUTE, "zoom", String.valueOf(zoom));
        // JSONArray::new is the parser here, so the body must be a top-level JSON array.
        return queue.add(new ApiRequest<>(url, token, JSONArray::new, callback::onResult));
    }

    public static Request getBusRoutes(String token, RequestQueue queue, LatLng from, LatLng to, String lang,
                                       OnJSONObjectResult callback) {
        String url = url(Constants.JOURUNEY_PLANNER, "from_lat", lat(from), "from_lng", lng(from),
                "to_lat", lat(to), "to_lng", lng(to), "lang", lang);
        return queue.add(new ApiRequest<>(url, token, JSONObject::new, callback::onResult));
    }

    public static Request getNearbyStations(String token, RequestQueue queue, LatLng location, String lang,
                                            Response.Listener<List<NearbyStationItem>> listener) {
        String url = url(Constants.TRANSPORT_NEAR_BY, "lat", lat(location), "lng", lng(location), "lang", lang);
        // The status code is dropped, and on failure the listener receives null.
        return queue.add(new ApiRequest<>(url, token, SearchAPI::parseStations,
                (list, statusCode) -> listener.onResponse(list)));
    }

    /** Appends each key whose value isn't null. */
    private static String url(String base, String... keysAndValues) {
        // Arguments are read in key-and-value pairs. appendQueryParameter percent-encodes both, so
        // a query such as "a b" is sent encoded.
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                builder.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return builder.build().toString();
    }

    private static String lat(LatLng latLng) {
        // Returning null makes url() leave out the key.
        return latLng == null ? null : String.valueOf(latLng.getLatitude());
    }

    private static String lng(LatLng latLng) {
        return latLng == null ? null : String.valueOf(latLng.getLongitude());
    }

    private static LatLng latLng(JSONArray location) throws JSONException {
        // Index 0 is read as latitude and index 1 as longitude.
        return new LatLng(location.getDouble(0), location.getDouble(1));
    }

    private static List<SearchResultItem> parseItems(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<SearchResultItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            SearchResultItem item = new SearchResultItem();
            item.id = o.getString("id");
            item.name = o.getString("name");
            // optString returns "" when "address" is absent, while the required fields around it
            // throw.
            item.description = o.optString("address");
            item.type = o.getString("type");
            item.source = o.getString("source");
            // Each item must have a "location" array of at least two numbers, or the whole list
            // fails to parse.
            item.position = latLng(o.getJSONArray("location"));
            items.add(item);
        }
        return items;
    }

    private static List<NearbyStationItem> parseStations(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<NearbyStationItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            NearbyStationItem item = new NearbyStationItem();
            item.title = o.getString("title");
            item.busCount = o.getInt("bus_count");
            item.distance = o.getDouble("distance");
            // A missing "destinations" array throws, which fails the whole list, not just this
            // station.
            JSONArray destinations = o.getJSONArray("destinations");
            for (int j = 0; j < destinations.length(); j++) {
                item.destinations.add(destinations.getString(j));
            }
            item.location = latLng(o.getJSONArray("location"));
            items.add(item);
        }
        return items;
    }
}
