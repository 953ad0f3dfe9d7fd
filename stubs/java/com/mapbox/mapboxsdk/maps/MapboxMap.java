// Stand-in for the Mapbox Maps SDK 5.x: its map draws through native code that can't load here;
// plain Java state, no drawing. The map keeps the camera, style layers and sources in order,
// images, annotations and listeners; the style JSON is fetched from its URL, with its layers and
// its GeoJSON sources (inline data).
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.BaseMarkerOptions;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewManager;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.widgets.MyLocationViewSettings;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.light.Light;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.models.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    private static final String TAG = "Mbgl-MapboxMap";
    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final float QUERY_TOLERANCE_DP = 8;

    private final MapView mMapView;
    private final UiSettings mUiSettings;
    private final Projection mProjection = new Projection(this);
    private final TrackingSettings mTrackingSettings = new TrackingSettings();
    private final MyLocationViewSettings mMyLocationViewSettings = new MyLocationViewSettings();
    private final MarkerViewManager mMarkerViewManager = new MarkerViewManager();
    private final Light mLight = new Light();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Runnable mPendingTransition;
    private CancelableCallback mPendingCallback;
    private double mMinZoom = 0;
    private double mMaxZoom = 25.5;
    private LatLngBounds mTargetBounds;
    private int[] mPadding = new int[4];
    private long mTransitionDuration = DEFAULT_ANIMATION_MS;
    private long mTransitionDelay = 0;
    private boolean mPrefetchesTiles = true;
    private boolean mDebugActive;
    private boolean mMyLocationEnabled;
    private boolean mAllowConcurrentInfoWindows;

    private String mStyleUrl;
    private String mStyleJson;
    private final List<Layer> mLayers = new ArrayList<>();
    private final Map<String, Source> mSources = new LinkedHashMap<>();
    private final HashMap<String, Bitmap> mImages = new HashMap<>();

    private final List<Annotation> mAnnotations = new ArrayList<>();
    private final List<Marker> mSelectedMarkers = new ArrayList<>();
    private long mNextAnnotationId = 0;

    private final Listeners<OnCameraIdleListener> mCameraIdleListeners = new Listeners<>();
    private final Listeners<OnCameraMoveCanceledListener> mCameraMoveCanceledListeners = new Listeners<>();
    private final Listeners<OnCameraMoveStartedListener> mCameraMoveStartedListeners = new Listeners<>();
    private final Listeners<OnCameraMoveListener> mCameraMoveListeners = new Listeners<>();
    private final Listeners<OnScrollListener> mScrollListeners = new Listeners<>();
    private final Listeners<OnFlingListener> mFlingListeners = new Listeners<>();
    private final Listeners<OnMapClickListener> mMapClickListeners = new Listeners<>();
    private final Listeners<OnMapLongClickListener> mMapLongClickListeners = new Listeners<>();
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnFpsChangedListener mOnFpsChangedListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnPolygonClickListener mOnPolygonClickListener;
    private OnPolylineClickListener mOnPolylineClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnInfoWindowLongClickListener mOnInfoWindowLongClickListener;
    private OnInfoWindowCloseListener mOnInfoWindowCloseListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMyLocationTrackingModeChangeListener mOnMyLocationTrackingModeChangeListener;
    private OnMyBearingTrackingModeChangeListener mOnMyBearingTrackingModeChangeListener;
    private LocationEngine mLocationSource;

    MapboxMap(MapView mapView, UiSettings uiSettings) {
        mMapView = mapView;
        mUiSettings = uiSettings;
    }

    // Transitions

    public long getTransitionDuration() {
        return mTransitionDuration;
    }

    public void setTransitionDuration(long durationMs) {
        mTransitionDuration = durationMs;
    }

    public long getTransitionDelay() {
        return mTransitionDelay;
    }

    public void setTransitionDelay(long delayMs) {
        mTransitionDelay = delayMs;
    }

    public void setPrefetchesTiles(boolean enable) {
        mPrefetchesTiles = enable;
    }

    public boolean getPrefetchesTiles() {
        return mPrefetchesTiles;
    }

    // Layers, in drawing order (the last is on top)

    public List<Layer> getLayers() {
        return new ArrayList<>(mLayers);
    }

    public Layer getLayer(String layerId) {
        int index = indexOfLayer(layerId);
        return index >= 0 ? mLayers.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) getLayer(layerId);
    }

    public void addLayer(Layer layer) {
        mLayers.add(layer);
    }

    public void addLayerBelow(Layer layer, String below) {
        int index = indexOfLayer(below);
        if (index < 0) {
            Log.w(TAG, "No layer " + below + " to add " + layer.getId() + " below; added on top");
        }
        mLayers.add(index >= 0 ? index : mLayers.size(), layer);
    }

    public void addLayerAbove(Layer layer, String above) {
        int index = indexOfLayer(above);
        if (index < 0) {
            Log.w(TAG, "No layer " + above + " to add " + layer.getId() + " above; added on top");
        }
        mLayers.add(index >= 0 ? index + 1 : mLayers.size(), layer);
    }

    public void addLayerAt(Layer layer, int index) {
        mLayers.add(index, layer);
    }

    public Layer removeLayer(String layerId) {
        int index = indexOfLayer(layerId);
        return index >= 0 ? mLayers.remove(index) : null;
    }

    public Layer removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    public Layer removeLayerAt(int index) {
        return index >= 0 && index < mLayers.size() ? mLayers.remove(index) : null;
    }

    private int indexOfLayer(String layerId) {
        for (int i = 0; i < mLayers.size(); i++) {
            if (mLayers.get(i).getId().equals(layerId)) {
                return i;
            }
        }
        return -1;
    }

    // Sources

    public List<Source> getSources() {
        return new ArrayList<>(mSources.values());
    }

    public Source getSource(String sourceId) {
        return mSources.get(sourceId);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) mSources.get(sourceId);
    }

    /**
     * A second source with the same id quietly replaces the first in this stub, whereas the SDK
     * throws CannotAddSourceException for an id that already exists.
     */
    public void addSource(Source source) {
        mSources.put(source.getId(), source);
    }

    /** Like the native map, a source that a layer still uses stays (null is returned). */
    public Source removeSource(String sourceId) {
        for (Layer layer : mLayers) {
            if (sourceId.equals(layer.getSourceId())) {
                return null;
            }
        }
        return mSources.remove(sourceId);
    }

    public Source removeSource(Source source) {
        return removeSource(source.getId());
    }

    // Images

    public void addImage(String name, Bitmap image) {
        mImages.put(name, image);
    }

    public void addImages(HashMap<String, Bitmap> images) {
        mImages.putAll(images);
    }

    public void removeImage(String name) {
        mImages.remove(name);
    }

    public Bitmap getImage(String name) {
        return mImages.get(name);
    }

    // Zoom limits

    public void setMinZoomPreference(double minZoom) {
        mMinZoom = minZoom;
    }

    public double getMinZoomLevel() {
        return mMinZoom;
    }

    public void setMaxZoomPreference(double maxZoom) {
        mMaxZoom = maxZoom;
    }

    public double getMaxZoomLevel() {
        return mMaxZoom;
    }

    // Settings

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public TrackingSettings getTrackingSettings() {
        return mTrackingSettings;
    }

    public MyLocationViewSettings getMyLocationViewSettings() {
        return mMyLocationViewSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public Light getLight() {
        return mLight;
    }

    // Camera

    public void setLatLng(LatLng latLng) {
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).build()));
    }

    public void setZoom(double zoom) {
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(zoom).build()));
    }

    public void setTilt(double tilt) {
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().tilt(tilt).build()));
    }

    public void setBearing(double bearing) {
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(bearing).build()));
    }

    public void cancelTransitions() {
        if (mPendingTransition == null) {
            return;
        }
        mMainHandler.removeCallbacks(mPendingTransition);
        CancelableCallback callback = mPendingCallback;
        mPendingTransition = null;
        mPendingCallback = null;
        for (OnCameraMoveCanceledListener listener : mCameraMoveCanceledListeners.all()) {
            listener.onCameraMoveCanceled();
        }
        if (callback != null) {
            callback.onCancel();
        }
    }

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public final void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public final void moveCamera(CameraUpdate update, CancelableCallback callback) {
        transition(update, -1, callback);
    }

    public final void easeCamera(CameraUpdate update) {
        easeCamera(update, DEFAULT_ANIMATION_MS);
    }

    public final void easeCamera(CameraUpdate update, int durationMs) {
        easeCamera(update, durationMs, null);
    }

    public final void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        transition(update, durationMs, callback);
    }

    /**
     * The easing flag is ignored in this stub, so every ease moves the camera the same way. The
     * SDK hands the flag to the native ease to pick its timing curve.
     */
    public final void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator) {
        easeCamera(update, durationMs, null);
    }

    public final void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator,
                                 CancelableCallback callback) {
        easeCamera(update, durationMs, callback);
    }

    /**
     * The isDismissable argument is ignored here as well. In the SDK it decides whether a user
     * gesture may cancel the ease.
     */
    public final void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator,
                                 CancelableCallback callback, boolean isDismissable) {
        easeCamera(update, durationMs, callback);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public final void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        transition(update, durationMs, callback);
    }

    /**
     * Applies the update at once and tells the move listeners; a move (durationMs < 0) then
     * finishes at once, an animation on the main looper after its duration.
     */
    private void transition(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // In this stub the camera jumps to its end position at once and each move listener hears a
        // single onCameraMove. The SDK instead animates over the duration and reports moves frame
        // by frame. Here only the finish callback and the idle listeners wait out the duration.
        cancelTransitions();
        CameraPosition position = update.getCameraPosition(this);
        for (OnCameraMoveStartedListener listener : mCameraMoveStartedListeners.all()) {
            listener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        }
        applyCamera(position);
        for (OnCameraMoveListener listener : mCameraMoveListeners.all()) {
            listener.onCameraMove();
        }
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
        if (durationMs < 0) {
            finishTransition(callback);
            return;
        }
        mPendingCallback = callback;
        mPendingTransition = () -> {
            mPendingTransition = null;
            mPendingCallback = null;
            finishTransition(callback);
        };
        mMainHandler.postDelayed(mPendingTransition, durationMs);
    }

    private void finishTransition(CancelableCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
        for (OnCameraIdleListener listener : mCameraIdleListeners.all()) {
            listener.onCameraIdle();
        }
    }

    private void applyCamera(CameraPosition position) {
        LatLng target = position.target != null ? position.target : mCamera.target;
        if (mTargetBounds != null) {
            target = new LatLng(
                    clamp(target.getLatitude(), mTargetBounds.getLatSouth(), mTargetBounds.getLatNorth()),
                    clamp(target.getLongitude(), mTargetBounds.getLonWest(), mTargetBounds.getLonEast()));
        }
        double zoom = position.zoom >= 0 ? clamp(position.zoom, mMinZoom, mMaxZoom) : mCamera.zoom;
        double tilt = position.tilt >= 0 ? clamp(position.tilt, 0, 60) : mCamera.tilt;
        double bearing = position.bearing != -1 ? (position.bearing % 360 + 360) % 360 : mCamera.bearing;
        mCamera = new CameraPosition(target, zoom, tilt, bearing);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public void resetNorth() {
        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(0).build()));
    }

    /**
     * The focal point is ignored in this stub, so the map turns about the camera target. The SDK
     * rotates about the screen point focalX, focalY.
     */
    public void setFocalBearing(double bearing, float focalX, float focalY, long duration) {
        easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(bearing).build()),
                (int) duration);
    }

    public float getHeight() {
        int height = mMapView.getHeight();
        return height > 0 ? height : mMapView.getResources().getDisplayMetrics().heightPixels;
    }

    public float getWidth() {
        int width = mMapView.getWidth();
        return width > 0 ? width : mMapView.getResources().getDisplayMetrics().widthPixels;
    }

    float getDensity() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    // Debug

    public boolean isDebugActive() {
        return mDebugActive;
    }

    public void setDebugActive(boolean debugActive) {
        mDebugActive = debugActive;
    }

    public void cycleDebugOptions() {
        mDebugActive = !mDebugActive;
    }

    // Style

    public void setStyleUrl(String url) {
        setStyleUrl(url, null);
    }

    /**
     * Fetches the style JSON on a background thread, then on the main looper replaces the layers
     * with one per style layer and calls back. A style that can't be fetched leaves no layers.
     */
    public void setStyleUrl(String url, OnStyleLoadedListener callback) {
        mStyleUrl = url;
        new Thread(() -> {
            String json = null;
            try {
                json = fetch(url);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Failed to load the style " + url + ": " + e);
            }
            String styleJson = json;
            mMainHandler.post(() -> {
                if (!url.equals(mStyleUrl)) {
                    return;
                }
                loadStyle(styleJson);
                // The callback runs here even after a failed fetch, with an empty style, whereas
                // the SDK calls onStyleLoaded only once the style has actually finished loading.
                if (callback != null) {
                    callback.onStyleLoaded(url);
                }
            });
        }, "mapbox-style").start();
    }

    public void setStyle(String style) {
        setStyleUrl(style, null);
    }

    public void setStyle(String style, OnStyleLoadedListener callback) {
        setStyleUrl(style, callback);
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public void setStyleJson(String styleJson) {
        mStyleUrl = null;
        loadStyle(styleJson);
    }

    public String getStyleJson() {
        return mStyleJson;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() >= 300) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Only GeoJSON sources with inline data survive in this stub, plus each layer's type, id,
     * source, string text-field and visibility. Other sources, the paint and remaining layout
     * properties, and the sprite images are dropped, where the SDK loads the whole style.
     */
    private void loadStyle(String styleJson) {
        mStyleJson = styleJson;
        mLayers.clear();
        mSources.clear();
        mImages.clear();
        if (styleJson == null) {
            return;
        }
        try {
            JSONObject style = new JSONObject(styleJson);
            JSONObject sources = style.optJSONObject("sources");
            Iterator<String> ids = sources != null ? sources.keys() : Collections.emptyIterator();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject json = sources.getJSONObject(id);
                JSONObject data = json.optJSONObject("data");
                if ("geojson".equals(json.optString("type")) && data != null) {
                    GeoJsonSource source = new GeoJsonSource(id);
                    source.setGeoJson(data.toString());
                    mSources.put(id, source);
                }
            }
            JSONArray layers = style.optJSONArray("layers");
            for (int i = 0; layers != null && i < layers.length(); i++) {
                JSONObject json = layers.getJSONObject(i);
                Layer layer = createLayer(json.optString("type"), json.getString("id"),
                        json.optString("source", null));
                JSONObject layout = json.optJSONObject("layout");
                if (layout != null) {
                    Object textField = layout.opt("text-field");
                    if (textField instanceof String) {
                        layer.setProperties(PropertyFactory.textField((String) textField));
                    }
                    String visibility = layout.optString("visibility", null);
                    if (visibility != null) {
                        layer.setProperties(PropertyFactory.visibility(visibility));
                    }
                }
                mLayers.add(layer);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad style JSON: " + e);
        }
    }

    private static Layer createLayer(String type, String id, String sourceId) {
        switch (type) {
            case "line":
                return new LineLayer(id, sourceId);
            case "symbol":
                return new SymbolLayer(id, sourceId);
            case "fill":
                return new FillLayer(id, sourceId);
            case "raster":
                return new RasterLayer(id, sourceId);
            default:
                return new Layer(id, sourceId) {
                };
        }
    }

    // Annotations

    public Marker addMarker(MarkerOptions markerOptions) {
        return addMarker((BaseMarkerOptions) markerOptions);
    }

    public Marker addMarker(BaseMarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        addAnnotation(marker);
        return marker;
    }

    public MarkerView addMarker(BaseMarkerViewOptions markerOptions) {
        return addMarker(markerOptions, null);
    }

    public MarkerView addMarker(BaseMarkerViewOptions markerOptions,
                                MarkerViewManager.OnMarkerViewAddedListener onMarkerViewAddedListener) {
        MarkerView markerView = markerOptions.getMarker();
        addAnnotation(markerView);
        if (onMarkerViewAddedListener != null) {
            onMarkerViewAddedListener.onViewAdded(markerView);
        }
        return markerView;
    }

    public List<MarkerView> addMarkerViews(List<? extends BaseMarkerViewOptions> markerViewOptions) {
        List<MarkerView> markerViews = new ArrayList<>();
        for (BaseMarkerViewOptions options : markerViewOptions) {
            markerViews.add(addMarker(options));
        }
        return markerViews;
    }

    public List<MarkerView> getMarkerViewsInRect(RectF rect) {
        List<MarkerView> markerViews = new ArrayList<>();
        for (Annotation annotation : mAnnotations) {
            if (annotation instanceof MarkerView) {
                PointF point = mProjection.toScreenLocation(((MarkerView) annotation).getPosition());
                if (rect.contains(point.x, point.y)) {
                    markerViews.add((MarkerView) annotation);
                }
            }
        }
        return markerViews;
    }

    public List<Marker> addMarkers(List<? extends BaseMarkerOptions> markerOptionsList) {
        List<Marker> markers = new ArrayList<>();
        for (BaseMarkerOptions options : markerOptionsList) {
            markers.add(addMarker(options));
        }
        return markers;
    }

    /**
     * This does nothing in this stub, whereas the SDK pushes the marker's changed position, icon
     * and texts to the native map.
     */
    public void updateMarker(Marker updatedMarker) {
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        addAnnotation(polyline);
        return polyline;
    }

    public List<Polyline> addPolylines(List<PolylineOptions> polylineOptionsList) {
        List<Polyline> polylines = new ArrayList<>();
        for (PolylineOptions options : polylineOptionsList) {
            polylines.add(addPolyline(options));
        }
        return polylines;
    }

    /**
     * This does nothing here; the SDK updates the drawn polyline.
     */
    public void updatePolyline(Polyline polyline) {
    }

    public Polygon addPolygon(PolygonOptions polygonOptions) {
        Polygon polygon = polygonOptions.getPolygon();
        addAnnotation(polygon);
        return polygon;
    }

    public List<Polygon> addPolygons(List<PolygonOptions> polygonOptionsList) {
        List<Polygon> polygons = new ArrayList<>();
        for (PolygonOptions options : polygonOptionsList) {
            polygons.add(addPolygon(options));
        }
        return polygons;
    }

    /**
     * This does nothing here; the SDK updates the drawn polygon.
     */
    public void updatePolygon(Polygon polygon) {
    }

    private void addAnnotation(Annotation annotation) {
        annotation.setId(mNextAnnotationId++);
        mAnnotations.add(annotation);
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public void removePolyline(Polyline polyline) {
        removeAnnotation(polyline);
    }

    public void removePolygon(Polygon polygon) {
        removeAnnotation(polygon);
    }

    public void removeAnnotation(Annotation annotation) {
        mAnnotations.remove(annotation);
        mSelectedMarkers.remove(annotation);
    }

    public void removeAnnotation(long id) {
        Annotation annotation = getAnnotation(id);
        if (annotation != null) {
            removeAnnotation(annotation);
        }
    }

    public void removeAnnotations(List<? extends Annotation> annotationList) {
        for (Annotation annotation : annotationList) {
            removeAnnotation(annotation);
        }
    }

    public void removeAnnotations() {
        mAnnotations.clear();
        mSelectedMarkers.clear();
    }

    public void clear() {
        removeAnnotations();
    }

    public Annotation getAnnotation(long id) {
        for (Annotation annotation : mAnnotations) {
            if (annotation.getId() == id) {
                return annotation;
            }
        }
        return null;
    }

    public List<Annotation> getAnnotations() {
        return new ArrayList<>(mAnnotations);
    }

    public List<Marker> getMarkers() {
        return annotationsOf(Marker.class);
    }

    public List<Polygon> getPolygons() {
        return annotationsOf(Polygon.class);
    }

    public List<Polyline> getPolylines() {
        return annotationsOf(Polyline.class);
    }

    private <T extends Annotation> List<T> annotationsOf(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Annotation annotation : mAnnotations) {
            if (type.isInstance(annotation)) {
                list.add(type.cast(annotation));
            }
        }
        return list;
    }

    /**
     * This listener is stored but never called in this stub, whereas the SDK calls it when a
     * marker is tapped. The polygon, polyline, info window, scroll, fling and FPS listeners are
     * likewise stored and never called here.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mOnPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    /**
     * This only records the selection and no info window opens in this stub, unlike the SDK, which
     * can show one above the selected marker.
     */
    public void selectMarker(Marker marker) {
        if (!mAllowConcurrentInfoWindows) {
            mSelectedMarkers.clear();
        }
        if (!mSelectedMarkers.contains(marker)) {
            mSelectedMarkers.add(marker);
        }
    }

    public void deselectMarkers() {
        mSelectedMarkers.clear();
    }

    public void deselectMarker(Marker marker) {
        mSelectedMarkers.remove(marker);
    }

    public List<Marker> getSelectedMarkers() {
        return new ArrayList<>(mSelectedMarkers);
    }

    public MarkerViewManager getMarkerViewManager() {
        return mMarkerViewManager;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        mInfoWindowAdapter = infoWindowAdapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
        mAllowConcurrentInfoWindows = allow;
    }

    public boolean isAllowConcurrentMultipleOpenInfoWindows() {
        return mAllowConcurrentInfoWindows;
    }

    // Bounds and padding

    public void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds) {
        mTargetBounds = latLngBounds;
    }

    public CameraPosition getCameraForLatLngBounds(LatLngBounds latLngBounds, int[] padding) {
        return fit(latLngBounds.getLatNorth(), latLngBounds.getLonEast(), latLngBounds.getLatSouth(),
                latLngBounds.getLonWest(), 0, padding);
    }

    public CameraPosition getCameraForGeometry(Geometry geometry, double bearing, int[] padding) {
        List<Position> positions = new ArrayList<>();
        collectPositions(geometry.getCoordinates(), positions);
        double north = -90, south = 90, east = -180, west = 180;
        for (Position position : positions) {
            north = Math.max(north, position.getLatitude());
            south = Math.min(south, position.getLatitude());
            east = Math.max(east, position.getLongitude());
            west = Math.min(west, position.getLongitude());
        }
        return fit(north, east, south, west, bearing, padding);
    }

    private static void collectPositions(Object coordinates, List<Position> positions) {
        if (coordinates instanceof Position) {
            positions.add((Position) coordinates);
        } else if (coordinates instanceof List) {
            for (Object item : (List<?>) coordinates) {
                collectPositions(item, positions);
            }
        }
    }

    /**
     * The camera that shows the box as large as it fits inside the view less the padding
     * (left, top, right, bottom), centred in the padded area.
     */
    private CameraPosition fit(double north, double east, double south, double west, double bearing,
                               int[] padding) {
        double unit = mProjection.worldSize(0);
        double xWest = Projection.project(new LatLng(north, west), unit, 0);
        double xEast = Projection.project(new LatLng(north, east), unit, 0);
        double yNorth = Projection.project(new LatLng(north, west), unit, 1);
        double ySouth = Projection.project(new LatLng(south, west), unit, 1);
        double width = Math.max(1, getWidth() - padding[0] - padding[2]);
        double height = Math.max(1, getHeight() - padding[1] - padding[3]);
        double scale = Math.min(width / Math.max(xEast - xWest, 1e-9), height / Math.max(ySouth - yNorth, 1e-9));
        double zoom = clamp(Math.log(scale) / Math.log(2), mMinZoom, mMaxZoom);
        double worldSize = mProjection.worldSize(zoom);
        double x = (xWest + xEast) / 2 * worldSize / unit - (padding[0] - padding[2]) / 2.0;
        double y = (yNorth + ySouth) / 2 * worldSize / unit - (padding[1] - padding[3]) / 2.0;
        return new CameraPosition(Projection.unproject(x, y, worldSize), zoom, 0, bearing);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[]{left, top, right, bottom};
    }

    public int[] getPadding() {
        return mPadding;
    }

    // Camera listeners

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListeners.set(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListeners.remove(listener);
    }

    public void setOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        mCameraMoveCanceledListeners.set(listener);
    }

    public void addOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        mCameraMoveCanceledListeners.add(listener);
    }

    public void removeOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        mCameraMoveCanceledListeners.remove(listener);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListeners.set(listener);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListeners.add(listener);
    }

    public void removeOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListeners.remove(listener);
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListeners.set(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        mCameraMoveListeners.remove(listener);
    }

    public void setOnFpsChangedListener(OnFpsChangedListener listener) {
        mOnFpsChangedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListeners.set(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mFlingListeners.set(listener);
    }

    public void addOnFlingListener(OnFlingListener listener) {
        mFlingListeners.add(listener);
    }

    public void removeOnFlingListener(OnFlingListener listener) {
        mFlingListeners.remove(listener);
    }

    // Map click listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListeners.set(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mMapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mMapClickListeners.remove(listener);
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListeners.set(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListeners.add(listener);
    }

    public void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListeners.remove(listener);
    }

    void onTap(PointF point) {
        LatLng latLng = mProjection.fromScreenLocation(point);
        for (OnMapClickListener listener : mMapClickListeners.all()) {
            listener.onMapClick(latLng);
        }
    }

    void onLongPress(PointF point) {
        LatLng latLng = mProjection.fromScreenLocation(point);
        for (OnMapLongClickListener listener : mMapLongClickListeners.all()) {
            listener.onMapLongClick(latLng);
        }
    }

    // Info window listeners

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return mOnInfoWindowClickListener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        mOnInfoWindowLongClickListener = listener;
    }

    public OnInfoWindowLongClickListener getOnInfoWindowLongClickListener() {
        return mOnInfoWindowLongClickListener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        mOnInfoWindowCloseListener = listener;
    }

    public OnInfoWindowCloseListener getOnInfoWindowCloseListener() {
        return mOnInfoWindowCloseListener;
    }

    // My location

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Location getMyLocation() {
        return mMyLocationEnabled && mLocationSource != null ? mLocationSource.getLastLocation() : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setLocationSource(LocationEngine locationSource) {
        mLocationSource = locationSource;
    }

    public void setOnMyLocationTrackingModeChangeListener(OnMyLocationTrackingModeChangeListener listener) {
        mOnMyLocationTrackingModeChangeListener = listener;
    }

    public void setOnMyBearingTrackingModeChangeListener(OnMyBearingTrackingModeChangeListener listener) {
        mOnMyBearingTrackingModeChangeListener = listener;
    }

    /**
     * The bitmap is blank and sized to the view, whereas the SDK's snapshot holds the rendered
     * map.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888);
        mMainHandler.post(() -> callback.onSnapshotReady(bitmap));
    }

    // Feature queries

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        return queryRenderedFeatures(coordinates, QUERY_TOLERANCE_DP * getDensity(), layerIds);
    }

    /**
     * The filter is ignored in this stub, whereas the SDK returns only the features that match it.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, Filter.Statement filter, String... layerIds) {
        return queryRenderedFeatures(coordinates, layerIds);
    }

    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        float tolerance = Math.max(QUERY_TOLERANCE_DP * getDensity(),
                Math.min(coordinates.width(), coordinates.height()) / 2);
        return queryRenderedFeatures(new PointF(coordinates.centerX(), coordinates.centerY()), tolerance, layerIds);
    }

    /**
     * The filter is ignored here too.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, Filter.Statement filter, String... layerIds) {
        return queryRenderedFeatures(coordinates, layerIds);
    }

    /**
     * The features of the GeoJSON sources drawn by visible layers (only the named ones, when
     * given), top layer first, whose geometry lies within the tolerance of the point.
     */
    private List<Feature> queryRenderedFeatures(PointF point, float tolerance, String... layerIds) {
        List<String> ids = layerIds != null && layerIds.length > 0 ? java.util.Arrays.asList(layerIds) : null;
        List<Feature> features = new ArrayList<>();
        for (int i = mLayers.size() - 1; i >= 0; i--) {
            Layer layer = mLayers.get(i);
            if ((ids != null && !ids.contains(layer.getId()))
                    || Property.NONE.equals(layer.getVisibility().getValue())) {
                continue;
            }
            Source source = layer.getSourceId() != null ? mSources.get(layer.getSourceId()) : null;
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                Geometry geometry = feature.getGeometry();
                if (geometry != null && distance(geometry.getCoordinates(), point,
                        geometry.getType().endsWith("Point"), geometry.getType().endsWith("Polygon")) <= tolerance) {
                    features.add(feature);
                }
            }
        }
        return features;
    }

    /**
     * The screen distance from the point to the coordinates: to each position when points, else
     * to each path's segments; 0 inside an area's ring.
     */
    private double distance(Object coordinates, PointF point, boolean points, boolean area) {
        if (coordinates instanceof Position) {
            PointF p = toScreen((Position) coordinates);
            return Math.hypot(p.x - point.x, p.y - point.y);
        }
        List<?> list = (List<?>) coordinates;
        double min = Double.MAX_VALUE;
        if (points || list.isEmpty() || !(list.get(0) instanceof Position)) {
            for (Object item : list) {
                min = Math.min(min, distance(item, point, points, area));
            }
            return min;
        }
        PointF previous = null;
        boolean inside = false;
        for (Object item : list) {
            PointF p = toScreen((Position) item);
            if (previous == null) {
                min = Math.hypot(p.x - point.x, p.y - point.y);
            } else {
                min = Math.min(min, segmentDistance(previous, p, point));
                if ((p.y > point.y) != (previous.y > point.y)
                        && point.x < (previous.x - p.x) * (point.y - p.y) / (previous.y - p.y) + p.x) {
                    inside = !inside;
                }
            }
            previous = p;
        }
        return area && inside ? 0 : min;
    }

    private PointF toScreen(Position position) {
        return mProjection.toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    private static double segmentDistance(PointF a, PointF b, PointF p) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : clamp(((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared, 0, 1);
        return Math.hypot(a.x + t * dx - p.x, a.y + t * dy - p.y);
    }

    /** Listeners of one kind: the one set by a deprecated setter, then those added. */
    private static final class Listeners<T> {

        private T mSet;
        private final List<T> mAdded = new ArrayList<>();

        void set(T listener) {
            mSet = listener;
        }

        void add(T listener) {
            mAdded.add(listener);
        }

        void remove(T listener) {
            mAdded.remove(listener);
        }

        List<T> all() {
            List<T> all = new ArrayList<>();
            if (mSet != null) {
                all.add(mSet);
            }
            all.addAll(mAdded);
            return all;
        }
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnStyleLoadedListener {
        void onStyleLoaded(String style);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnFpsChangedListener {
        void onFpsChanged(double fps);
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public interface OnFlingListener {
        void onFling();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationTrackingModeChangeListener {
        void onMyLocationTrackingModeChange(int myLocationTrackingMode);
    }

    public interface OnMyBearingTrackingModeChangeListener {
        void onMyBearingTrackingModeChange(int myBearingTrackingMode);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
