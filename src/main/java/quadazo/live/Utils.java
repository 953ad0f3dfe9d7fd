/*
 * Static helpers for a map app, grouped by concern. getFeatureCollectionFromSearchResults and
 * getFeatureFromSearchResultItem turn search results into GeoJSON point features.
 * setLastMapPosition and getLastMapPosition save and restore the camera through the same default
 * SharedPreferences keys. engToBanglaNumbers converts digits for the "bn" language, and the
 * duration, distance and clock-time formatters use it. Other helpers query rendered map features,
 * show dialogs that set a custom font after show(), and launch editor activities with camera
 * extras. sendFirebaseTokenToServerIfNecessary posts a pending push token through the single
 * Volley queue from getRequestQueue.
 */
package quadazo.live;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import quadazo.live.auth.AuthManager;
import quadazo.live.auth.User;
import quadazo.live.search.SearchResultItem;
import quadazo.live.service.ServiceAddActivity;
import quadazo.maps.QuadazoMap;
import quadazo.maps.SearchAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Every member is static; the only mutable static state is the lazily created requestQueue.
 */
public class Utils {

    public static void hideKeyboardFrom(Activity activity) {
        // The root view of the content frame supplies a window token for this activity, so no
        // particular focused view has to be found.
        View view = activity.findViewById(android.R.id.content).getRootView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard regardless of how it was opened; if no keyboard is showing,
        // the call does nothing.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A null list gives an empty collection rather than null, so callers can always pass the
     * result to a map source.
     */
    public static FeatureCollection getFeatureCollectionFromSearchResults(List<SearchAPI.SearchResultItem> results){
        List<Feature> features = new ArrayList<>();

        if ( results == null) {
            return FeatureCollection.fromFeatures(features);
        }

        for (SearchAPI.SearchResultItem item: results) {
            // create a JsonObject
            JsonObject obj = new JsonObject();
            // Name goes under "u" and id under "_id"; map style expressions that read these
            // properties must use the same keys.
            obj.addProperty("u", item.name);
            obj.addProperty("_id", item.id);

            // GeoJSON positions are longitude first, so the arguments are swapped relative to
            // LatLng's latitude/longitude order.
            features.add(Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(item.position.getLongitude(), item.position.getLatitude())), obj));
        }

        return FeatureCollection.fromFeatures(features);
    }

    /**
     * Saves the camera so getLastMapPosition can restore it later; the three keys here must match
     * the keys read there.
     */
    public static void setLastMapPosition(Context context, LatLng center, float bearing, float zoom ) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor myEdit
                = sharedPreferences.edit();

        // The centre is stored as one string "lat#lng", for example "23.5#90.25", and
        // getLastMapPosition splits it on '#'.
        myEdit.putString(
                "lastCenter",
                "" + center.getLatitude() + "#"
                        + center.getLongitude());

        myEdit.putFloat(
                "lastBearing",
                bearing);

        myEdit.putFloat(
                "lastZoom",
                zoom);

        // apply() writes asynchronously, so the method returns before the values reach disk.
        myEdit.apply();
    }

    /**
     * Returns null when no centre has ever been saved, which tells the caller to use its own
     * default camera.
     */
    public static LastMapPosition getLastMapPosition(Context context) {
        LatLng lastCenterLatLng ;
        float lastBearing ;
        float lastZoom ;

        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        String lastLatLng = sharedPreferences.getString("lastCenter", null);

        if ( lastLatLng == null) {
            return null;
        }

        // Each half of the "lat#lng" string goes through Float.parseFloat before it is widened to
        // the double that LatLng takes.
        lastCenterLatLng = new LatLng((Float.parseFloat(lastLatLng.split("#")[0])),
                (Float.parseFloat(lastLatLng.split("#")[1])));
        // If the centre exists but bearing or zoom is missing, bearing falls back to 0 and zoom to
        // 15.
        lastBearing = sharedPreferences.getFloat("lastBearing", 0);
        lastZoom = sharedPreferences.getFloat("lastZoom", 15 );

        return new LastMapPosition(lastCenterLatLng, lastBearing, lastZoom);
    }

    /**
     * Plain holder for the values read back by getLastMapPosition; the fields are package-private
     * and are read directly.
     */
    public static class LastMapPosition {

        LatLng location;
        float bearing;
        float zoom;

        public LastMapPosition(LatLng location, float bearing, float zoom) {
            this.location = location;
            this.bearing = bearing;
            this.zoom = zoom;
        }
    }

    public static Feature getFeatureFromSearchResultItem(SearchResultItem searchResultItem) {
        JsonObject obj = new JsonObject();
        // Unlike getFeatureCollectionFromSearchResults, the title is stored under "b", so features
        // from the two sources carry their label under different property keys.
        obj.addProperty("b", searchResultItem.getTitle());
        obj.addProperty("_id", searchResultItem.id);

        return Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(searchResultItem.getLocation().getLongitude(), searchResultItem.getLocation().getLatitude())), obj);
    }

    /**
     * Swaps index 0 and index 1 in place, so the caller's array is changed and the array must have
     * at least two slots.
     */
    public static void navigationSourceDestSwap(LatLng[] sourceDestArray) {
        LatLng temp = sourceDestArray[0];
        sourceDestArray[0] = sourceDestArray[1];
        sourceDestArray[1] = temp;
    }


    // 123.456 => ১২৩.৪ (if digitsAfterDigit = 1)

    public static String engToBanglaNumbers(double num, int digitsAfterDigit) {
        // Converts the plain decimal text of num character by character, mapping each ASCII digit
        // to its Bengali digit. The result is cut off after digitsAfterDigit fraction digits, not
        // rounded. For example, 123.456 with 1 gives the three integer digits, '.', and one
        // fraction digit.
        StringBuilder out = new StringBuilder();

        // toPlainString avoids exponent notation, so only digits and a '.' reach the loop for
        // non-negative input.
        String numStr = BigDecimal.valueOf(num).toPlainString();
        boolean after = false;
        int fractionDigits = 0;
        for (char c : numStr.toCharArray()) {

            int iChar = c;

            // Code 46 is '.'; when no fraction digits are wanted, the loop stops here and only the
            // integer part is kept. For example, 5.0 with 0 gives a single Bengali five.
            if (iChar == 46) {
                if (digitsAfterDigit < 1) {
                    break;
                }
                after = true;
                out.append('.');
                continue;
            }

            //0 1 2 3 4 5 6 7 8 9 -> ০১২৩৪৫৬৭৮৯
            iChar += 2486;
            c = (char)iChar;

            out.append(c);

            // Counting starts only after the '.', and the loop breaks once the requested number of
            // fraction digits has been written.
            if(after) {
                fractionDigits++;
                if (fractionDigits==digitsAfterDigit)
                    break;
            }


        }

        return out.toString();
    }

    public static boolean hasLocationPermission(Context context) {
        // Either precision is enough, so a user who granted only coarse location still counts as
        // permitted.
        return  ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askLocationPermission(Activity activity) {
        // Only fine location is requested; the answer arrives in the activity's permission
        // callback under MapActivity.CURRENT_LOCATION_PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MapActivity.CURRENT_LOCATION_PERMISSION_REQUEST);
    }

    public static void callNumber(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+number));
        context.startActivity(callIntent);
    }

    /**
     * With a null location, a fixed fallback coordinate is returned instead of null, so callers
     * always get a usable LatLng.
     */
    public static LatLng getLatLng(Location location) {
        LatLng latLng = new LatLng();

        latLng.setLatitude(23.7805461);
        latLng.setLongitude(90.4179039);

        if(location == null) {
            return latLng;
        }

        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns null for an empty list or a single result; bounds are built only when there are at
     * least two points.
     */
    public static LatLngBounds getBoundingBoxOfSearchResults(List<SearchResultItem> searchResultItems) {
        List<LatLng> latLngs = new ArrayList<>();
        for (SearchResultItem searchResultItem : searchResultItems) {
            latLngs.add(searchResultItem.getLocation());
        }

        LatLngBounds bounds = null;
        if(latLngs.size() > 1) {
            bounds = new LatLngBounds.Builder()
                    .includes(latLngs)
                    .build();
        }

        return bounds;
    }

    public static float getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name; if the identifier is not
        // found (0), the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resources.getSystem() needs no Context and reports the display metrics in pixels.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds the full string first, then shortens the Bengali hour and minute words; English
     * output such as "1hr 5min" passes through unchanged.
     */
    public static String getSecondsToStringShort(long secs, String lang) {
        String x = getSecondsToString(secs, lang);
        // abbreviate ঘন্টা and মিনিট
        x = x.replace("ঘন্টা", "ঘ");
        x = x.replace("মিনিট", "মি");

        return x;
    }

    public static String getSecondsToString(long secs, String lang){
        // Seconds past whole minutes are dropped, not rounded. For example, 3725 s gives h = 1 and
        // m = (125) / 60 = 2, so "1hr 2min".
        long h = secs / 3600;
        long m = (secs % 3600) / 60;

        // Minutes never show as zero: 30 s becomes "1min", and 7200 s becomes "2hr 1min".
        if ( m < 1) m = 1;

        // Under an hour, only minutes are shown; for "bn" the long is widened to a double, and
        // digitsAfterDigit 0 drops the ".0".
        if(h < 1) return lang.equals("bn") ? engToBanglaNumbers(m, 0) + " মিনিট" :  m + "min";

        // else, has hours
        String y;

        if(lang.equals("bn")) {
            y =  engToBanglaNumbers(h, 0) + " ঘন্টা " + engToBanglaNumbers(m, 0) + " মিনিট" ;
        }
        else {
            y =  h + "hr " + m + "min";
        }

        return y;
    }

    public static String getDistanceToString(double meters, String lang){
        // Meters become kilometres. For example, 1234.5 m is 1.2345 km, which shows as "1.23km" in
        // English and is cut to one fraction digit for "bn".
        double x = meters / 1000.0;
        String y;

        if(lang.equals("bn")) {
            y =  engToBanglaNumbers(x,1 ) + " কি. মি.";
        } else {
            // String.format uses the device's default locale, so the decimal separator follows
            // that locale.
            y =  String.format("%.2fkm", x);
        }

        return y;
    }

    public static String getDistanceToStringShort(double meters, String lang){
        double x = meters / 1000.0;
        String y;

        if(lang.equals("bn")) {
            y =  engToBanglaNumbers(x,1 ) + " কি.";
        } else {
            y =  String.format("%.2fkm", x);
        }

        return y;
    }

    @SuppressWarnings("deprecation")
    public static String getNavigationSummaryText(DirectionsRoute route, String lang) {
        // An empty string means no summary; callers can show it directly.
        if(route == null) return "";

        // look for a named step starting from the middle of the route
        List<LegStep> steps = route.legs().get(0).steps();
        int idx = steps.size() / 2;

        LegStep midStep = steps.get(idx);
        while (midStep.name() == null && idx < steps.size() - 1) {
            idx++;
            midStep = steps.get(idx);
        }

        if (midStep.name() == null) return "";

        String roadName = midStep.name().trim();


        // Trimmed names shorter than three characters are treated as not useful and give no
        // summary.
        if (roadName.length() < 3) return "";

        if(lang.equals("bn")) {
            // For "bn", a fixed suffix is appended after the road name; every other language gets
            // the "via" prefix.
            return roadName + " \u09b9\u09df\u09c7 \u0997\u09a8\u09cd\u09a4\u09ac\u09cd\u09af\u09c7";
        }

        return "via " + roadName;
    }

    public static Feature getRoadFeatureIfClicked(QuadazoMap mapboxMap, LatLng latLng) {
        // The LatLng is projected to screen pixels because queryRenderedFeatures works in screen
        // space; only features drawn at that point can match.
        PointF touchPoint = mapboxMap.getProjection().toScreenLocation(latLng);
        // Only the "transport-layer" layer is queried, and the first hit is returned.
        List<Feature> features = mapboxMap.queryRenderedFeatures(touchPoint, "transport-layer");

        if (features.size() > 0) {
            return features.get(0);
        }
        return null;
    }

    /**
     * Returns the first rendered feature at the point whose geometry is a Point. Non-point
     * features are only logged, and null means no point was found.
     */
    public static Feature searchPointFeatureByLatLng(QuadazoMap mapboxMap, LatLng latLng) {
        PointF touchPoint = mapboxMap.getProjection().toScreenLocation(latLng);
        List<Feature> features = mapboxMap.queryRenderedFeatures(touchPoint);

        if (features.size() > 0) {
            for(Feature feature : features) {
                if (feature.getGeometry().getType().equals("Point")) {
                    return feature;
                }

                if (feature.getGeometry().getType().equals("LineString")) {
                    Log.e("roadClick", "searchPointFeatureByLatLng:  a road is clicked !!!!!!" + feature.getGeometry().getCoordinates());
                }

                Log.e("LLt", feature.toJson());
            }
            Log.e("LL", "Not found");
        }
        return null;
    }

    /**
     * Returns the first rendered feature at the point whatever its geometry type, because the loop
     * returns on its first pass; the type checks only affect logging.
     */
    public static Feature getSelectedRoad(QuadazoMap mapboxMap, LatLng latLng) {
        PointF touchPoint = mapboxMap.getProjection().toScreenLocation(latLng);
        List<Feature> features = mapboxMap.queryRenderedFeatures(touchPoint);

        if (features.size() > 0) {
            for(Feature feature : features) {
                if (feature.getGeometry().getType().equals("Point")) {
                }

                if (feature.getGeometry().getType().equals("LineString")) {
                    Log.e("roadClick", "searchPointFeatureByLatLng:  a road is clicked !!!!!!" + feature.getGeometry().getCoordinates());
                }

                Log.e("LLt", feature.toJson());
                return feature;
            }
            Log.e("LL", "Not found");
        }
        return null;
    }

    /**
     * Shows a short toast and, where a default toast view exists, applies the app font to its
     * message text.
     */
    public static void showToast(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        // The default toast view is a ViewGroup whose first child is the message TextView; text
        // toasts have no view from Android 11 (target 30) on.
        ViewGroup group = (ViewGroup) toast.getView();
        if (group != null) {
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setTypeface(ResourcesCompat.getFont(context, R.font.siyam_rupali));
        }
        toast.show();
    }


    public static boolean isRouteValid(DirectionsRoute route) {
        // Rejects a null route, one of 25 m or less, or one whose first leg has no steps. Because
        // the checks short-circuit, the legs are read only after the null and distance checks
        // pass.
        if( route==null || route.distance() <= 25 || route.legs().size() <=0 || route.legs().get(0).steps().size() <= 0 ) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean isValidRouteResponse(Response<DirectionsResponse> response) {
        // True only when the HTTP response has a parsed body with at least one route; an error
        // response has a null body.
        return response.body() != null &&
                !response.body().routes().isEmpty();
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * readLine strips line terminators, so the lines are joined with no separator between them;
     * callers get the file on one line.
     */
    static public String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

        // do reading, usually loop until end of file reading
        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        while (mLine != null) {
            sb.append(mLine); // process line
            mLine = reader.readLine();
        }
        reader.close();

        return sb.toString();
    }

    public static void deleteAmbientDatabase(Context context) {
        try {
            // The map engine's cache file "mbgl-cache.db" is deleted from the app cache directory.
            // Any exception is caught and only logged, so callers never see a failure.
            String path = context.getCacheDir().getAbsolutePath() + File.separator + "mbgl-cache.db";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                Log.e("LL", "Old ambient cache database deleted to save space: " + path);
            } else {
                Log.e("LL", "Cdoes not exist");
            }
        } catch (Exception exception) {
            Log.e("LL", exception + "Failed to delete old ambient cache database: ");
        }
    }

    /**
     * Returns false without showing anything when the GPS provider is on. Otherwise it shows a
     * dialog whose OK button opens the system location settings, and returns true.
     */
    public static boolean showLocationDisabledAlert(final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.gps_not_available);
        builder.setMessage(R.string.turn_on_gps_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });


        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog ald = builder.create();
        ald.show();

        // The message, title and button views exist only after show(), so the font is applied
        // after the dialog is displayed; any view not found is skipped.
        TextView messageText = (TextView) ald.getWindow().findViewById(android.R.id.message);
        TextView titleText = (TextView) ald.getWindow().findViewById(R.id.alertTitle);
        Button btn1 = (Button) ald.getWindow().findViewById(android.R.id.button1);
        Button btn2 = (Button) ald.getWindow().findViewById(android.R.id.button2);

        Typeface font = ResourcesCompat.getFont(context, R.font.siyam_rupali);

        if(messageText!=null)   {messageText.setTypeface(font);} ;
        if(titleText!=null)   {titleText.setTypeface(font);} ;
        if(btn1!=null)        {btn1.setTypeface(font);} ;
        if(btn2!=null)        {btn2.setTypeface(font);};

        return true;
    }

    public static void showVoiceInstallAlert(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.voice_app_not_available);
        builder.setMessage(R.string.voice_app_install_message);
        // OK opens the app's store page through the market: scheme. If no app handles that scheme,
        // ActivityNotFoundException is caught and the web store page opens instead.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            dialog.dismiss();

            final String appPackageName = "com.google.android.googlequicksearchbox";
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * onConfirm must be implemented; onCancel is optional and does nothing unless overridden.
     */
    public static abstract class ConfirmDialogListener {
        abstract void onConfirm();
        void onCancel() {}
    }

    /**
     * A message of 0 means no message resource was given, so the default confirmation text is
     * used. OK calls listener.onConfirm and Cancel calls listener.onCancel; the font is applied to
     * the dialog's views after show().
     */
    public static void showConfirmDialog(final Context context, int title, int message, ConfirmDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message == 0 ? R.string.confirm_dialog_message : message);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            listener.onConfirm();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            listener.onCancel();
        });

        AlertDialog ald = builder.create();
        ald.show();

        TextView messageText = (TextView) ald.getWindow().findViewById(android.R.id.message);
        TextView titleText = (TextView) ald.getWindow().findViewById(R.id.alertTitle);
        Button btn1 = (Button) ald.getWindow().findViewById(android.R.id.button1);
        Button btn2 = (Button) ald.getWindow().findViewById(android.R.id.button2);

        Typeface font = ResourcesCompat.getFont(context, R.font.siyam_rupali);

        if(messageText!=null)   {messageText.setTypeface(font);} ;
        if(titleText!=null)   {titleText.setTypeface(font);} ;
        if(btn1!=null)        {btn1.setTypeface(font);} ;
        if(btn2!=null)        {btn2.setTypeface(font);};
    }


    /**
     * Parses "hh:mm" into milliseconds since midnight. For example, "08:30" gives (8*60 + 30) * 60
     * * 1000 = 30,600,000. A missing ':' or a non-number throws.
     */
    public static int getMillisFrom24h(String s) {
        // "hh:mm"
        String[] hmDataStr = s.split(":");
        int[] hmData = {Integer.parseInt(hmDataStr[0]), Integer.parseInt(hmDataStr[1])};
        return (hmData[0]*60 + hmData[1]) * 60 * 1000;
    }

    /**
     * Formats a "hh:mm" clock string as 12-hour text by going through milliseconds and
     * getFormattedTime.
     */
    public static String getFormattedTime24h(String s, String lang) {
        int millis = getMillisFrom24h(s);

        return getFormattedTime( millis, lang);
    }

    public static String getFormattedTime( long diffMillis, String lang) {
        // Both fields are taken modulo one day, so whole days are ignored. 30,600,000 ms gives
        // hour 8 and minute 30.
        long minute = (diffMillis / (1000 * 60)) % 60;
        long hour = (diffMillis / (1000 * 60 * 60)) % 24;

        if(lang.equals("en")) {
            // Hour 0 and hour 12 both display as 12. "%2d" pads with spaces, not zeros, so 08:05
            // becomes " 8: 5 AM".
            return String.format("%2d:%2d %s", hour % 12 == 0 ? 12 : hour % 12, minute,(hour>=0) && (hour<12) ? "AM" : "PM");
        }
        else {
            String period ="";

            // Any language other than "en" uses this branch. The 24-hour value is put into one of
            // six day periods: 20–3, 4–5, 6–11, 12–14, 15–17 and 18–19.
            if (hour > 19 || hour < 4) {
                period = "রাত";
            } else if (hour >= 4 && hour < 6) {
                period = "ভোর";
            } else if (hour >= 6 && hour < 12) {
                period = "সকাল";
            } else if (hour >= 12 && hour < 15) {
                period = "দুপুর";
            } else if (hour >= 15 && hour <= 17) {
                period = "বিকাল";
            } else if (hour >17 && hour<=19) {
                period = "সন্ধা";
            }

            long hourDisplay = (hour % 12);
            if (hourDisplay == 0) {
                hourDisplay = 12;
            }


            // Values below 10 get a leading Bengali zero, so 8:05 shows two digits for both hour
            // and minute.
            String minPrefix = (minute < 10) ? "০" : "";
            String hourPrefix = (hourDisplay < 10) ? "০" : "";

            return period  + " " +  hourPrefix + engToBanglaNumbers(hourDisplay, 0) + "ঃ" + minPrefix + engToBanglaNumbers(minute, 0);
        }

    }

    public static Feature createFeatureWithLatLng(LatLng latLng) {
        // Coordinates are longitude, latitude, altitude, matching GeoJSON order; no properties are
        // attached.
        return Feature.fromGeometry(Point.fromCoordinates(new double[]{latLng.getLongitude(), latLng.getLatitude(), latLng.getAltitude()}));
    }

    public static void startFeedbackActivity(Context context, String mode, LatLng latLng, String id, QuadazoMap mapboxMap, JSONObject details){
        Intent intent = new Intent(context, FeedbackActivity.class);


        if(latLng != null) {
            // Here lat and lng are sent as strings, while the road and service launchers send
            // doubles, so each receiving activity must read the matching type.
            intent.putExtra("lat", "" + latLng.getLatitude());
            intent.putExtra("lng", "" + latLng.getLongitude());
        }

        if (id != null) {
            intent.putExtra("poi_id", id);
        }
        else {
            // Without an id, poi_id is the int 1 instead of a String, so the receiver reads a
            // different extra type in that case.
            intent.putExtra("poi_id", 1);
        }

        if ( mapboxMap != null) {
            // Camera bearing and zoom are passed only when a map is given, so the receiver must
            // handle these extras being absent.
            intent.putExtra("bearing", mapboxMap.getCameraPosition().bearing);
            intent.putExtra("zoom", mapboxMap.getCameraPosition().zoom);
        }

        intent.putExtra("mode", mode);

        try {
            // details is sent as JSON text, or an empty string when null, so the extra is always
            // present.
            intent.putExtra("details", details != null ? details.toString() : "");
        }
        catch (Exception e) {
        }

        context.startActivity(intent);
    }

    public static void startRoadActivity(Context context, LatLng latLng, QuadazoMap mapboxMap, int type) {
        Intent intent = new Intent(context, RoadAddOrEditActivity.class);

        if(latLng != null) {
            intent.putExtra("lat", latLng.getLatitude());
            intent.putExtra("lng", latLng.getLongitude());
        }

        if ( mapboxMap != null) {
            intent.putExtra("bearing", mapboxMap.getCameraPosition().bearing);
            intent.putExtra("zoom", mapboxMap.getCameraPosition().zoom);
        }

        // type is passed unchanged for RoadAddOrEditActivity to interpret.
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

    public static void startAddServiceActivity(Context context, LatLng latLng, QuadazoMap mapboxMap, JSONObject details){
        Intent intent = new Intent(context, ServiceAddActivity.class);

        if(latLng != null) {
            intent.putExtra("lat", latLng.getLatitude());
            intent.putExtra("lng", latLng.getLongitude());
        }

        if ( mapboxMap != null) {
            intent.putExtra("bearing", mapboxMap.getCameraPosition().bearing);
            intent.putExtra("zoom", mapboxMap.getCameraPosition().zoom);
        }

        // As in startFeedbackActivity, a null details object is sent as an empty string.
        intent.putExtra("details", details != null ? details.toString() : "");

        context.startActivity(intent);
    }

    /**
     * True only for a SymbolLayer whose text-field value exists and is not empty; every other
     * layer type is false.
     */
    public static boolean layerHasAdjustableTextField(Layer layer) {
        if (layer instanceof  SymbolLayer) {
            SymbolLayer symbolLayer = (SymbolLayer) layer;
            if (symbolLayer.getTextField() != null && symbolLayer.getTextField().getValue() != null) {
                if (!symbolLayer.getTextField().getValue().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the label fields of symbol layers by their current text-field value. "{b}" layers
     * get txtField, "{housenumber_bn}" layers get "{housenumber}", and "{ref}" layers keep their
     * field; all three get fontName. Matching uses the value at call time, so after "{b}" is
     * replaced, a later call matches those layers only if txtField was "{b}".
     */
    public static void setMapTextLabelField(QuadazoMap mapboxMap, String txtField, String fontName){
        for (Layer layer : mapboxMap.getLayers()) {
            if (layerHasAdjustableTextField(layer)) {
                SymbolLayer symbolLayer = (SymbolLayer) layer;
                String text_field_property = symbolLayer.getTextField().getValue();

                if (text_field_property != null && text_field_property.equals("{b}")) {
                    layer.setProperties(
                            PropertyFactory.textField(txtField),
                            PropertyFactory.textFont(new String[]{fontName})
                    );
                }
                if (text_field_property != null && text_field_property.equals("{housenumber_bn}")) {
                    layer.setProperties(
                            PropertyFactory.textField("{housenumber}"),
                            PropertyFactory.textFont(new String[]{fontName})
                    );
                }
                if (text_field_property != null && text_field_property.equals("{ref}")) {
                    layer.setProperties(
                            PropertyFactory.textField("{ref}"),
                            PropertyFactory.textFont(new String[]{fontName})
                    );
                }
            }
        }
    }

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            // OR sets every bit in the mask, and AND with its complement clears only those bits,
            // leaving the other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the params are written back to the window.
        win.setAttributes(winParams);
    }

    public static void setToolbarMargin( Toolbar toolbar,  AppCompatActivity appCompatActivity) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // The top margin equals the status bar height, so the toolbar sits below a status bar
        // drawn over the content; it is 0 if that height is not found.
        layoutParams.setMargins(0, (int) Utils.getStatusBarHeight(appCompatActivity), 0, 0);
        toolbar.setLayoutParams(layoutParams);
    }

    public static void setText(View tv, int resId) {
        ((TextView)tv).setText(resId);
    }

    public static void setTabLayoutTitles(TabLayout tabLayout, Context context) {
        // The layout must already have at least three tabs, or getTabAt returns null for a missing
        // index.
        tabLayout.getTabAt(0).setText(R.string.nearby_tab);
        tabLayout.getTabAt(1).setText(R.string.nearby_services);
        tabLayout.getTabAt(2).setText(R.string.nearby_shopping);
    }

    public static void logVolleyError(VolleyError error) {
        // Logs the HTTP status code when a response arrived; otherwise it logs the error's own
        // text.
        Log.e("LL","Error: " +
                (error.networkResponse != null ?
                         error.networkResponse.statusCode:
                        error.toString()));
    }

    /**
     * Shared by every caller through getRequestQueue; it is created on first use and kept for the
     * life of the process.
     */
    private static RequestQueue requestQueue;

    // One request queue for the whole app: each queue starts its own dispatcher threads.
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used so the queue does not hold on to the activity that
            // first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static Spanned fromHtml(String html){
        // API 24 added the flags overload; older versions fall back to the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static void createNotificationChannel(Context context) {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.notification_channel_name);
            String description = context.getResources().getString(R.string.notification_channel_desc);
            // The channel id comes from resources, so notifications built with the same resource
            // id land in this channel.
            String channelId = context.getResources().getString(R.string.notification_channel_id);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager == null) return;

            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void sendFirebaseTokenToServerIfNecessary(Context context, User owner) {
        Log.e("Firebase", "Refresh");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The string "NULL" marks that no token is waiting; any other value is a token still to be
        // delivered.
        String savedToken = sp.getString("firebase_notification_token", "NULL");

        if(savedToken.equals("NULL")) {
            // no token waiting to be sent
            return;
        }

        // The token is captured now. On success the preference is reset to "NULL" unless a newer
        // token was saved in the meantime.
        final String token = savedToken;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/user/api/firebase/token/", response -> {
            // token delivered, clear the pending one
            if (token.equals(sp.getString("firebase_notification_token", "NULL"))) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("firebase_notification_token", "NULL");
                editor.apply();
            }

        }, error -> {
            // On failure the token stays stored, so the next call to this method sends it again.
            Log.e("LL","Error: " +
                    (error.networkResponse != null ?
                            error.networkResponse.statusCode:
                            error.toString()));
        }) {
            // adding parameters to the request
            @Override
            protected Map<String, String> getParams() {
                // The body is form-encoded with the platform and the captured token.
                Map<String, String> params = new HashMap<>();
                params.put("platform", "android");
                params.put("token", token);
                return params;
            }

            @Override
            public Map<String, String> getHeaders()  {
                // Authentication headers come from AuthManager for the given owner and are rebuilt
                // each time Volley asks for them.
                return AuthManager.getAuthenticationHeader(owner, context);
            }
        };
        // The request runs on the shared queue, and its callbacks are delivered later on the main
        // thread.
        getRequestQueue(context).add(stringRequest);
    }
}
