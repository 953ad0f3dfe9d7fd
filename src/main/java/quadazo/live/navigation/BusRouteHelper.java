/*
 * Fetches bus routes between two points, parses the response into route objects, draws a chosen
 * route on the map, and builds the views that list routes and show one route's details.
 * retrieveBusRoute stores the source and destination and asks QuadazoMapAPI for a route. It then
 * hands the JSON to a background task that turns each known route key into a BusRoute of
 * BusRouteComponents, each holding stops, buses and a decoded line. A route chosen from the
 * callback's list goes to showRoute, which fills the two line layers and places a marker at the
 * stored destination; hideRoute hides them again. getBusRouteContentView and BusRouteResultAdapter
 * render routes into views without touching the map.
 */
package quadazo.live.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.maps.QuadazoMap;
import quadazo.maps.QuadazoMapAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one walking layer, one bus layer and one marker reference, so it draws one
 * route at a time into those layers.
 */
public class BusRouteHelper {

    private Context context;
    private QuadazoMap map;

    /**
     * Cycled through by component index during parsing.
     */
    private final static String[] colors = new String[]{"#0095CD", "#BB37B5", "#2C8243", "#E39335"};

    /**
     * Set by retrieveBusRoute; showRoute places its marker at destination, so a route must have
     * been retrieved before one is shown.
     */
    LatLng source, destination;
    private BusRouteLayer busRouteLayer;
    private BusRouteWalkingLayer busRouteWalkingLayer;
    private Marker destinationMarker;

    /**
     * Maps each response key the parser looks for to the string resource used as that route's
     * title; response keys not listed here are ignored.
     */
    static Map<String, Integer> keysMap = new HashMap<>();

    static {
        keysMap.put("direct_route", R.string.bus_direct_route);
        keysMap.put("nearest_route", R.string.bus_nearest_route);
        keysMap.put("fastest_route", R.string.bus_fastest_route);
    }

    public BusRouteHelper(Context context, QuadazoMap map) {
        this.context = context;
        // Both layers and their sources are added to the map as soon as the helper is built, each
        // under its own layer id and source id.
        busRouteLayer = new BusRouteLayer(map, "bus-route-layer-1", "bus-route-layer-source-1");
        busRouteWalkingLayer = new BusRouteWalkingLayer(map, "bus-route-layer-2", "bus-route-layer-source-2");
        this.map = map;
    }

    public void retrieveBusRoute(LatLng source, LatLng destination, OnBusRouteResultCallback callback) {
        this.source = source;
        this.destination = destination;
        // A null JSON, whatever the status, reports null to the callback, which callers must tell
        // apart from an empty list meaning no route key matched.
        QuadazoMapAPI.getInstance().getBusRoute(source, destination, (jo, status) -> {
            Log.e("LL", "JSO: " + jo);
            if (jo == null) {
                callback.onResultReceived(null);
                return;
            }
            // Parsing runs off the UI thread in an AsyncTask that holds the context only weakly.
            new BusRouteAPITask(context, callback).execute(jo);
        });
    }


    /**
     * Turns a route response into BusRoute objects in doInBackground and calls the listener from
     * that same background thread, so the listener must switch to the UI thread before touching
     * views.
     */
    private static class BusRouteAPITask extends AsyncTask<JSONObject, Void, Void> {

        WeakReference<Context> contextRef;
        OnBusRouteResultCallback listener;

        BusRouteAPITask(Context context, OnBusRouteResultCallback listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... objects) {
            List<BusRoute> result = new ArrayList<>();
            // A screen closed meanwhile has cleared the context: nothing is parsed or delivered.
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            try {
                JSONObject jo = objects[0];
                Log.e("LL", "Started parsing");

                // Iterates a HashMap, so routes come out in the map's order, not the order the
                // keys were put in; a key absent from the response adds no route.
                for (String key : keysMap.keySet()) {
                    if (jo.has(key)) {
                        JSONArray array = jo.getJSONArray(key);
                        // The title is the localized string for the key, resolved through the
                        // context still held at this point.
                        BusRoute route = new BusRoute(context.getResources().getString((int) keysMap.get(key)));

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject componentJo = array.getJSONObject(i);


                            // Each component needs criteria, length, time and fare; a missing one
                            // throws JSONException and ends parsing for every remaining key.
                            BusRouteComponent component = new BusRouteComponent(componentJo.getString("criteria"), componentJo.getDouble("length"), componentJo.getDouble("time"), componentJo.getInt("fare"));

                            if (componentJo.has("stoppage")) {
                                JSONArray stoppageArray = componentJo.getJSONArray("stoppage");
                                for (int j = 0; j < stoppageArray.length(); j++) {
                                    component.stoppages.add(new BusStop(stoppageArray.getJSONObject(j).getString("name")));
                                }
                            }
                            // With four colors, component index 5 gets colors[1].
                            component.color = colors[i % colors.length];
                            // Decodes the encoded polyline with six decimal digits of precision
                            // into the component's line.
                            component.geometry = LineString.fromPolyline(componentJo.getString("geometry"), 6);

                            // Each route_details entry names a route and lists its buses; every
                            // bus is stored with that route name, so the name repeats once per
                            // bus.
                            if (componentJo.has("route_details")) {
                                JSONArray parallelArray = componentJo.getJSONArray("route_details");
                                for (int j = 0; j < parallelArray.length(); j++) {
                                    JSONObject parallelRouteJo = parallelArray.getJSONObject(j);
                                    String title = parallelRouteJo.getString("name");
                                    JSONArray busArray = parallelRouteJo.getJSONArray("bus");
                                    for (int k = 0; k < busArray.length(); k++) {
                                        component.buses.add(new Bus(busArray.getJSONObject(k).getString("name"), title));
                                    }
                                }
                            }

                            route.components.add(component);
                        }

                        result.add(route);
                    }
                }
            } catch (JSONException e) {
                // Routes completed before the failure stay in result and are still delivered; the
                // partly built route is dropped.
                e.printStackTrace();
                Log.e("LL", "EX: " + e.getMessage());

            }

            // Called on the background thread, with an empty list when no known key was present.
            listener.onResultReceived(result);

            return null;
        }
    }

    /**
     * Hides both layers without clearing their data, which a later showRoute replaces; the marker
     * is removed through the map given to the constructor.
     */
    public void hideRoute() {
        busRouteLayer.changeVisibility(false);
        busRouteWalkingLayer.changeVisibility(false);
        if (destinationMarker != null && map != null)
            map.removeMarker(destinationMarker);
    }

    /**
     * Splits components into walking and bus features, fits the camera to the route's first and
     * last points, and drops a marker at the destination stored by retrieveBusRoute.
     */
    public void showRoute(BusRoute route, QuadazoMap map) {

        List<Feature> featuresList = new ArrayList<>();
        List<Feature> walkingFeaturesList = new ArrayList<>();

        List<LatLng> coords = new ArrayList<>();

        for (int i = 0; i < route.components.size(); i++) {
            BusRouteComponent component = route.components.get(i);
            // Only the first component's first point is taken, since coords is empty only on the
            // first pass.
            if(coords.size() < 1){
                Log.e("LL", "I: " + i);
                Position p = component.geometry.getCoordinates().get(0);
                Log.e("LL", "X: " + p);
                coords.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }

            if(i == route.components.size() - 1){
                // A route with a single component adds both its first and its last point here.
                Position p = component.geometry.getCoordinates().get(component.geometry.getCoordinates().size() - 1);
                coords.add(new LatLng(p.getLatitude(), p.getLongitude()));
                Log.e("LL", "Y: " + p);
            }

            JsonObject properties = new JsonObject();
            Feature feature = Feature.fromGeometry(component.geometry, properties);

            // Any criteria other than walk, drive included, goes to the bus layer; the color
            // property is what the layer's line color reads.
            if (component.criteria.equals("walk")) {
                properties.addProperty("color", "#2DCBBE");
                walkingFeaturesList.add(feature);
            } else {
                properties.addProperty("color", "#1796CB");
                featuresList.add(feature);
            }
        }

        busRouteLayer.setFeatureCollection(FeatureCollection.fromFeatures(featuresList));
        busRouteWalkingLayer.setFeatureCollection(FeatureCollection.fromFeatures(walkingFeaturesList));
        busRouteLayer.changeVisibility(true);
        busRouteWalkingLayer.changeVisibility(true);

        // Bounds need both end points; for a route with no components coords stays empty and the
        // camera does not move.
        if(coords.size() > 1){
            try {
                LatLngBounds bounds = new LatLngBounds.Builder().includes(coords).build();
                // Padding is 0 left, 30 top, 0 right and 200 bottom, and the camera animates over
                // 200 ms.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0, 30, 0, 200), 200);
            } catch (Exception e){
                Log.e("LL", "Bounding error in bus route handler");
            }
        }

        Icon icon = IconFactory.getInstance(context).fromResource(R.drawable.map_marker);
        // The marker is kept so hideRoute can remove it; a second call without hideRoute
        // overwrites this reference.
        destinationMarker = map.addMarker(new MarkerOptions().position(destination).icon(icon));
    }

    /**
     * One named alternative whose totals are sums over its components in the response's order.
     */
    public static class BusRoute {
        String title;
        List<BusRouteComponent> components;

        BusRoute(String title) {
            this.title = title;
            components = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "BusRoute{" +
                    "title='" + title + '\'' +
                    ", components=" + components +
                    '}';
        }

        /**
         * Returns 0 for a route with no components; the views format this total as seconds.
         */
        public double getTotalTime() {
            double time = 0;
            for (BusRouteComponent component : components) {
                time += component.time;
            }
            return time;
        }

        public double getTotalDistance() {
            double dst = 0;
            for (BusRouteComponent component : components) {
                dst += component.length;
            }
            return dst;
        }

        /**
         * Sums integer fares, so a leg with fare 0 adds nothing.
         */
        public int getTotalFare() {
            int fare = 0;
            for (BusRouteComponent component : components) {
                fare += component.fare;
            }
            return fare;
        }
    }

    /**
     * One leg of a route; criteria walk or drive picks how the views draw it, while any other
     * value is drawn only on the map.
     */
    public static class BusRouteComponent {
        double length;
        double time;
        int fare;
        String criteria;
        List<BusStop> stoppages;
        List<Bus> buses;
        /**
         * Public so map code can read the decoded line; showRoute reads its first and last
         * coordinates.
         */
        public LineString geometry;
        String color;

        BusRouteComponent(String criteria, double length, double time, int fare) {
            this.criteria = criteria;
            this.length = length;
            this.time = time;
            stoppages = new ArrayList<>();
            buses = new ArrayList<>();
            this.fare = fare;
        }

        @Override
        public String toString() {
            return "BusRouteComponent{" +
                    "length=" + length +
                    ", time=" + time +
                    ", fare=" + fare +
                    ", criteria='" + criteria + '\'' +
                    ", stoppages=" + stoppages +
                    ", destinations=" + buses +
                    '}';
        }
    }

    public static class BusStop {
        String title;

        BusStop(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "BusStop{" +
                    "title='" + title + '\'' +
                    '}';
        }
    }

    public static class Bus {
        String title;
        String route;

        Bus(String title, String route) {
            this.title = title;
            this.route = route;
        }

        @Override
        public String toString() {
            return "Bus{" +
                    "title='" + title + '\'' +
                    ", route='" + route + '\'' +
                    '}';
        }
    }


    /**
     * Receives null when the API gave no JSON, otherwise the parsed list.
     */
    public interface OnBusRouteResultCallback {
        void onResultReceived(List<BusRoute> routes);
    }

    /**
     * Builds the detail view for one route: totals at the top, then one inflated view per walk or
     * drive leg with separators between them, while a running clock gives each bus its departure
     * and arrival times.
     */
    public static View getBusRouteContentView(Context context, BusRoute route) {
        final String lang = LocaleHelper.getLanguage(context);

        View root = LayoutInflater.from(context).inflate(R.layout.bus_route_details_content, null);
        TextView timeReq = root.findViewById(R.id.bus_route_time_req);
        // Time and distance are cast to long, dropping any fraction before formatting.
        timeReq.setText(Utils.getSecondsToString((long) route.getTotalTime(), lang));

        TextView distance = root.findViewById(R.id.bus_route_distance);
        distance.setText(Utils.getDistanceToString((long) route.getTotalDistance(), lang));

        TextView moneyReq = root.findViewById(R.id.bus_route_money_req);
        // With fare 50 the range reads 40 to 60; when the language is bn both numbers go through
        // Utils.engToBanglaNumbers.
        int fare = route.getTotalFare();

        // Fare is shown as a range from 80% to 120% of the estimate
        moneyReq.setText(context.getResources().getString(R.string.bus_fare, (lang.equals("bn") ? Utils.engToBanglaNumbers(Math.round(fare * 0.8), 0) : (int) (Math.round(fare * 0.8))), (lang.equals("bn") ? Utils.engToBanglaNumbers(Math.round(fare * 1.2), 0) : (int) Math.round(fare * 1.2))));


        // Current time shifted by six hours
        long curTime = System.currentTimeMillis() + (1000 * 3600 * 6);
        // Each leg moves curTime forward by its time in seconds times 1000, so a 300 s walk before
        // a 900 s ride shows departure 5 minutes and arrival 20 minutes after the start.
        ViewGroup mainHolder = root.findViewById(R.id.bus_route_details_components);
        for (int i = 0; i < route.components.size(); i++) {
            BusRouteComponent component = route.components.get(i);
            View componentView = null;
            if (component.criteria.equals("walk")) {
                // The final walk uses the destination layout instead of the plain walk layout.
                if (i == route.components.size() - 1)
                    componentView = LayoutInflater.from(context).inflate(R.layout.bus_route_details_destination, null);
                else
                    componentView = LayoutInflater.from(context).inflate(R.layout.bus_route_details_walk, null);

                TextView walkTime = componentView.findViewById(R.id.walk_time);
                walkTime.setText(Utils.getSecondsToString((long) component.time, lang));
                TextView walkDistance = componentView.findViewById(R.id.walk_distance);
                walkDistance.setText(Utils.getDistanceToString(component.length, lang));
                // Names the stop the walk leads to, when the next leg has stops.
                if (i < route.components.size() - 1 && route.components.get(i + 1).stoppages.size() > 0) {
                    TextView walkDest = componentView.findViewById(R.id.walk_dest);
                    walkDest.setText(route.components.get(i + 1).stoppages.get(0).title);
                }


                curTime += component.time * 1000;
            } else if (component.criteria.equals("drive")) {
                componentView = LayoutInflater.from(context).inflate(R.layout.bus_route_details_station_to_station, null);
                TextView busStartTv = componentView.findViewById(R.id.start_bus_title);
                // A drive leg expects at least one stop, reading the first as the boarding stop
                // and the last as the alighting stop.
                busStartTv.setText(component.stoppages.get(0).title);

                TextView busEndStopTv = componentView.findViewById(R.id.end_bus_stop_name);
                busEndStopTv.setText(component.stoppages.get(component.stoppages.size() - 1).title);

                TextView fareTv = componentView.findViewById(R.id.component_fare);
                // A fare range is shown only for a positive fare; otherwise the fare view is
                // hidden.
                if (component.fare > 0)
                    fareTv.setText(context.getResources().getString(R.string.bus_fare, (lang.equals("bn") ? Utils.engToBanglaNumbers(Math.round(component.fare * 0.8), 0) : (int) (Math.round(component.fare * 0.8))), (lang.equals("bn") ? Utils.engToBanglaNumbers(Math.round(component.fare * 1.2), 0) : (int) Math.round(component.fare * 1.2))));
                else
                    componentView.findViewById(R.id.component_fare).setVisibility(View.GONE);

                TextView busTimeTv = componentView.findViewById(R.id.bus_route_time);
                // Departure is shown before curTime advances and arrival after, so the two differ
                // by this leg's time.
                busTimeTv.setText(Utils.getFormattedTime(curTime, lang));
                curTime += component.time * 1000;


                TextView busEndStopTimeTv = componentView.findViewById(R.id.end_bus_stop_time);
                busEndStopTimeTv.setText(Utils.getFormattedTime(curTime, lang));

                ViewGroup stoppageListHolder = componentView.findViewById(R.id.bus_stop_list_holder);
                // Only stops between the first and last are listed: five stops give rows for
                // indexes 1 to 3.
                for (int j = 1; j < component.stoppages.size() - 1; j++) {
                    View v = LayoutInflater.from(context).inflate(R.layout.bus_details_route_stoppage_item, null);
                    TextView stoppageTv = v.findViewById(R.id.stoppage_name);
                    stoppageTv.setText(component.stoppages.get(j).title);
                    stoppageListHolder.addView(v);
                }

                // Tapping the open list hides it; tapping the stop count below toggles it back.
                stoppageListHolder.setOnClickListener((v) -> {
                    stoppageListHolder.setVisibility(View.GONE);
                });

                ViewGroup busListHolder = componentView.findViewById(R.id.bus_list_holder);
                for (int j = 0; j < component.buses.size(); j++) {
                    View v = LayoutInflater.from(context).inflate(R.layout.bus_details_route_bus_item, null);
                    TextView busTitle = v.findViewById(R.id.bus_name);
                    busTitle.setText(component.buses.get(j).title);
                    TextView busRouteTitle = v.findViewById(R.id.bus_type);
                    busRouteTitle.setText(component.buses.get(j).route);
                    busListHolder.addView(v);
                }

                busListHolder.setOnClickListener((v) -> {
                    busListHolder.setVisibility(View.GONE);
                });


                TextView busCount = componentView.findViewById(R.id.bus_count);
                TextView busStopCount = componentView.findViewById(R.id.bus_station_count);
                busCount.setText(context.getString(R.string.bus_route_details_bus_count,
                        lang.equals("bn") ? Utils.engToBanglaNumbers(component.buses.size(), 0) : component.buses.size()
                ));
                // Count of intermediate stops, size minus 2, matching the rows listed above.
                busStopCount.setText(context.getString(R.string.bus_route_details_stop_count,
                        lang.equals("bn") ? Utils.engToBanglaNumbers(component.stoppages.size() - 2, 0) : (component.stoppages.size() - 2)
                ));
                busCount.setOnClickListener(v -> {
                    busListHolder.setVisibility(busListHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                });
                busStopCount.setOnClickListener(v -> {
                    stoppageListHolder.setVisibility(stoppageListHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                });


            }

            // Legs other than walk or drive add nothing, and no separator follows the last leg.
            if (componentView != null) {
                mainHolder.addView(componentView);
                if (i < route.components.size() - 1)
                    mainHolder.addView(LayoutInflater.from(context).inflate(R.layout.bus_route_details_separator_layout, null));
            }
        }

        return root;
    }

    /**
     * Shows each route as a row with title, total time and a strip of leg views; a tap on the row,
     * the strip or the scroll view selects the route.
     */
    public static class BusRouteResultAdapter extends RecyclerView.Adapter<BusRouteResultViewHolder> {

        List<BusRoute> mItems;
        Context context;
        OnBusRouteSelectedCallback selectedCallback;
        String lang;

        public BusRouteResultAdapter(Context context, List<BusRoute> routes, OnBusRouteSelectedCallback selectedCallback) {
            mItems = routes;
            this.context = context;
            this.selectedCallback = selectedCallback;
            // The language is read once here, so rows keep it until a new adapter is built.
            lang = LocaleHelper.getLanguage(context);
        }

        @Override
        public BusRouteResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.bus_nav_result_list_item, parent, false);
            return new BusRouteResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BusRouteResultViewHolder holder, int position) {
            BusRoute item = mItems.get(position);
            holder.titleView.setText(item.title);

            holder.totalTimeView.setText(Utils.getSecondsToString((long) item.getTotalTime(), lang));
            // Rows are recycled, so leg views from a previous bind are removed before new ones are
            // added.
            holder.componentRootView.removeAllViews();

            for (BusRouteComponent component : item.components) {
                View componentView = null;
                if (component.criteria.equals("walk")) {
                    componentView = LayoutInflater.from(context).inflate(R.layout.bus_nav_result_stoppage_walk_item, null);
                } else if (component.criteria.equals("drive")) {
                    componentView = LayoutInflater.from(context).inflate(R.layout.bus_nav_result_stoppage_item, null);
                    TextView busCountTv = componentView.findViewById(R.id.bus_count);
                    busCountTv.setText(lang.equals("bn") ? Utils.engToBanglaNumbers(component.buses.size(), 0) : ("" + component.buses.size()));
                }
                if (componentView != null) {
                    TextView tv = componentView.findViewById(R.id.time);
                    tv.setText(Utils.getSecondsToStringShort((long) component.time, lang));
                    holder.componentRootView.addView(componentView);
                }
            }


            holder.itemView.setOnClickListener((view) -> selectedCallback.OnBusRouteSelected(item));
            holder.componentRootView.setOnClickListener((view) -> selectedCallback.OnBusRouteSelected(item));

            // A single tap on the scroll view selects the route, while returning false from the
            // touch listener leaves scrolling to the scroll view.
            GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    selectedCallback.OnBusRouteSelected(item);
                    return false;
                }
            });

            holder.busNavScrollView.setOnTouchListener((v, e) -> {
                gestureDetector.onTouchEvent(e);
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Replaces the list reference and rebinds every row.
         */
        public void resetData(List<BusRoute> routes) {
            mItems = routes;
            notifyDataSetChanged();
        }

    }


    public interface OnBusRouteSelectedCallback {
        void OnBusRouteSelected(BusRoute route);
    }


    /**
     * Caches the row's views, found once when the holder is created.
     */
    private static class BusRouteResultViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, totalTimeView;
        private ViewGroup componentRootView;
        private HorizontalScrollView busNavScrollView;

        public BusRouteResultViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            totalTimeView = view.findViewById(R.id.total_time);
            componentRootView = view.findViewById(R.id.bus_line);
            busNavScrollView = view.findViewById(R.id.bus_nav_scroll_view);
        }
    }
}
