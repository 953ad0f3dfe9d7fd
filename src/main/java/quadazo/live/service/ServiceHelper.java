/*
 * Fetches nearby services from the remote API with Volley and turns the JSON array it returns into
 * ServiceItem objects, each carrying its nested service types. The parsed list reaches the
 * caller's listener asynchronously. A network error or malformed JSON reaches the same listener as
 * a null list, so callers must treat null as failure. LastServiceSearch is a small holder that
 * remembers the location, type and order of the latest search.
 */
package quadazo.live.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.db.CachedServiceItem;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {

    /**
     * Location, type and order become query parameters on a GET URL. The result arrives later
     * through listener: a list on success, or null on any failure.
     */
    public static void getServicesList(final Context context, final String lang, final LatLng latLng, int type,
                                       final String orderFlag,
                                       final Response.Listener<List<ServiceItem>> listener) {
        // Any network failure maps to a null list. The log shows the HTTP status code when the
        // server answered, and otherwise the error text.
        Response.ErrorListener errorListener = error -> {
            Log.e("LL", "Error: " + (error.networkResponse != null ? error.networkResponse.statusCode : error.toString()));
            listener.onResponse(null);
        };
        JsonRequest<List<ServiceItem>> jsonApiRequest = new JsonRequest<List<ServiceItem>>(Request.Method.GET,
                "https://api.provider.example/service/api/service/?lang=" + lang + "&lat=" + latLng.getLatitude() +
                        "&lng=" + latLng.getLongitude() + "&type=" + type + "&order=" + orderFlag,
                null, listener, errorListener) {


            @Override
            protected Response<List<ServiceItem>> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the response headers declare.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));

                List<ServiceItem> newList = new ArrayList<>();

                try {
                    // The top level must be an array. Every key is read with a throwing getter, so
                    // one entry missing a field fails the whole list, not just that entry.
                    JSONArray array = new JSONArray(jsonString);
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        ServiceItem serviceItem = new ServiceItem();
                        serviceItem.id = jsonObject.getInt("id");
                        serviceItem.name = jsonObject.getString("name");
                        serviceItem.online = jsonObject.getBoolean("online");
                        serviceItem.distance = jsonObject.getDouble("distance");
                        serviceItem.rating = jsonObject.getDouble("rating");
                        serviceItem.reviews = jsonObject.getInt("reviews");
                        serviceItem.icon = jsonObject.getString("owner_image");
                        // Each element of the nested "services" array becomes a ServiceType,
                        // appended to the list that ServiceItem creates empty.
                        JSONArray serviceArray = jsonObject.getJSONArray("services");
                        for (int j = 0; j < serviceArray.length(); j++) {
                            JSONObject sJsonObject = serviceArray.getJSONObject(j);
                            ServiceItem.ServiceType serviceType = new ServiceItem.ServiceType();
                            serviceType.id = sJsonObject.getInt("id");
                            serviceType.name = sJsonObject.getString("name");
                            serviceType.icon = sJsonObject.getString("icon");

                            serviceItem.serviceTypes.add(serviceType);
                        }

                        newList.add(serviceItem);

                    }
                    // Cache headers are parsed so Volley can cache the parsed list as the server's
                    // headers allow.
                    return Response.success(newList, HttpHeaderParser.parseCacheHeaders(response));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A JSON failure is returned as a success carrying null, not as an error. The
                // listener therefore sees the same null that the error listener sends.
                return Response.success(null,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return AuthManager.getAuthenticationHeader(null, context);
            }
        };

        RequestQueue requestQueue = Utils.getRequestQueue(context);
        requestQueue.add(jsonApiRequest);
    }

    /**
     * Holds the parameters of the last search. update overwrites only the arguments that are
     * non-null, so a partial update keeps the earlier values: update(null, t, null) changes only
     * type.
     */
    public static class LastServiceSearch {
        public LatLng latLng;
        public CachedServiceItem type;
        public String order;

        public void update(LatLng latLng, CachedServiceItem type, String order) {
            if (latLng != null) this.latLng = latLng;
            if (type != null) this.type = type;
            if (order != null) this.order = order;
        }
    }
}
