/*
 * Static helpers that save and read on/off map layer flags in the app's default shared
 * preferences, plus the action name for a search-selected broadcast. Each call fetches the
 * preferences again from the context it is given, so the class holds no state of its own.
 */
package quadazo.live;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppConstants {
    public static final String BROADCAST_ACTION_SEARCH_SELECTED = "quadazo.live.SEARCH_SELECTED";

    private static final String KEY_TRAFFIC_LAYER_VISIBLE = "traffic_layer_visible";
    private static final String KEY_TRANSPORT_LAYER_VISIBLE = "transport_layer_visible";

    /**
     * Returns false until a value has been saved. Saves use apply(), which updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static boolean isTrafficLayerVisible(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_TRAFFIC_LAYER_VISIBLE, false);
    }

    public static void saveTrafficLayerVisibility(Context context, boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_TRAFFIC_LAYER_VISIBLE, visible).apply();
    }

    public static void saveTransportLayerVisibility(Context context, boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_TRANSPORT_LAYER_VISIBLE, visible).apply();
    }
}
