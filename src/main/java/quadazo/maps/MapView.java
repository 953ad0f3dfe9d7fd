package quadazo.maps;

import android.content.Context;
import android.util.AttributeSet;

import quadazo.maps.api.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's map view. initializeMap gets the map, loads the app's style and hands out one
 * QuadazoMap once the style is loaded; later calls get the same QuadazoMap without a reload.
 */
public class MapView extends com.mapbox.mapboxsdk.maps.MapView {

    private QuadazoMap mQuadazoMap;
    private final List<QuadazoMap.OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializeMap(QuadazoMap.OnMapReadyCallback callback) {
        if (mQuadazoMap != null) {
            callback.onMapReady(mQuadazoMap);
            return;
        }
        mPendingCallbacks.add(callback);
        if (mPendingCallbacks.size() > 1) {
            return;
        }
        getMapAsync(mapboxMap -> mapboxMap.setStyleUrl(Constants.STYLE_URL, style -> {
            mQuadazoMap = new QuadazoMap(mapboxMap);
            List<QuadazoMap.OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            for (QuadazoMap.OnMapReadyCallback pending : callbacks) {
                pending.onMapReady(mQuadazoMap);
            }
        }));
    }
}
