package quadazo.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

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
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.TrackingSettings;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.maps.widgets.MyLocationViewSettings;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.light.Light;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Geometry;

import java.util.HashMap;
import java.util.List;

/**
 * Thin wrapper over a MapboxMap. Every method forwards to the same-named call on the wrapped map
 * and adds no checks, conversions or state. Threading rules, null handling and thrown errors are
 * therefore those of MapboxMap. The NonNull, Nullable and UiThread annotations are lint hints and
 * are not enforced at run time.
 */
public class QuadazoMap {

    /**
     * Assigned only in the constructor and never reassigned in this class, so every call on a
     * given QuadazoMap reaches the same MapboxMap.
     */
    private MapboxMap map;

    /**
     * Protected, so instances come from this package or from subclasses. The argument is not
     * checked. A null map surfaces as a NullPointerException on the first forwarded call, not
     * here.
     */
    protected QuadazoMap(MapboxMap map) {
        this.map = map;
    }


    /**
     * Ready callback that hands out the wrapper rather than the raw map. The parameter is named
     * mapboxMap, but its type is QuadazoMap.
     */
    public interface OnMapReadyCallback {
        /**
         * Called when the map is ready to be used.
         *
         * @param mapboxMap The QuadazoMap instance wrapping the map
         */
        void onMapReady(QuadazoMap mapboxMap);
    }


    /**
     * Returns the Mapbox map instance.
     * <p>
     * Caution: directly modifying the map instance is thread sensitive,
     * changes need to be ran on the main thread.
     * </p>
     *
     * @return the Mapbox map instance
     */
    public MapboxMap getMap() {
        // Returns the wrapped reference itself, not a copy. Changes made through it are seen by
        // this wrapper and by any other holder of the same map.
        return map;
    }

    /**
     * Gets the duration of the transition animations for camera movement and styling.
     *
     * @return the duration of the transition animations in milliseconds.
     */
    public long getTransitionDuration() {
        return map.getTransitionDuration();
    }

    /**
     * Sets the default duration of the transition animations for camera movement and styling.
     *
     * @param milliseconds the duration of the transition animations in milliseconds.
     */
    public void setTransitionDuration(long milliseconds) {
        map.setTransitionDuration(milliseconds);
    }

    /**
     * Gets the delay before styling transitions start.
     *
     * @return the delay before styling transitions start in milliseconds.
     */
    public long getTransitionDelay() {
        return map.getTransitionDelay();
    }

    /**
     * Sets the delay before styling transitions start.
     *
     * @param milliseconds the delay before styling transitions start in milliseconds.
     */
    public void setTransitionDelay(long milliseconds) {
        map.setTransitionDelay(milliseconds);
    }

    /**
     * Get the tile prefetching state of the map.
     *
     * @return true if the map prefetches tiles.
     */
    public boolean getPrefetchesTiles() {
        return map.getPrefetchesTiles();
    }

    /**
     * Set the tile prefetching state of the map.
     *
     * @param shouldPrefetch True if you want the map to prefetch tiles.
     */
    public void setPrefetchesTiles(boolean shouldPrefetch) {
        map.setPrefetchesTiles(shouldPrefetch);
    }

    /**
     * Get all the layers that were added to the map.
     *
     * @return a list of {@link Layer}'s
     */
    public List<Layer> getLayers() {
        return map.getLayers();
    }

    /**
     * Get the layer for an id.
     *
     * @param id the layer id to filter on
     * @return the layer associated with id
     */
    public Layer getLayer(String id) {
        return map.getLayer(id);
    }

    /**
     * Get a layer for an id and cast(unsafe) to the specified type.
     *
     * @param id the layer name to filter on
     * @param <T> the type of layer to be casting to
     * @return the layer associated with id
     */
    public <T extends Layer> T getLayerAs(String id) {
        // The cast is unchecked. T erases to Layer, so a wrong type argument does not fail inside
        // this method. It throws ClassCastException at the caller, where the result is assigned to
        // the wrong layer type.
        return map.getLayerAs(id);
    }

    /**
     * Adds a layer to the map.
     * <p>
     * The layer must have a unique id compared to the already added sources and layers.
     * Layers will render in the order they are added.
     * </p>
     *
     * @param layer the layer to be added
     */
    public void addLayer(Layer layer) {
        map.addLayer(layer);
    }

    /**
     * Adds a layer to the map below the yet existing layer with the given id.
     * <p>
     * The layer must have a unique id compared to the already added sources and layers.
     * </p>
     *
     * @param layer the layer to be added
     * @param id the id of the layer below which the new layer is added
     */
    public void addLayerBelow(Layer layer, String id) {
        map.addLayerBelow(layer, id);
    }

    /**
     * Adds a layer to the map above the yet existing layer with the given id.
     * <p>
     * The layer must have a unique id compared to the already added sources and layers.
     * </p>
     *
     * @param layer the layer to be added
     * @param id the id of the layer where the new layer is added above
     */
    public void addLayerAbove(Layer layer, String id) {
        map.addLayerAbove(layer, id);
    }

    /**
     * Adds a layer to the map at the given index.
     * <p>
     * The layer must have a unique id compared to the already added sources and layers.
     * </p>
     *
     * @param layer the layer to be added
     * @param index the index at which to add the layer
     */
    public void addLayerAt(Layer layer, int index) {
        map.addLayerAt(layer, index);
    }

    /**
     * Remove a layer from the map.
     *
     * @param id the id of the layer to be removed
     */
    public Layer removeLayer(String id) {
        // The result is passed through unchanged. These removal overloads add no handling of their
        // own for an id, layer or index that is not on the map.
        return map.removeLayer(id);
    }

    /**
     * Remove a layer from the map.
     *
     * @param layer the layer to be removed
     */
    public Layer removeLayer(Layer layer) {
        return map.removeLayer(layer);
    }

    /**
     * Remove a layer from the map.
     *
     * @param index the index of the {@link Layer} to be removed
     */
    public Layer removeLayerAt(int index) {
        return map.removeLayerAt(index);
    }

    /**
     * Get all the sources associated with the map.
     *
     * @return a list of sources
     */
    public List<Source> getSources() {
        return map.getSources();
    }

    /**
     * Get a source for an id.
     *
     * @param id the source id to filter on
     * @return the source associated with id
     */
    public Source getSource(@NonNull String id) {
        return map.getSource(id);
    }

    /**
     * Get a source for an id and cast(unsafe) to the specified type.
     *
     * @param id the source id to filter on
     * @param <T> the type of source to be casting to
     * @return the source associated with id
     */
    public <T extends Source> T getSourceAs(@NonNull String id) {
        // Unchecked like getLayerAs. A mismatched type argument fails only where the caller uses
        // the result as T.
        return map.getSourceAs(id);
    }

    /**
     * Adds a source to the map.
     *
     * @param source the source the be added
     */
    public void addSource(@NonNull Source source) {
        map.addSource(source);
    }

    /**
     * Remove a source from the map.
     *
     * @param id the id of the source to be removed
     */
    public Source removeSource(@NonNull String id) {
        return map.removeSource(id);
    }

    /**
     * Remove a source from the map.
     *
     * @param source the source to be removed
     */
    public Source removeSource(Source source) {
        return map.removeSource(source);
    }

    /**
     * Add an image to be used in the map's style
     *
     * @param name the name of the image
     * @param bitmap the pre-multiplied Bitmap
     */
    public void addImage(@NonNull String name, @NonNull Bitmap bitmap) {
        map.addImage(name, bitmap);
    }

    /**
     * Add images to be used in the map's style
     *
     * @param images A HashMap containing Bitmap pairs to be added to the map
     */
    public void addImages(@NonNull HashMap<String, Bitmap> images) {
        // The parameter is HashMap, not Map. A caller holding another Map implementation must copy
        // it into a HashMap first.
        map.addImages(images);
    }

    /**
     * Remove an image from the map's style
     *
     * @param name the name of the image
     */
    public void removeImage(@NonNull String name) {
        map.removeImage(name);
    }

    /**
     * Get an image from the map's style
     *
     * @param name the name of the wanted image
     * @return the Bitmap wanted, or null if there's no such image in the style
     */
    @Nullable
    public Bitmap getImage(@NonNull String name) {
        return map.getImage(name);
    }

    /**
     * Sets the minimum zoom level the map can be displayed at.
     *
     * @param minZoom the minimum zoom level
     */
    public void setMinZoomPreference(double minZoom) {
        // Named after the MapboxMap call it forwards to. Read the value back with getMinZoomLevel,
        // not a matching getter name.
        map.setMinZoomPreference(minZoom);
    }

    /**
     * Gets the minimum zoom level the map can be displayed at
     *
     * @return the minimum zoom level
     */
    public double getMinZoomLevel() {
        return map.getMinZoomLevel();
    }

    /**
     * Sets the maximum zoom level the map can be displayed at.
     *
     * @param maxZoom the maximum zoom level
     */
    public void setMaxZoomPreference(double maxZoom) {
        // Read the value back with getMaxZoomLevel. The setter and getter names differ here as
        // they do on MapboxMap.
        map.setMaxZoomPreference(maxZoom);
    }

    /**
     * Gets the maximum zoom level the map can be displayed at
     *
     * @return the maximum zoom level
     */
    public double getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    /**
     * Get the Mapbox user interface settings plugin
     * <p>
     * Using the user interface settings, you can change the visibility of user interface elements.
     * </p>
     *
     * @return the UI settings associated with this map
     */
    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    /**
     * Get the Mapbox tracking settings plugin
     *
     * @return the tracking settings associated with this map
     */
    @Deprecated
    public TrackingSettings getTrackingSettings() {
        return map.getTrackingSettings();
    }

    /**
     * Get the Mapbox MyLocation settings plugin
     *
     * @return the MyLocationView settings associated with this map
     */
    @Deprecated
    public MyLocationViewSettings getMyLocationViewSettings() {
        return map.getMyLocationViewSettings();
    }

    /**
     * Gets the projection instance for this map which can be used for converting screen locations to geographic coordinates
     * and vice versa.
     *
     * @return the Projection instance linked with this map
     */
    public Projection getProjection() {
        return map.getProjection();
    }

    /**
     * Get the Light settings plugin
     * <p>
     * This settings controls the color and intensity of the light.
     * </p>
     *
     * @return the Light object associated with this map
     */
    public Light getLight() {
        return map.getLight();
    }

    /**
     * Sets or updates the camera position by coordinate.
     *
     * @param latLng the target position of the camera
     */
    public void setLatLng(@NonNull LatLng latLng) {
        map.setLatLng(latLng);
    }

    /**
     * Sets or updates the camera position by zoom level.
     *
     * @param zoom the target zoom of the camera
     */
    public void setZoom(double zoom) {
        map.setZoom(zoom);
    }

    /**
     * Sets or updates the camera position by tilt angle.
     *
     * @param tilt the target tilt of the camera
     */
    public void setTilt(double tilt) {
        map.setTilt(tilt);
    }

    /**
     * Sets or updates the camera position by bearing.
     *
     * @param bearing the target bearing of the camera
     */
    public void setBearing(double bearing) {
        map.setBearing(bearing);
    }

    /**
     * Cancels any ongoing camera animations.
     *
     * @see #animateCamera(CameraUpdate, int, MapboxMap.CancelableCallback)
     * @see #easeCamera(CameraUpdate, int, boolean, MapboxMap.CancelableCallback, boolean)
     */
    public void cancelTransitions() {
        map.cancelTransitions();
    }

    /**
     * Gets the camera position during changes.
     * <p>
     * The camera position represents the current position of the camera which might have been
     * moved by gestures or animators.
     * </p>
     *
     * @return the current position of the camera.
     */
    @Nullable
    public CameraPosition getCameraPosition() {
        // May be null, so callers must check before reading target, zoom, tilt or bearing.
        return map.getCameraPosition();
    }

    /**
     * Directly sets the position of the camera.
     * <p>
     * This differs from the moveCamera methods as this allows directly changing the position
     * without the need of animation.
     * </p>
     *
     * @param cameraPosition the camera position to set
     */
    public void setCameraPosition(@NonNull CameraPosition cameraPosition) {
        map.setCameraPosition(cameraPosition);
    }

    /**
     * Repositions the camera according to the instructions defined in the update.
     * <p>
     * The move is instantaneous, and a subsequent {@link #getCameraPosition()} will reflect the new position.
     * </p>
     *
     * @param update the change that should be applied to the camera.
     */
    public void moveCamera(@NonNull CameraUpdate update) {
        map.moveCamera(update);
    }

    /**
     * Repositions the camera according to the instructions defined in the update.
     * <p>
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera.
     * @param callback the callback to be invoked.
     */
    public void moveCamera(@NonNull CameraUpdate update, @Nullable MapboxMap.CancelableCallback callback) {
        map.moveCamera(update, callback);
    }

    /**
     * Gradually move the camera according to the instructions defined in the update.
     *
     * @param update the change that should be applied to the camera
     */
    public void easeCamera(CameraUpdate update) {
        map.easeCamera(update);
    }

    /**
     * Gradually move the camera according to the update with a specified duration.
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     */
    public void easeCamera(CameraUpdate update, int durationMs) {
        map.easeCamera(update, durationMs);
    }

    /**
     * Gradually move the camera according to the update with a specified duration.
     * <p>
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     * @param callback the callback invoked when the animation stops.
     * If the animation completes normally, onFinish() is called; otherwise, onCancel() is called.
     */
    public void easeCamera(@NonNull CameraUpdate update, int durationMs, @Nullable MapboxMap.CancelableCallback callback) {
        map.easeCamera(update, durationMs, callback);
    }

    /**
     * Gradually move the camera according to the update with a specified duration.
     * <p>
     * The third parameter sets if the animation is interpolated to the camera position.
     * If this value is true, the linear interpolator is used for the movement.
     * </p>
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     * @param linearInterpolator if the value is true then linear interpolator is used for the movement
     */
    public void easeCamera(@NonNull CameraUpdate update, int durationMs, boolean linearInterpolator) {
        map.easeCamera(update, durationMs, linearInterpolator);
    }

    /**
     * Gradually move the camera according to the update with a specified duration.
     * <p>
     * The third parameter sets if the animation is interpolated to the camera position.
     * If this value is true, the linear interpolator is used for the movement.
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     * @param linearInterpolator if the value is true then linear interpolator is used for the movement
     * @param callback the callback to be invoked
     */
    public void easeCamera(@NonNull CameraUpdate update, int durationMs, boolean linearInterpolator,
                           @Nullable MapboxMap.CancelableCallback callback) {
        map.easeCamera(update, durationMs, linearInterpolator, callback);
    }

    /**
     * Gradually move the camera according to the update with a specified duration.
     * <p>
     * The third parameter sets if the animation is interpolated to the camera position.
     * If this value is true, the linear interpolator is used for the movement.
     * The fifth parameter sets if the animation can be interrupted by touch input or extra easeCamera calls.
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     * @param linearInterpolator if the value is true then linear interpolator is used for the movement
     * @param callback the callback to be invoked
     * @param isDismissable true to allow dismissing camera animation by touch input or an extra easeCamera call
     */
    public void easeCamera(@NonNull CameraUpdate update, int durationMs, boolean linearInterpolator,
                           @Nullable MapboxMap.CancelableCallback callback, boolean isDismissable) {
        map.easeCamera(update, durationMs, linearInterpolator, callback, isDismissable);
    }

    /**
     * Animates the camera according to the instructions defined in the update.
     *
     * @param update the change that should be applied to the camera.
     */
    public void animateCamera(@NonNull CameraUpdate update) {
        map.animateCamera(update);
    }

    /**
     * Animates the camera according to the instructions defined in the update.
     * <p>
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera.
     * @param callback the callback to be invoked.
     */
    public void animateCamera(@NonNull CameraUpdate update, @Nullable MapboxMap.CancelableCallback callback) {
        map.animateCamera(update, callback);
    }

    /**
     * Gradually animate the camera according to the update with a specified duration.
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     */
    public void animateCamera(@NonNull CameraUpdate update, int durationMs) {
        map.animateCamera(update, durationMs);
    }

    /**
     * Gradually animate the camera according to the update with a specified duration.
     * <p>
     * To get notified when map movement finished, set the {@link MapboxMap.CancelableCallback}} parameter.
     * </p>
     *
     * @param update the change that should be applied to the camera
     * @param durationMs the duration of the animation in milliseconds
     * @param callback the callback to be invoked
     */
    public void animateCamera(@NonNull CameraUpdate update, int durationMs,
                              @Nullable MapboxMap.CancelableCallback callback) {
        map.animateCamera(update, durationMs, callback);
    }

    /**
     * Reset North so north points up
     * <p>
     * Resets camera bearing to 0.
     * </p>
     */
    public void resetNorth() {
        map.resetNorth();
    }

    /**
     * Rotate the map around a focal point screen position
     *
     * @param bearing The camera bearing.
     * @param focalX Fixes the x pixel coordinate around which to rotate the map
     * @param focalY Fixes the y pixel coordinate around which to rotate the map
     * @param duration The duration of the rotation in milliseconds
     */
    public void setFocalBearing(double bearing, float focalX, float focalY, long duration) {
        map.setFocalBearing(bearing, focalX, focalY, duration);
    }

    /**
     * Get the current height of the map view.
     */
    public float getHeight() {
        return map.getHeight();
    }

    /**
     * Get the current width of the map view.
     */
    public float getWidth() {
        return map.getWidth();
    }

    /**
     * Whether or not the map is in debug mode.
     *
     * @return true for debug mode
     */
    public boolean isDebugActive() {
        return map.isDebugActive();
    }

    /**
     * Set whether we should turn on the map debug mode.
     *
     * @param debugActive the value to set this to.
     */
    public void setDebugActive(boolean debugActive) {
        map.setDebugActive(debugActive);
    }

    /**
     * Cycle to the next debug options
     * This means you will see debug collisions, borders,
     * tile boundaries, coordinate information and more.
     */
    public void cycleDebugOptions() {
        map.cycleDebugOptions();
    }


    /**
     * Changes the map style using the specified url.
     * <p>
     * This setStyle methods takes a url for loading a local or remote Style object.
     * </p>
     *
     * @param url a URL where a local or remote Style has been hosted.
     * @param callback a callback for responding when a style has been fully loaded.
     */
    public void setStyleUrl(@NonNull String url, @Nullable MapboxMap.OnStyleLoadedListener callback) {
        map.setStyleUrl(url, callback);
    }

    /**
     * Changes the map style using the specified string url.
     * <p>
     * For a full set of styles try using the registered styles
     * inside {@link com.mapbox.mapboxsdk.constants.Style} when using
     * this method.
     * </p>
     *
     * @param url the full string style url.
     */
    public void setStyle(@NonNull final String url) {
        map.setStyle(url);
    }

    /**
     * Changes the map style using the specified string url and return a callback on complete.
     * <p>
     * For a full set of styles try using the registered styles
     * inside {@link com.mapbox.mapboxsdk.constants.Style} when using
     * this method.
     * </p>
     *
     * @param url the full string style url
     * @param callback the callback to be invoked when style is loaded
     */
    public void setStyle(@NonNull final String url, final MapboxMap.OnStyleLoadedListener callback) {
        map.setStyle(url, callback);
    }

    /**
     * Method to retrieve the current Style URL
     *
     * @return The current assigned Style URL
     */
    @NonNull
    public String getStyleUrl() {
        return map.getStyleUrl();
    }

    /**
     * Changes the map style using the specified url.
     *
     * @param url a URL where a local or remote Style has been hosted.
     */
    public void setStyleUrl(@NonNull String url) {
        map.setStyleUrl(url);
    }

    /**
     * Counterpart of setStyleJson. The result is declared NonNull, but that is not checked here.
     */
    @NonNull
    public String getStyleJson() {
        return map.getStyleJson();
    }

    /**
     * Changes the current style of the map to the provided style json.
     *
     * @param json A full style json string.
     */
    public void setStyleJson(@NonNull String json) {
        map.setStyleJson(json);
    }

    /**
     * Add a marker to the map
     *
     * @param markerOptions A marker options object to define the marker
     * @return The {@code Marker} that was added to the map
     */
    @UiThread
    @NonNull
    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        // Annotation calls are marked for the UI thread. This wrapper does not switch threads, so
        // calls from a background thread reach the wrapped map as they are.
        return map.addMarker(markerOptions);
    }

    /**
     * Add a marker to the map
     *
     * @param markerOptions A marker options object to define the marker subclass
     * @return The {@code Marker} that was added to the map
     */
    @UiThread
    @NonNull
    public Marker addMarker(@NonNull BaseMarkerOptions markerOptions) {
        // Chosen at compile time by the argument's static type. A MarkerOptions held in a
        // BaseMarkerOptions variable comes here rather than to the overload above.
        return map.addMarker(markerOptions);
    }

    /**
     * Deprecated view-marker overload, picked when the static type is BaseMarkerViewOptions.
     * Unlike the Marker overloads, its result may be null, so check it before use.
     */
    @UiThread
    @Deprecated
    @Nullable
    public MarkerView addMarker(@NonNull BaseMarkerViewOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    /**
     * Add a marker with a callback for when it's fully rendered
     *
     * @param markerViewOptions the MarkerViewOptions to add
     * @param onMarkerViewAddedListener the callback for add completion
     */
    @UiThread
    @Deprecated
    @Nullable
    public MarkerView addMarker(@NonNull BaseMarkerViewOptions markerViewOptions,
                                @Nullable MarkerViewManager.OnMarkerViewAddedListener onMarkerViewAddedListener) {
        return map.addMarker(markerViewOptions, onMarkerViewAddedListener);
    }

    /**
     * Add a list of markers to the map
     *
     * @param markerViewOptions A list of markerView options objects that defines the markerView.
     * @return A list of the {@code MarkerViews}s that were added to the map.
     */
    @UiThread
    @NonNull
    @Deprecated
    public List<MarkerView> addMarkerViews(@NonNull List<? extends BaseMarkerViewOptions> markerViewOptions) {
        return map.addMarkerViews(markerViewOptions);
    }

    /**
     * Get a list of markers within a screen rectangle.
     *
     * @param rect The screen rectangle to search in.
     * @return A list of the requested {@code MarkerViews}s.
     */
    @NonNull
    @Deprecated
    public List<MarkerView> getMarkerViewsInRect(@NonNull RectF rect) {
        return map.getMarkerViewsInRect(rect);
    }

    /**
     * Add a list of markers to the map
     *
     * @param markerOptions A list of marker options objects that defines the marker.
     * @return A list of the {@code Marker}s that were added to the map.
     */
    @UiThread
    @NonNull
    public List<Marker> addMarkers(@NonNull List<? extends BaseMarkerOptions> markerOptions) {
        return map.addMarkers(markerOptions);
    }

    /**
     * Refreshes marker information on the map.
     *
     * @param updatedMarker a marker with updated information.
     */
    @UiThread
    public void updateMarker(@NonNull Marker updatedMarker) {
        map.updateMarker(updatedMarker);
    }

    /**
     * Add a polyline to the map
     *
     * @param polylineOptions A polylineOptions object that defines how to render the polyline
     * @return The {@code Polyline} that was added to the map
     */
    @UiThread
    @NonNull
    public Polyline addPolyline(@NonNull PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    /**
     * Add a list of polylines to the map
     *
     * @param polylineOptionsList A list of polylineOptions objects for each polyline to add
     * @return A list of the {@code Polyline}s that were added to the map
     */
    @UiThread
    @NonNull
    public List<Polyline> addPolylines(@NonNull List<PolylineOptions> polylineOptionsList) {
        return map.addPolylines(polylineOptionsList);
    }

    /**
     * Refreshes the polyline on the map with any new values that have been set
     *
     * @param polyline The polyline to refresh
     */
    @UiThread
    public void updatePolyline(@NonNull Polyline polyline) {
        map.updatePolyline(polyline);
    }

    /**
     * Add a polygon to the map.
     * <p>
     * A {@code Polygon} is defined by one or more points that have a latitude and longitude.
     * Additionally, the drawn polygon may be filled with a color.
     * An outline may also be drawn, with a color that may be different from the fill color.
     * </p>
     *
     * @param polygonOptions A polygonOptions object that defines the polygon that will be added
     * @return The polygon that was added to the map
     */
    @UiThread
    @NonNull
    public Polygon addPolygon(@NonNull PolygonOptions polygonOptions) {
        return map.addPolygon(polygonOptions);
    }

    /**
     * Add a list of polygon to the map.
     * <p>
     * A {@code Polygon} is defined by one or more points that have a latitude and longitude.
     * Additionally, the drawn polygon may be filled with a color.
     * An outline may also be drawn, with a color that may be different from the fill color.
     * </p>
     *
     * @param polygonOptionsList A list of polygonOptions objects that defines the polygon that will be added
     * @return A list of the polygons that were added to the map
     */
    @UiThread
    @NonNull
    public List<Polygon> addPolygons(@NonNull List<PolygonOptions> polygonOptionsList) {
        return map.addPolygons(polygonOptionsList);
    }

    /**
     * Refreshes the polygon on the map with any new values that have been set.
     *
     * @param polygon the polygon that should be refreshed
     */
    @UiThread
    public void updatePolygon(@NonNull Polygon polygon) {
        map.updatePolygon(polygon);
    }

    /**
     * Type-specific removal with no lookup of its own. The marker is handed straight to the
     * wrapped map.
     */
    @UiThread
    public void removeMarker(@NonNull Marker marker) {
        map.removeMarker(marker);
    }

    /**
     * Type-specific removal. The polyline is handed straight to the wrapped map.
     */
    @UiThread
    public void removePolyline(@NonNull Polyline polyline) {
        map.removePolyline(polyline);
    }

    /**
     * Type-specific removal. The polygon is handed straight to the wrapped map.
     */
    @UiThread
    public void removePolygon(@NonNull Polygon polygon) {
        map.removePolygon(polygon);
    }

    /**
     * Remove an Annotation from the map
     *
     * @param annotation The annotation to remove. Can be a marker or polyline.
     */
    @UiThread
    public void removeAnnotation(@NonNull Annotation annotation) {
        map.removeAnnotation(annotation);
    }

    /**
     * Remove an Annotation from the map
     *
     * @param id the id of the annotation to remove
     */
    @UiThread
    public void removeAnnotation(long id) {
        map.removeAnnotation(id);
    }

    /**
     * Remove a collection of Annotations from the map
     *
     * @param annotationList The list that contains the annotations that should be removed
     */
    @UiThread
    public void removeAnnotations(@NonNull List<? extends Annotation> annotationList) {
        map.removeAnnotations(annotationList);
    }

    /**
     * The no-argument form removes all annotations, not a chosen list. clear() below forwards to a
     * separate MapboxMap call.
     */
    @UiThread
    public void removeAnnotations() {
        map.removeAnnotations();
    }

    /**
     * Removes the map of its annotations
     * <p>
     * All annotation objects previously added to the map will become invalid.
     * </p>
     */
    @UiThread
    public void clear() {
        map.clear();
    }

    /**
     * Get an annotation associated with the id from the map
     *
     * @param id the id of the annotation to obtain
     * @return the annotation if it exists, null otherwise
     */
    @Nullable
    public Annotation getAnnotation(long id) {
        return map.getAnnotation(id);
    }

    /**
     * Get a list of annotations from the map
     *
     * @return a list of the annotations
     */
    @NonNull
    public List<Annotation> getAnnotations() {
        return map.getAnnotations();
    }

    /**
     * Get a list of markers from the map
     *
     * @return a list of the markers
     */
    @NonNull
    public List<Marker> getMarkers() {
        return map.getMarkers();
    }

    /**
     * Get a list of polygons from the map
     *
     * @return a list of the polygons
     */
    @NonNull
    public List<Polygon> getPolygons() {
        return map.getPolygons();
    }

    /**
     * Get a list of polylines from the map
     *
     * @return a list of the polylines
     */
    @NonNull
    public List<Polyline> getPolylines() {
        return map.getPolylines();
    }

    /**
     * Sets a callback that's invoked when the user clicks on a marker.
     *
     * @param onMarkerClickListener the callback that's invoked on a marker click.
     *                              To unset, use null.
     */
    public void setOnMarkerClickListener(MapboxMap.OnMarkerClickListener onMarkerClickListener) {
        map.setOnMarkerClickListener(onMarkerClickListener);
    }

    /**
     * Sets a callback that's invoked when the user clicks on a polygon.
     *
     * @param onPolygonClickListener the callback that's invoked on a polygon click.
     *                               To unset, use null.
     */
    public void setOnPolygonClickListener(MapboxMap.OnPolygonClickListener onPolygonClickListener) {
        map.setOnPolygonClickListener(onPolygonClickListener);
    }

    /**
     * Sets a callback that's invoked when the user clicks on a polyline.
     *
     * @param onPolylineClickListener the callback that's invoked on a polyline click.
     *                                To unset, use null.
     */
    public void setOnPolylineClickListener(MapboxMap.OnPolylineClickListener onPolylineClickListener) {
        map.setOnPolylineClickListener(onPolylineClickListener);
    }

    /**
     * Programmatically selects a Marker and shows the info window for the selected Marker.
     *
     * @param marker the marker that should be selected.
     */
    public void selectMarker(@NonNull Marker marker) {
        map.selectMarker(marker);
    }

    /**
     * Programmatically deselects any selected Markers.
     */
    public void deselectMarkers() {
        map.deselectMarkers();
    }

    /**
     * Programmatically deselects the given Marker.
     *
     * @param marker the marker that should deselect
     */
    public void deselectMarker(@NonNull Marker marker) {
        map.deselectMarker(marker);
    }

    /**
     * Get currently selected markers.
     *
     * @return a list of the selected Markers
     */
    public List<Marker> getSelectedMarkers() {
        return map.getSelectedMarkers();
    }

    /**
     * Get the current instance of {@link MarkerViewManager} used to manage MarkerViews
     * <p>
     * MarkerViewManager can only perform View operations on the UI thread.
     * </p>
     *
     * @return the MarkerViewManager used to manage MarkerViews
     */
    @Nullable
    public MarkerViewManager getMarkerViewManager() {
        return map.getMarkerViewManager();
    }

    /**
     * Sets a view adapter backed by an object which implements {@link MapboxMap.InfoWindowAdapter} to provide custom styling of InfoWindows.
     * <p>
     * The view adapter takes a {@link com.mapbox.mapboxsdk.annotations.Marker} as a parameter and
     * is expected to provide a valid {@link android.view.View} that will be used to display the
     * InfoWindow content.
     * </p>
     *
     * @param infoWindowAdapter The callback to be invoked
     */
    public void setInfoWindowAdapter(@Nullable MapboxMap.InfoWindowAdapter infoWindowAdapter) {
        map.setInfoWindowAdapter(infoWindowAdapter);
    }

    /**
     * Return the current view adapter backed by an object which implements {@link MapboxMap.InfoWindowAdapter} that provides custom styling of InfoWindows.
     *
     * @return the current info window view adapter {@link MapboxMap.InfoWindowAdapter} used for styling the info window displayed
     */
    @Nullable
    public MapboxMap.InfoWindowAdapter getInfoWindowAdapter() {
        return map.getInfoWindowAdapter();
    }

    /**
     * Return if concurrent multiple open InfoWindows is allowed.
     *
     * @return the property if the app allows multiple open InfoWindows.
     */
    public boolean isAllowConcurrentMultipleOpenInfoWindows() {
        return map.isAllowConcurrentMultipleOpenInfoWindows();
    }

    /**
     * Allows overlapping of InfoWindows.
     * <p>
     * Use this method to allow the simultaneous use of more than one InfoWindow.
     * </p>
     *
     * @param allow true to allow multiple concurrent InfoWindows, false to deny
     */
    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
        map.setAllowConcurrentMultipleOpenInfoWindows(allow);
    }

    /**
     * Set a LatLngBounds which the map will be restricted when panned.
     * <p>
     * Pass null if you want to remove the limitation.
     * </p>
     *
     * @param bounds the desired boundary
     */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        map.setLatLngBoundsForCameraTarget(bounds);
    }

    /**
     * Calculates a camera position that contains the LatLngBounds
     *
     * @param bounds The LatLngBounds you want to fill
     * @param padding The padding you want to apply to the bounds
     * @return A camera position fitting the given bounds
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        // The padding array is passed through as given. Its length and order are not checked here.
        return map.getCameraForLatLngBounds(bounds, padding);
    }

    /**
     * Calculates a camera position that contains the Geometry
     *
     * @param geometry The Geometry you want to fill
     * @param bearing The bearing of the camera
     * @param padding The padding you want to apply to the bounds
     * @return A camera position fitting the given geometry
     */
    public CameraPosition getCameraForGeometry(Geometry geometry, double bearing, int[] padding) {
        // Bearing and padding are passed through unchanged. The geometry is not checked for null
        // or emptiness here.
        return map.getCameraForGeometry(geometry, bearing, padding);
    }

    /**
     * Sets the view port of the mapview.
     * <p>
     * Viewport setting will affect the anchor position of the map items as well as the reported map center.
     * </p>
     *
     * @param left the left padding of the mapview
     * @param top the top padding of the mapview
     * @param right the right padding of the mapview
     * @param bottom the bottom padding of the mapview
     */
    public void setPadding(int left, int top, int right, int bottom) {
        // Values are pixels. getPadding reports them in the same left, top, right, bottom order.
        map.setPadding(left, top, right, bottom);
    }

    /**
     * Return the current paddings for the map.
     * <p>
     * In pixels, in the form [left, top, right, bottom].
     * </p>
     *
     * @return the current map viewport paddings in pixels
     */
    public int[] getPadding() {
        return map.getPadding();
    }

    /**
     * Sets a callback that's invoked on every frame of a map modification.
     *
     * @param listener The callback that's invoked on every frame of a map modification.
     */
    @Deprecated
    public void setOnCameraChangeListener(MapboxMap.OnCameraChangeListener listener) {
        // Deprecated. addOnCameraChangeListener is not offered, so this setter is the only route
        // for this listener type here.
        map.setOnCameraChangeListener(listener);
    }

    /**
     * Sets a callback that's invoked when the camera is idling.
     *
     * @param listener The callback that's invoked when the camera is idling.
     */
    @Deprecated
    public void setOnCameraIdleListener(MapboxMap.OnCameraIdleListener listener) {
        // Deprecated. The add and remove pair below is the non-deprecated route for idle
        // callbacks.
        map.setOnCameraIdleListener(listener);
    }

    /**
     * Adds a callback that's invoked when the camera is idling.
     *
     * @param listener The callback that's invoked when the camera is idling.
     */
    public void addOnCameraIdleListener(MapboxMap.OnCameraIdleListener listener) {
        map.addOnCameraIdleListener(listener);
    }

    /**
     * Removes a callback that's invoked when the camera is idling.
     *
     * @param listener The callback that's invoked when the camera is idling.
     */
    public void removeOnCameraIdleListener(MapboxMap.OnCameraIdleListener listener) {
        // Removal goes by the listener object passed to the add call, so keep that reference.
        map.removeOnCameraIdleListener(listener);
    }

    /**
     * Sets a callback that's invoked when the camera move has been canceled.
     *
     * @param listener The callback that's invoked when the camera move has been canceled.
     */
    @Deprecated
    public void setOnCameraMoveCancelListener(MapboxMap.OnCameraMoveCanceledListener listener) {
        map.setOnCameraMoveCancelListener(listener);
    }

    /**
     * Adds a callback that's invoked when the camera move has been canceled.
     *
     * @param listener The callback that's invoked when the camera move has been canceled.
     */
    public void addOnCameraMoveCancelListener(MapboxMap.OnCameraMoveCanceledListener listener) {
        map.addOnCameraMoveCancelListener(listener);
    }

    /**
     * Removes a callback that's invoked when the camera move has been canceled.
     *
     * @param listener The callback that's invoked when the camera move has been canceled.
     */
    public void removeOnCameraMoveCancelListener(MapboxMap.OnCameraMoveCanceledListener listener) {
        // Pass the same listener instance that was given to addOnCameraMoveCancelListener.
        map.removeOnCameraMoveCancelListener(listener);
    }

    /**
     * Sets a callback that's invoked when the camera starts moving.
     *
     * @param listener The callback that's invoked when the camera starts moving.
     */
    @Deprecated
    public void setOnCameraMoveStartedListener(MapboxMap.OnCameraMoveStartedListener listener) {
        map.setOnCameraMoveStartedListener(listener);
    }

    /**
     * Adds a callback that's invoked when the camera starts moving.
     *
     * @param listener The callback that's invoked when the camera starts moving.
     */
    public void addOnCameraMoveStartedListener(MapboxMap.OnCameraMoveStartedListener listener) {
        map.addOnCameraMoveStartedListener(listener);
    }

    /**
     * Removes a callback that's invoked when the camera starts moving.
     *
     * @param listener The callback that's invoked when the camera starts moving.
     */
    public void removeOnCameraMoveStartedListener(MapboxMap.OnCameraMoveStartedListener listener) {
        // Pass the same listener instance that was given to addOnCameraMoveStartedListener.
        map.removeOnCameraMoveStartedListener(listener);
    }

    /**
     * Sets a callback that's invoked during camera movement.
     *
     * @param listener The callback that's invoked during camera movement.
     */
    @Deprecated
    public void setOnCameraMoveListener(MapboxMap.OnCameraMoveListener listener) {
        map.setOnCameraMoveListener(listener);
    }

    /**
     * Adds a callback that's invoked during camera movement.
     *
     * @param listener The callback that's invoked during camera movement.
     */
    public void addOnCameraMoveListener(MapboxMap.OnCameraMoveListener listener) {
        map.addOnCameraMoveListener(listener);
    }

    /**
     * Removes a callback that's invoked during camera movement.
     *
     * @param listener The callback that's invoked during camera movement.
     */
    public void removeOnCameraMoveListener(MapboxMap.OnCameraMoveListener listener) {
        // Pass the same listener instance that was given to addOnCameraMoveListener.
        map.removeOnCameraMoveListener(listener);
    }

    /**
     * Sets a callback that's invoked when the frame rate of the map view changes.
     *
     * @param listener The callback that's invoked when the frame rate changes.
     */
    public void setOnFpsChangedListener(MapboxMap.OnFpsChangedListener listener) {
        map.setOnFpsChangedListener(listener);
    }

    /**
     * Sets a callback that's invoked on every frame of a map scroll.
     *
     * @param listener The callback that's invoked on every frame of a map scroll.
     */
    @Deprecated
    public void setOnScrollListener(MapboxMap.OnScrollListener listener) {
        map.setOnScrollListener(listener);
    }

    /**
     * Adds a callback that's invoked on every frame of a map scroll.
     *
     * @param listener The callback that's invoked on every frame of a map scroll.
     */
    public void addOnScrollListener(MapboxMap.OnScrollListener listener) {
        map.addOnScrollListener(listener);
    }

    /**
     * Removes a callback that's invoked on every frame of a map scroll.
     *
     * @param listener The callback that's invoked on every frame of a map scroll.
     */
    public void removeOnScrollListener(MapboxMap.OnScrollListener listener) {
        map.removeOnScrollListener(listener);
    }

    /**
     * Sets a callback that's invoked when the map is flinged.
     *
     * @param listener The callback that's invoked when the map is flinged.
     */
    @Deprecated
    public void setOnFlingListener(MapboxMap.OnFlingListener listener) {
        map.setOnFlingListener(listener);
    }

    /**
     * Adds a callback that's invoked when the map is flinged.
     *
     * @param listener The callback that's invoked when the map is flinged.
     */
    public void addOnFlingListener(MapboxMap.OnFlingListener listener) {
        map.addOnFlingListener(listener);
    }

    /**
     * Removes a callback that's invoked when the map is flinged.
     *
     * @param listener The callback that's invoked when the map is flinged.
     */
    public void removeOnFlingListener(MapboxMap.OnFlingListener listener) {
        map.removeOnFlingListener(listener);
    }

    /**
     * Sets a callback that is invoked when the map is clicked.
     *
     * @param listener the callback to be invoked
     */
    @Deprecated
    public void setOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        map.setOnMapClickListener(listener);
    }

    /**
     * Adds a callback that is invoked when the map is clicked.
     *
     * @param listener the callback to be invoked
     */
    public void addOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        map.addOnMapClickListener(listener);
    }

    /**
     * Removes a callback that is invoked when the map is clicked.
     *
     * @param listener the callback to be invoked
     */
    public void removeOnMapClickListener(MapboxMap.OnMapClickListener listener) {
        map.removeOnMapClickListener(listener);
    }

    /**
     * Sets a callback that is invoked when the map is long clicked.
     *
     * @param listener the callback to be invoked
     */
    @Deprecated
    public void setOnMapLongClickListener(MapboxMap.OnMapLongClickListener listener) {
        map.setOnMapLongClickListener(listener);
    }

    /**
     * Adds a callback that is invoked when the map is long clicked.
     *
     * @param listener the callback to be invoked
     */
    public void addOnMapLongClickListener(MapboxMap.OnMapLongClickListener listener) {
        map.addOnMapLongClickListener(listener);
    }

    /**
     * Removes a callback that is invoked when the map is long clicked.
     *
     * @param listener the callback to be invoked
     */
    public void removeOnMapLongClickListener(MapboxMap.OnMapLongClickListener listener) {
        map.removeOnMapLongClickListener(listener);
    }

    /**
     * Get the listener set using {@link #setOnInfoWindowClickListener(MapboxMap.OnInfoWindowClickListener)}
     *
     * @return The listener set or null if none was set
     */
    @Nullable
    public MapboxMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return map.getOnInfoWindowClickListener();
    }

    /**
     * Sets a callback that's invoked when an InfoWindow is tapped.
     *
     * @param listener The callback that's invoked when an InfoWindow is tapped.
     */
    public void setOnInfoWindowClickListener(@Nullable MapboxMap.OnInfoWindowClickListener listener) {
        map.setOnInfoWindowClickListener(listener);
    }

    /**
     * Get the listener set using {@link #setOnInfoWindowLongClickListener(MapboxMap.OnInfoWindowLongClickListener)}
     *
     * @return The listener set or null if none was set
     */
    @Nullable
    public MapboxMap.OnInfoWindowLongClickListener getOnInfoWindowLongClickListener() {
        return map.getOnInfoWindowLongClickListener();
    }

    /**
     * Sets a callback that's invoked when an InfoWindow is long pressed.
     *
     * @param listener The callback that's invoked when an InfoWindow is long pressed.
     */
    public void setOnInfoWindowLongClickListener(@Nullable MapboxMap.OnInfoWindowLongClickListener listener) {
        map.setOnInfoWindowLongClickListener(listener);
    }

    /**
     * Get the listener set using {@link #setOnInfoWindowCloseListener(MapboxMap.OnInfoWindowCloseListener)}
     *
     * @return The listener set or null if none was set
     */
    @Nullable
    public MapboxMap.OnInfoWindowCloseListener getOnInfoWindowCloseListener() {
        return map.getOnInfoWindowCloseListener();
    }

    /**
     * Sets a callback that's invoked when an InfoWindow is closed.
     *
     * @param listener The callback that's invoked when an InfoWindow is closed.
     */
    public void setOnInfoWindowCloseListener(@Nullable MapboxMap.OnInfoWindowCloseListener listener) {
        map.setOnInfoWindowCloseListener(listener);
    }


    /**
     * Whether the My Location layer is enabled.
     *
     * @return If enabled, true, otherwise false.
     */
    @Deprecated
    public boolean isMyLocationEnabled() {
        return map.isMyLocationEnabled();
    }

    /**
     * Toggles the visibility of the My Location layer.
     *
     * @param enabled If true, enable the My Location layer. If false, disable the layer.
     */
    @Deprecated
    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }


    /**
     * Returns the currently displayed user location.
     *
     * @return The currently displayed user location or null if no location is displayed.
     */
    @Deprecated
    public Location getMyLocation() {
        return map.getMyLocation();
    }

    /**
     * Sets a callback that's invoked when the My Location changes.
     *
     * @param listener The callback that's invoked when the location changes.
     */
    @Deprecated
    public void setOnMyLocationChangeListener(@Nullable MapboxMap.OnMyLocationChangeListener listener) {
        map.setOnMyLocationChangeListener(listener);
    }

    /**
     * Sets the location engine to be used when tracking location.
     *
     * @param locationEngine The location engine to be used
     */
    @Deprecated
    public void setLocationSource(@Nullable LocationEngine locationEngine) {
        map.setLocationSource(locationEngine);
    }

    /**
     * Sets a callback that's invoked when the My Location tracking mode is changed.
     *
     * @param listener The callback that's invoked when the My Location tracking mode is changed.
     */
    @Deprecated
    public void setOnMyLocationTrackingModeChangeListener(@Nullable MapboxMap.OnMyLocationTrackingModeChangeListener
                                                                  listener) {
        map.setOnMyLocationTrackingModeChangeListener(listener);
    }

    /**
     * Sets a callback that's invoked when the My Location bearing tracking mode is changed.
     *
     * @param listener The callback that's invoked when the My Location bearing tracking mode is changed.
     */
    @Deprecated
    public void setOnMyBearingTrackingModeChangeListener(@Nullable MapboxMap.OnMyBearingTrackingModeChangeListener
                                                                 listener) {
        map.setOnMyBearingTrackingModeChangeListener(listener);
    }

    /**
     * Asynchronous method for generating a Bitmap snapshot of the current map state.
     *
     * @param callback The callback that's invoked when the snapshot is taken
     */
    public void snapshot(@NonNull MapboxMap.SnapshotReadyCallback callback) {
        // The callback is NonNull and the snapshot arrives later through it. Nothing is returned
        // from this call.
        map.snapshot(callback);
    }

    /**
     * Returns a List of Feature objects based on a screen point.
     *
     * @param pointF  The screen point to filter features on.
     * @param layerIds The IDs of the layer(s) to be used as the query filter
     * @return the list
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF pointF, @NonNull String... layerIds) {
        // A bare null as the second argument binds here, not to the filtered overload. Java treats
        // null as the layerIds array itself, so no filter is applied and the array is null.
        return map.queryRenderedFeatures(pointF, layerIds);
    }

    /**
     * Returns a List of Feature objects based on a screen point.
     *
     * @param pointF The screen point to filter features on
     * @param filter The expression statement used to filter results
     * @param layerIds       The ID(s) of the layer(s) to be used as the query filter
     * @return the list
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF pointF, @Nullable Filter.Statement filter, @NonNull String... layerIds) {
        // To pass a null filter with no layer ids, cast it: (Filter.Statement) null. Otherwise the
        // call resolves to the overload above.
        return map.queryRenderedFeatures(pointF, filter, layerIds);
    }

    /**
     * Returns a List of Feature objects based on a screen rectangle.
     *
     * @param rectF   The screen rectangle to filter features on
     * @param layerIds The IDs of the layer(s) to be used as the query filter
     * @return the list
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull RectF rectF, @NonNull String... layerIds) {
        // Same overload rule as the point form: a bare null second argument lands here as a null
        // layerIds array, not as a missing filter.
        return map.queryRenderedFeatures(rectF, layerIds);
    }

    /**
     * Returns a List of Feature objects based on a screen rectangle.
     *
     * @param rectF The screen rectangle to filter features on
     * @param filter The expression statement used to filter results
     * @param layerIds      The ID(s) of the layer(s) to be used as the query filter
     * @return the list
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull RectF rectF, @Nullable Filter.Statement filter, @NonNull String... layerIds) {
        // Reached with a null filter and no layer ids only through a cast to Filter.Statement.
        return map.queryRenderedFeatures(rectF, filter, layerIds);
    }

}
