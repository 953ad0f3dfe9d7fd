/*
 * Keeps the signed-in user for the whole app in one lazily created instance. The user is stored as
 * Gson JSON under "user" in the default SharedPreferences and is rewritten on every change.
 * Sign-in code stores a user through saveUserToDisk, and other code reads getUser to get the
 * access token. refreshToken swaps the token once it is more than a day old, and updateUser
 * reloads the profile from the server while keeping the cached session fields. signOut stores
 * null, clears the task back to LoginActivity and logs out of AccountKit.
 */
package quadazo.live.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.accountkit.AccountKit;
import com.google.gson.Gson;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    /**
     * Null means nobody is signed in; isLoggedIn reports exactly this, and getUser can return
     * null.
     */
    private User user;
    private static AuthManager sInstance;

    private AuthManager(Context context) {
        loadUser(context);
    }

    public static AuthManager getInstance(Context context) {
        // The context matters only on the first call, when preferences are read. Later calls
        // return the existing instance and ignore their context.
        return sInstance == null ? sInstance = new AuthManager(context) : sInstance;
    }

    /**
     * The given user's token is used when a user is passed. Otherwise the singleton's user is
     * used, and that user must then be non-null. The result is a single header whose value is "JWT
     * " followed by the token.
     */
    public static Map<String, String> getAuthenticationHeader(User user, Context context) {
        String auth;
        if (user != null) auth = user.getAccessToken();
        else if (context != null) auth = getInstance(context).getUser().getAccessToken();
        else throw new RuntimeException("User and context cannot be both null");

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "JWT " + auth);
        return headers;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * apply writes the preferences asynchronously, but the field is set right away, so getUser
     * sees the new user immediately. Passing null stores the JSON for null and also clears the
     * in-memory user.
     */
    public void saveUserToDisk(User user, Context context) {
        // user null means logout
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user", new Gson().toJson(user));
        editor.apply();
        this.user = user;
    }

    private void loadUser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Overwrites the in-memory user with whatever was last saved.
        user = new Gson().fromJson(prefs.getString("user", ""), User.class);

        Log.e("LL", "USER" + user);

    }

    public User getUser() {
        return user;
    }

    public void signOut(Context context) {
        // The stored user is cleared before LoginActivity starts, so the new screen never sees the
        // old session. The flags make that screen the root of a fresh task.
        saveUserToDisk(null, context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        AccountKit.logOut();
    }

    /**
     * Reloads the user from disk when nothing is in memory. If the token is still fresh it
     * returns; otherwise it posts the current token and stores the returned token together with a
     * new timestamp.
     */
    public void refreshToken(Context context) {

        if (user == null) {
            loadUser(context);
        }

        // Token is not one day old
        if (user.getTokenTime() + 86400000L >= System.currentTimeMillis()) {
            return;
        }

        Log.e("LL", "Refreshing Token");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.mapservice.example/user/api/token/refresh/",
                response -> {
                    Log.e("LL", "Refreshed");
                    if (response != null) {
                        user.setAccessToken(response);
                        user.setTokenTime(System.currentTimeMillis());
                        saveUserToDisk(user, context);
                    }
                },
                error -> {
                    // A 400 answer signs the user out and finishes the calling screen, so in that
                    // case the context must be an AppCompatActivity. Any other failure is only
                    // logged, and the old token stays stored.
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        signOut(context);
                        Utils.showToast(context, R.string.please_login_again);
                        ((AppCompatActivity) context).finish();
                    }
                    Log.e("LL", "Failed at server");
                }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsonString = new String(response.data,
                        Charset.forName("UTF-8"));
                try {
                    // The new token is read from the "token" field. If the body is not JSON or
                    // lacks that field, success with null is returned, and the listener's null
                    // check leaves the stored user unchanged.
                    JSONObject result = new JSONObject(jsonString);
                    return Response.success(result.getString("token"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form parameter; the current token is read when Volley builds the
                // request body.
                params.put("token", user.getAccessToken());
                return params;
            }
        };
        // The arguments are an initial timeout of 0, at most one retry, and Volley's default
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Utils.getRequestQueue(context).add(stringRequest);
    }


    /**
     * Fetches the profile with the stored token and replaces the stored user. The access token,
     * token time, service id and online flag are copied from the cached user, because this code
     * does not read them from the answer.
     */
    public void updateUser(Context context) {


        Log.e("updateUser", "");

        String currentLocale = LocaleHelper.getLanguage(context);


        RequestQueue requestQueue = Utils.getRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://app.mapservice.example/user/api/user/", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("Response", "" + response.toString());

                try {
                    // The token argument is left empty here and filled from the cached user below.
                    // A missing field throws and is caught, so an incomplete answer never replaces
                    // the stored user.
                    User mUser = new User(response.getInt("id"), response.getString("first_name"),
                            response.getString("last_name"), response.getString("image"),
                            response.getString("email"), "",
                            response.getInt("contribution_level"), response.getInt("points"),
                            response.getString("badge"), response.getInt("get_next_level_point"));
                    mUser.setPhone(response.getString("phone"));


                    // Read when the answer arrives, so a token refreshed while the request was in
                    // flight is the one carried over.
                    User cachedUser = AuthManager.getInstance(context).getUser();

                    mUser.setAccessToken(cachedUser.getAccessToken());
                    Log.e("GetFrnaoldUser", cachedUser.getFirstName());
                    Log.e("GetFrnaoldNEW", mUser.getFirstName());


                    mUser.setTokenTime(cachedUser.getTokenTime());
                    mUser.setServiceId(cachedUser.getServiceId());
                    mUser.setOnline(cachedUser.isOnline());


                    AuthManager.getInstance(context).saveUserToDisk(mUser, context);


                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("OO9", "" + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Read at send time from the singleton; a missing stored user would fail here.
                String auth = AuthManager.getInstance(context).getUser().getAccessToken();

                headers.put("Authorization", "jwt " + auth);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Only logs the status code; parsing is the standard JSON-object parse.
                int mStatusCode = response.statusCode;

                Log.e("mStatusCode", "" + mStatusCode);

                return super.parseNetworkResponse(response);
            }
        };

        requestQueue.add(jsObjRequest);


    }
}
