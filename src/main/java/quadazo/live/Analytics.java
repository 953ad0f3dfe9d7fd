package quadazo.live;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's usage events. No analytics service is served to this app, so each event goes
 * to the Android log with its value and source.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics sInstance;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) sInstance = new Analytics();
        return sInstance;
    }

    public void log(String event, String value, String source) {
        Log.i(TAG, "event=" + event + " value=" + value + " source=" + source);
    }
}
