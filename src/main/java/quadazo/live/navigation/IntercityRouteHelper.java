/*
 * Fetches intercity train and bus data from a transport backend through Volley and turns it into
 * result lists and detail screens. getTrainStations and getBusStations search stops,
 * getTrainRoutes and getBusRoutes take two SearchResultItem endpoints and produce items for
 * TrainResultAdapter or BusResultAdapter, and the detail requests take the same endpoints plus one
 * of those items. Each request parses its JSON in parseNetworkResponse and reports to a callback
 * with code 200 on success, or null with the error's HTTP status, 0 when no response arrived.
 * getTrainRouteContentView and getBusRouteContentView then render a details result as a stop
 * timeline whose in-between stops collapse into expandable lists.
 */
package quadazo.live.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.auth.AuthManager;
import quadazo.live.misc.WebViewActivity;
import quadazo.live.search.SearchResultItem;
import quadazo.maps.QuadazoMapAPI;
import quadazo.maps.SearchAPI;
import quadazo.maps.api.Constants;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields or instance methods: every member is a static nested type, a static
 * helper or a static constant.
 */
public class IntercityRouteHelper {


    /**
     * One row of a train search result, filled by getTrainRoutes; name and both times are display
     * text already, while fare is bare "min-max" text without the currency sign, which
     * bindTrainResultViewHolder prepends.
     */
    public static class TrainResultItem {
        String name;
        String offDays;
        String arrivalTime;
        String departureTime;
        String fare;
        /**
         * Backend train identifier, sent as train_id_org in the details request and appended after
         * "TR " in the tracking SMS body.
         */
        public String trainIdOrg;
        public int id;
    }

    /**
     * One stop of a train route as display text: the station name and its time already run through
     * Utils.getFormattedTime24h for the request language.
     */
    private static class TrainStoppage {
        String name;
        String time;

        public TrainStoppage(String name, String time) {
            this.name = name;
            this.time = time;
        }

        @Override
        public String toString() {
            return "TrainStoppage{" +
                    "name='" + name + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    /**
     * A seat class parsed from the details "fares" array; name comes from the train_seat_names
     * resource and fare is the display string built in getTrainRouteDetails, which stays null when
     * every fare number is zero.
     */
    private static class TrainSeatInfo {
        String fare;
        String name;
        /**
         * Drawable from ICON_RES picked by the class's index in SEAT_IDS, or train_shovon_chair
         * for an unknown class.
         */
        int iconRes;

        @Override
        public String toString() {
            return "TrainSeatInfo{" +
                    "fare='" + fare + '\'' +
                    ", name='" + name + '\'' +
                    ", iconRes=" + iconRes +
                    '}';
        }
    }

    /**
     * Parsed result of getTrainRouteDetails: the TrainResultItem passed to the request, the full
     * stop list, the seat classes and the positions of the chosen source and destination within
     * stoppages.
     */
    static public class TrainRoute {
        TrainResultItem info;
        List<TrainStoppage> stoppages = new ArrayList<>();
        List<TrainSeatInfo> seats = new ArrayList<>();
        /**
         * Indexes into stoppages read from from_index and to_index; getTrainRouteContentView keeps
         * these rows visible and collapses the stops between them, so both must be smaller than
         * stoppages.size() or the collapse loop reads past the list.
         */
        int sourceIndex, destIndex;
        /**
         * From the response's tracking flag; when false the track button is hidden instead of
         * opening the SMS composer.
         */
        boolean trackable;

        @Override
        public String toString() {
            return "TrainRoute{" +
                    "info=" + info +
                    ", stoppages=" + stoppages +
                    ", seats=" + seats +
                    ", sourceIndex=" + sourceIndex +
                    ", destIndex=" + destIndex +
                    '}';
        }
    }

    /**
     * Caches the five text views of a train row; it is built both on list item views and on the
     * whole details content view, so both layouts must carry these ids.
     */
    private static class TrainResultViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView fare;
        TextView departure;
        TextView arrival;
        TextView offDays;

        public TrainResultViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            fare = (TextView) view.findViewById(R.id.fare);
            departure = (TextView) view.findViewById(R.id.departure_time);
            arrival = (TextView) view.findViewById(R.id.arrival_time);
            offDays = (TextView) view.findViewById(R.id.off_days);
        }

    }

    /**
     * Shows TrainResultItem rows from the list it was given, binding each through
     * bindTrainResultViewHolder and forwarding taps to the selection callback.
     */
    public static class TrainResultAdapter extends RecyclerView.Adapter<TrainResultViewHolder>
    {
        private final List<TrainResultItem> results;
        private final Context context;
        private final OnTrainRouteSelectedCallback selectedCallback;

        /**
         * Keeps the caller's list reference, so later changes to that list show only after the
         * usual RecyclerView notify calls.
         */
        public TrainResultAdapter(Context context, List<TrainResultItem> results, OnTrainRouteSelectedCallback selectedCallback) {
            this.context = context;
            this.results = results;
            this.selectedCallback = selectedCallback;
        }

        @Override
        public TrainResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against parent without attaching gives the row the RecyclerView's layout
            // params while leaving attachment to the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.train_nav_result_list_item, parent, false);
            return new TrainResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrainResultViewHolder holder, int position) {
            TrainResultItem item = results.get(position);
            bindTrainResultViewHolder(context, holder, item, selectedCallback);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Fills a train row from item; shared by the adapter and the details view, which passes a null
     * callback so its header row gets no click action.
     */
    private static void bindTrainResultViewHolder(Context context, TrainResultViewHolder holder, TrainResultItem item, OnTrainRouteSelectedCallback selectedCallback) {
        holder.title.setText(item.name);
        // item.fare is bare "min-max" text, so the taka sign is added here; e.g. "350-700" shows
        // as "৳ 350-700".
        holder.fare.setText("৳ " + item.fare);
        holder.arrival.setText(Utils.fromHtml(context.getResources().getString(R.string.train_arrival_time, item.arrivalTime)));
        holder.departure.setText(Utils.fromHtml(context.getResources().getString(R.string.train_departure_time, item.departureTime)));
        // Off days show only for text of two or more characters; null, empty or one-character
        // values hide the row with GONE so it takes no space. Both branches set visibility because
        // a recycled holder keeps whatever state it was last given.
        if (item.offDays != null && item.offDays.length() >= 2) {
            holder.offDays.setText(Utils.fromHtml(context.getResources().getString(R.string.train_off_days, item.offDays)));
            holder.offDays.setVisibility(View.VISIBLE);
        } else {
            holder.offDays.setVisibility(View.GONE);
        }
        // Each bind with a callback replaces the listener, so a recycled row reports its current
        // item rather than the one it showed before.
        if (selectedCallback != null) {
            holder.itemView.setOnClickListener(v -> selectedCallback.onTrainRouteSelected(item));
        }
    }

    public interface OnTrainRouteSelectedCallback {
        void onTrainRouteSelected(TrainResultItem info);
    }

    /**
     * Backend seat class ids; a class's position here selects both its icon in ICON_RES and its
     * label in the train_seat_names string array, so all three must keep the same order and cover
     * all eleven ids.
     */
    static final List<String> SEAT_IDS = Arrays.asList("2nd_class", "2nd_mail", "commuter", "shulov", "shovon",
            "shovon_chair", "1c_seat", "1c_berth", "snigdha", "ac_seat", "ac_berth");

    /**
     * Icons parallel to SEAT_IDS, one per id at the same index.
     */
    static final int[] ICON_RES = {R.drawable.train_shovon_chair,
            R.drawable.train_shovon_chair,
            R.drawable.train_shovon_chair,
            R.drawable.train_shovon_chair,
            R.drawable.train_shovon_chair,
            R.drawable.train_shovon_chair,
            R.drawable.train_1st_class_chair,
            R.drawable.train_first_class_berth,
            R.drawable.train_shovon_chair,
            R.drawable.train_ac_chair,
            R.drawable.train_ac_berth
    };

    private final static String TAG = "INtercityRouteHelper";

    /**
     * Builds the train details view: the header reuses the list row binding, then seat classes and
     * the stop timeline are added. Rows are drawn for the first stop, the stops at sourceIndex and
     * destIndex, and the last stop; each run of stops between two drawn rows goes into a hidden
     * list on the row above it, which toggles when that row's expander is tapped.
     */
    public static View getTrainRouteContentView(Context context, TrainRoute trainRoute) {
        Log.e("LL", "TRAIN: " + trainRoute);
        String language = LocaleHelper.getLanguage(context);
        boolean isBangla = language.equals("bn");
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.train_route_details_content, null);

        // Track and ticket start visible and details hidden; the track button is hidden again
        // below when the route cannot be tracked.
        contentView.findViewById(R.id.btn_track).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.btn_ticket).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.btn_details).setVisibility(View.GONE);


        // The content layout carries the same row ids as a list item, so a TrainResultViewHolder
        // over it lets bindTrainResultViewHolder fill the header.
        TrainResultViewHolder holder = new TrainResultViewHolder(contentView);
        bindTrainResultViewHolder(context, holder, trainRoute.info, null);
        // The row's margins come from the list item styling; zeroing them lets the header sit
        // flush inside the details content. The cast needs item_root's layout params to be
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)contentView.findViewById(R.id.item_root).getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;

        ViewGroup seatHolder = contentView.findViewById(R.id.train_seat_holder);
        if (trainRoute.trackable) {
            contentView.findViewById(R.id.btn_track).setOnClickListener(v -> {
                // Opens the SMS app with a fixed recipient and the body "TR " plus trainIdOrg,
                // e.g. "TR 701" for id 701; ACTION_VIEW only opens the composer, so the user still
                // sends it.
                String smsPrefix = "TR " + trainRoute.info.trainIdOrg;
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:16318"));
                sendIntent.putExtra("sms_body", smsPrefix);
                context.startActivity(sendIntent);
            });
        } else {
            contentView.findViewById(R.id.btn_track).setVisibility(View.GONE);
        }

        // Opens WebViewActivity with the ticket title string and a fixed booking page as its
        // "title" and "url" extras.
        contentView.findViewById(R.id.btn_ticket).setOnClickListener(view -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", context.getResources().getString(R.string.ticket));
            intent.putExtra("url", "http://www.esheba.cnsbd.com/");
            context.startActivity(intent);
        });

        // One inflated row per seat class, in response order, with label, fare text and icon; a
        // null fare shows as empty text.
        for (TrainSeatInfo seat : trainRoute.seats) {
            View view = inflater.inflate(R.layout.train_details_seat_item, null);
            ((TextView) view.findViewById(R.id.name)).setText(seat.name);
            ((TextView) view.findViewById(R.id.fare)).setText(seat.fare);
            ((ImageView) view.findViewById(R.id.seat_icon)).setImageResource(seat.iconRes);

            seatHolder.addView(view);
        }

        ViewGroup routeHolder = contentView.findViewById(R.id.train_route_details_components);
        // Walks the stops while skipping collapsed ones by moving i inside the body. Example with
        // eight stops, sourceIndex 2 and destIndex 5: row 0 collapses stop 1, row 2 collapses
        // stops 3 and 4, row 5 collapses stop 6, and row 7 is drawn as the last stop, so four rows
        // are visible.
        for (int i = 0; i < trainRoute.stoppages.size(); i++) {
            View stoppageItem = inflater.inflate(R.layout.train_details_station_item, null);

            routeHolder.addView(stoppageItem);
            // Only the very first row loses the connecting line above its circle.
            if (i == 0) {
                stoppageItem.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
            }
            // The last stop loses the line below and the separator; this check uses i before any
            // skip, which holds because a skip always stops short of the last index.
            if (i == trainRoute.stoppages.size() - 1) {
                stoppageItem.findViewById(R.id.vertical_line_bottom).setVisibility(View.GONE);
                stoppageItem.findViewById(R.id.bottom_sep).setVisibility(View.GONE);
            }

            TrainStoppage stoppage = trainRoute.stoppages.get(i);
            ((TextView)stoppageItem.findViewById(R.id.start_bus_title)).setText(stoppage.name);
            ((TextView)stoppageItem.findViewById(R.id.bus_route_time)).setText(stoppage.time);

            // When the following stop is the source or destination there is nothing to collapse,
            // so the expander is hidden and this row gets the intermediate circle; i is left alone
            // and the next stop is drawn as its own row.
            int next = i + 1;
            if (next == trainRoute.sourceIndex || next == trainRoute.destIndex) {
                stoppageItem.findViewById(R.id.inner_list_holder).setVisibility(View.GONE);
                stoppageItem.findViewById(R.id.circle_indicator).setBackgroundResource(R.drawable.bus_station_intermediate);
            } else {
                // end is the next stop that gets its own row: the source while before it, the
                // destination while before that, otherwise the last stop. In the eight-stop
                // example, i = 2 gives end = 5.
                int end;
                ViewGroup list = stoppageItem.findViewById(R.id.bus_list_holder);

                // Actually find the index of next stoppage that actually be added to list
                if (i < trainRoute.sourceIndex) {
                    end = trainRoute.sourceIndex;
                } else if (i < trainRoute.destIndex) {
                    end = trainRoute.destIndex;
                } else {
                    end = trainRoute.stoppages.size() - 1;
                }
                TextView busCount = stoppageItem.findViewById(R.id.bus_count);
                // Counts the hidden stops as end - i - 1, e.g. i = 2 and end = 5 gives 2, in
                // Bangla digits for bn. For the last row this is -1, but that row's expander is
                // hidden below.
                busCount.setText(context.getResources().getString(R.string.train_route_details_stop_count,
                        isBangla ? Utils.engToBanglaNumbers(end - i - 1, 0) : end - i - 1));

                // Adds stops next through end - 1, each with its name and time, to this row's
                // list; j keeps its final value for the skip.
                int j = next;
                for (; j < end; j++) {
                    TrainStoppage busStoppage = trainRoute.stoppages.get(j);
                    ViewGroup item = (ViewGroup) inflater.inflate(R.layout.bus_details_route_stoppage_item, null);

                    ((TextView)item.findViewById(R.id.stoppage_name)).setText(busStoppage.name);
                    TextView busTime = (TextView) item.findViewById(R.id.stoppage_time);
                    busTime.setVisibility(View.VISIBLE);
                    busTime.setText(busStoppage.time);
                    list.addView(item);
                }

                // The list starts collapsed, and tapping the open list closes it again.
                list.setVisibility(View.GONE);
                list.setOnClickListener((v) -> list.setVisibility(View.GONE));

                // Tapping the expander toggles the list between VISIBLE and GONE.
                stoppageItem.findViewById(R.id.inner_list_holder).setOnClickListener(v -> {
                    list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                });

                // Jumps so the loop's i++ lands on end; e.g. i = 2 and end = 5 leave j = 5 and i =
                // 4, so stop 5 is drawn next. If next is already at or past end, j equals next and
                // i is unchanged.
                i = j - 1;
            }
            // The last stop never has an expander; its circle is the intermediate one unless that
            // stop is itself the destination.
            if (i == trainRoute.stoppages.size() - 1) {
                stoppageItem.findViewById(R.id.inner_list_holder).setVisibility(View.GONE);
                if (i != trainRoute.destIndex) {
                    stoppageItem.findViewById(R.id.circle_indicator).setBackgroundResource(R.drawable.bus_station_intermediate);
                }
            }
        }

        return contentView;
    }

    public interface OnTrainRouteDetailsFetchedCallback {
        void onFetched(TrainRoute trainRoute, int errCode);
    }

    /**
     * Requests the full stop list, seat fares and tracking flag of one train between two stations,
     * and reports a TrainRoute with code 200, or null with the error status. The returned Request
     * is already queued and can be cancelled through Volley.
     */
    public static Request getTrainRouteDetails(Context context, SearchResultItem source,
                                               SearchResultItem destination, final String language,
                                               final TrainResultItem train,
                                               final OnTrainRouteDetailsFetchedCallback callback) {

        // Query values are concatenated without encoding, so ids, language and trainIdOrg must
        // already be URL-safe.
        String url = Constants.TRANSPORT_TRAIN_DETAIL + "?language=" + language + "&from_id=" + source.id
                + "&to_id=" + destination.id + "&train_id_org=" + train.trainIdOrg;
        Log.e("LL", "URL: " + url);

        JsonRequest<TrainRoute> jsonRequest = new JsonRequest<TrainRoute>(Request.Method.GET, url, null,
                response -> {
                    callback.onFetched(response, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    // networkResponse is null for timeouts and connection failures, which is
                    // reported as code 0.
                    callback.onFetched(null, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<TrainRoute> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                String str = new String(response.data, Charset.forName("UTF-8"));
                TrainRoute route = new TrainRoute();
                final boolean isBangla = language.equals("bn");
                try {
                    JSONObject start = new JSONObject(str);
                    // getBoolean, getJSONArray and getInt throw JSONException when a key is
                    // missing or of the wrong type, which ends parsing and yields a null route.
                    route.trackable = start.getBoolean("tracking");
                    JSONArray stoppages = start.getJSONArray("stoppages");
                    for (int i = 0; i < stoppages.length(); i++) {
                        JSONObject jsonObject = stoppages.getJSONObject(i);
                        route.stoppages.add(new TrainStoppage(jsonObject.getString("name"),
                                Utils.getFormattedTime24h(jsonObject.getString("time"), language)));
                    }

                    // Labels for SEAT_IDS in the same order, loaded from resources for the current
                    // locale.
                    String[] seatNames = context.getResources().getStringArray(R.array.train_seat_names);
                    JSONArray fares = start.getJSONArray("fares");
                    for (int i = 0; i < fares.length(); i++) {
                        JSONObject jsonObject = fares.getJSONObject(i);
                        TrainSeatInfo seat = new TrainSeatInfo();
                        // Unknown class ids give index -1, which maps to an empty label and the
                        // default chair icon instead of an array lookup.
                        int index = SEAT_IDS.indexOf(jsonObject.getString("name"));
                        seat.name = index == -1 ? "" : seatNames[index];
                        seat.iconRes = index == -1 ? R.drawable.train_shovon_chair : ICON_RES[index];

                        // fare holds the minimum and, optionally, the maximum fare of the seat class
                        JSONArray fare = jsonObject.getJSONArray("fare");
                        // [350, 700] gives "৳ 350-700", [350] gives "৳ 350" and [0, 700] gives
                        // "৳ 700", with Bangla digits when the language is bn. An empty array gives
                        // an empty fare.
                        if (fare.length() > 0) {
                            int minFare = fare.getInt(0);
                            // A fare of 0 counts as absent, so [0, 0] leaves seat.fare null.
                            if (minFare > 0) {
                                seat.fare = "৳ " + (isBangla ? Utils.engToBanglaNumbers(minFare, 0) : minFare);
                            }
                            if (fare.length() > 1) {
                                int maxFare = fare.getInt(1);
                                if (maxFare > 0) {
                                    seat.fare = (seat.fare == null ? "৳ " : seat.fare + "-") + (isBangla ? Utils.engToBanglaNumbers(maxFare, 0) : maxFare);
                                }
                            }
                        } else {
                            seat.fare = "";
                        }
                        route.seats.add(seat);
                    }

                    // The route reuses the item passed in, so the details header shows the same
                    // name, times and fare as the list row.
                    route.info = train;
                    route.sourceIndex = start.getInt("from_index");
                    route.destIndex = start.getInt("to_index");
                    return Response.success(route, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                // Reached only after a JSONException: the null is delivered as a success, so the
                // callback gets a null route with code 200 and must check for it.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                AuthManager.getInstance(context).getUser().getAccessToken();
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }


    public interface OnBusRoutesFetchedCallback {
        void onBusRoutesFetch(List<BusResultItem> buses, int errCode);
    }

    public interface OnTrainRoutesFetchedCallback {
        void onTrainRoutesFetch(List<TrainResultItem> trains, int errCode);
    }

    /**
     * Requests the trains that run between two stations; each array element becomes a
     * TrainResultItem with times formatted for language and a min-max fare string.
     */
    public static Request getTrainRoutes(Context context, SearchResultItem source,
                                         SearchResultItem destination, final String language,
                                         final OnTrainRoutesFetchedCallback callback) {


        // Each endpoint sends its id and its source field, the latter as from_type and to_type.
        String url = Constants.TRANSPORT_TRAIN_ROUTE + "?language=" + language
                + "&from_type=" + source.source + "&to_type=" + destination.source + "&from_id=" + source.id
                + "&to_id=" + destination.id;


        Log.d(TAG, "getTrainRoutes:  url is   :  "+ url);
        Log.e("LL", "URL: " + url);

        JsonRequest<List<TrainResultItem>> jsonRequest = new JsonRequest<List<TrainResultItem>>(Request.Method.GET, url, null,
                response -> {
                    callback.onTrainRoutesFetch(response, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    callback.onTrainRoutesFetch(null, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<List<TrainResultItem>> parseNetworkResponse(NetworkResponse response) {
                String str = new String(response.data, Charset.forName("UTF-8"));
                final boolean isBangla = language.equals("bn");
                try {
                    JSONArray start = new JSONArray(str);
                    List<TrainResultItem> items = new ArrayList<>();
                    for (int i = 0; i < start.length(); i++) {
                        TrainResultItem item = new TrainResultItem();
                        JSONObject jsonObject = start.getJSONObject(i);

                        item.id = jsonObject.getInt("train_id");
                        item.trainIdOrg = jsonObject.getString("train_id_org");

                        item.name = jsonObject.getString("train_name");
                        // offday is kept as sent; bindTrainResultViewHolder hides it when shorter
                        // than two characters.
                        item.offDays = jsonObject.getString("offday");
                        item.arrivalTime = Utils.getFormattedTime24h(jsonObject.getString("to_time"), language);
                        item.departureTime = Utils.getFormattedTime24h(jsonObject.getString("start_time"), language);
                        // Builds "min-max" from min_fare and max_fare, e.g. 350 and 700 give
                        // "350-700", in Bangla digits for bn; unlike the details fares, zero
                        // values are kept.
                        item.fare = (isBangla ? Utils.engToBanglaNumbers(jsonObject.getInt("min_fare"), 0) : jsonObject.getInt("min_fare"))
                                + "-" + (isBangla ? Utils.engToBanglaNumbers(jsonObject.getInt("max_fare"), 0) : jsonObject.getInt("max_fare"));

                        items.add(item);
                    }
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                // As in the details request, a malformed body reaches the callback as a null list
                // with code 200.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }



    /**
     * Searches train stations by text: with no source it matches starting stations by from_string,
     * otherwise it lists destinations reachable from source that match to_string. requestId is
     * passed back unchanged with every result and error.
     */
    public static Request getTrainStations(Context context, SearchResultItem source, String query,
                                           final int requestId,
                                           final int limit,
                                           final String language,
                                           final SearchAPI.OnSearchAPIResult callback) {
        try {
            // Encodes the query for the URL, e.g. a space becomes "+"; Java always supports UTF-8,
            // so the catch only logs.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("LL", "URL Encode error");
        }

        String url;
        // A non-null source switches to the destination endpoint and adds its id and source field.
        if(source != null ) {
            url =
                    Constants.TRANSPORT_TRAIN_DEST + "?language=" + language + "&from_id=" + source.id +
                            "&from_type="+source.source + "&to_string=" + query;
        }else {
             url = Constants.TRAIN_SEARCH_STATION + "?from_string=" + query + "&language=" + language;

        }


        Log.e("LL", "URL: " + url);

        JsonRequest<List<SearchAPI.SearchResultItem>> jsonRequest = new JsonRequest<List<SearchAPI.SearchResultItem>>(Request.Method.GET, url, null,
                response -> {
                    callback.onResult(response, requestId, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    callback.onResult(null, requestId, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<List<SearchAPI.SearchResultItem>> parseNetworkResponse(NetworkResponse response) {
                String str = new String(response.data, Charset.forName("UTF-8"));
                try {
                    JSONArray start = new JSONArray(str);
                    List<SearchAPI.SearchResultItem> items = new ArrayList<>();
                    for (int i = 0; i < start.length(); i++) {
                        SearchAPI.SearchResultItem item = new SearchAPI.SearchResultItem();
                        JSONObject jsonObject = start.getJSONObject(i);
                        item.name = jsonObject.getString("name");
                        item.id = jsonObject.getString("id");
                        // The response carries no coordinates, so each item gets position (0, 0).
                        item.position = new LatLng(0.0,0.0);
                        // the backend returns "type", which is kept as the item's source
                        item.source = jsonObject.getString("type");
                        // type mirrors source, so code reading either field sees the backend type.
                        item.type = item.source;
                        // address is optional; optString returns an empty string when it is
                        // absent.
                        item.description = jsonObject.optString("address");
                        items.add(item);
                    }
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }



    // converts ASCII digits to Bangla digits, leaving other characters unchanged
    public static String getdateInBangla(String string) {

        // eng and ban are parallel: the digit at index j in eng maps to the Bangla digit at the
        // same index.
        Character[] eng = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        Character[] ban = {'০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯'};
        char[] sourceString = string.toCharArray();
        String timeInBn = "";
        Character currentChar;
        // Each character is checked against all ten digits; e.g. "10:30" becomes "১০:৩০" and the
        // colon passes through.
        for (int i = 0; i < sourceString.length; i++) {
            currentChar = ' ';
            for (int j = 0; j < 10; j++) {
                if (sourceString[i] == eng[j]) {
                    currentChar = ban[j];
                    break;
                } else {
                    // Set on every failed comparison, so a non-digit ends the inner loop holding
                    // its own value, while a digit breaks out holding its Bangla form.
                    currentChar = sourceString[i];
                }
            }
            // Builds the result by repeated concatenation, one step per input character; an empty
            // input returns an empty string, and null throws NullPointerException at toCharArray.
            timeInBn += currentChar;
        }

        return timeInBn;
    }


    /**
     * Caches the four text views of a bus row and formats the schedule text of regular buses.
     */
    private static class BusResultViewHolder extends RecyclerView.ViewHolder {


        TextView title;
        TextView fare;
        TextView departure;
        TextView type;

        public BusResultViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            fare = (TextView) view.findViewById(R.id.fare);
            departure = (TextView) view.findViewById(R.id.departure_time);
            type = (TextView) view.findViewById(R.id.type);

        }

        /**
         * Returns 0 for an hour before 12 and 1 otherwise, e.g. "11:45" gives 0 and "12:00" gives
         * 1; a non-numeric hour throws NumberFormatException. Integer.valueOf also parses Bangla
         * digits, since Java accepts any Unicode decimal digit.
         */
        public  int getType(String startingTime) {
            if (Integer.valueOf(startingTime.split(":")[0]) < 12) {
                return 0;
            } else
                return 1;
        }
        /**
         * Builds the regular-bus schedule text for both languages: a period word and hour for the
         * start, the from string, a period word and hour for the end, the until string, then
         * period and the interval string. Only the hour part of each time is printed, as written,
         * so "07:00" prints "07".
         */
        public  String buildStringBangla(String startingTime, String endingTime, int period) {


            Context context = itemView.getContext();
            String string = "";

            // Start hours 6 to 11 are morning and 0 to 5 night; from 12, hours up to 15 are noon,
            // 16 to 18 afternoon and 19 or later night. E.g. "17:30" is afternoon.
            if(getType(startingTime) == 0) {
                if (Integer.valueOf(startingTime.split(":")[0]) >= 6) {
                    string = string + context.getString(R.string.morning);
                }else
                    string = string + context.getString(R.string.night);
            }else {
                if (Integer.valueOf(startingTime.split(":")[0]) <= 15) {
                    string = string + context.getString(R.string.noon);
                } else if (Integer.valueOf(startingTime.split(":")[0]) > 15 && Integer.valueOf(startingTime.split(":")[0]) < 19) {
                    string = string + context.getString(R.string.afternoon);
                }else
                    string = string + context.getString(R.string.night);
            }

            // Appends a space, the start hour and the from string, with no space before the end's
            // period word.
            string += " "+ startingTime.split(":")[0] + context.getString(R.string.bus_regular_from);
            // The end time uses the same bands; e.g. "07:00" to "22:00" every 30 gives morning,
            // 07, from, night, 22, until, then 30 and the interval string.
            if(getType(endingTime) == 0) {
                if (Integer.valueOf(endingTime.split(":")[0]) >= 6) {
                    string = string + context.getString(R.string.morning);
                }else
                    string = string + context.getString(R.string.night);

            }else {
                if (Integer.valueOf(endingTime.split(":")[0]) <= 15 ) {
                    string = string + context.getString(R.string.noon);
                } else if (Integer.valueOf(endingTime.split(":")[0]) > 15  && Integer.valueOf(endingTime.split(":")[0]) < 19) {
                    string = string + context.getString(R.string.afternoon);
                }else
                    string = string + context.getString(R.string.night);
            }

            string += " "+endingTime.split(":")[0] + context.getString(R.string.bus_regular_until);

            // period is appended by string concatenation, so it appears in ASCII digits.
            string += period + context.getString(R.string.bus_regular_interval);
            return string;
        }
    }


    /**
     * Shows BusResultItem rows, binding each through bindBusResultViewHolder and forwarding taps
     * to the selection callback; the caller's list is used directly.
     */
    public static class BusResultAdapter extends RecyclerView.Adapter<BusResultViewHolder> {
        private final List<BusResultItem> results;
        private final Context context;
        private final OnBusRouteSelectedCallback selectedCallback;

        public BusResultAdapter(Context context, List<BusResultItem> results, OnBusRouteSelectedCallback selectedCallback) {
            this.context = context;
            this.results = results;
            this.selectedCallback = selectedCallback;
        }

        @Override
        public BusResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.intercity_bus_nav_result_list_item, parent, false);
            return new BusResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BusResultViewHolder holder, int position) {
            BusResultItem item = results.get(position);
            bindBusResultViewHolder(context, holder, item, selectedCallback);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Fills a bus row from item: name, fare in the item's language, a departure block and the bus
     * type. The departure text set first is replaced by the block built below.
     */
    private static void bindBusResultViewHolder(Context context, BusResultViewHolder holder, BusResultItem item, OnBusRouteSelectedCallback selectedCallback) {
        holder.title.setText(item.bus_name);

        String string = "";

        holder.departure.setText(Utils.fromHtml(context.getResources().getString(R.string.train_departure_time, item.time)));
        // The block starts with a label on its own line, chosen by isBangla, before the schedule.
        if (item.isBangla)
            string = "\n" + "\u099b\u09be\u09dc\u09be\u09b0 \u09b8\u09ae\u09df " + "\n";
        else
            string = "\n" + "Departure time " + "\n";

        // fare is an int, so it is made a string and, for Bangla, its digits converted; e.g. 550
        // shows as "৳ ৫৫০".
        if (item.isBangla)
            holder.fare.setText("৳ " + getdateInBangla(item.fare + ""));
        else
            holder.fare.setText("৳ " + item.fare);

        // Regular buses show a range with an interval and need at least two entries in times, the
        // first two taken as start and end; other types show the comma-joined time list.
        if (item.type.equals("regular")) {


            if (item.isBangla) {
                // Times are converted to Bangla digits before formatting, which getType can still
                // parse.
                String time = holder.buildStringBangla(getdateInBangla(item.times.get(0)), getdateInBangla(item.times.get(1)), item.interval);
                string += time;
            } else {
                String time = holder.buildStringBangla(item.times.get(0), item.times.get(1), item.interval);

                string += time;

            }
        } else if (item.isBangla) {


            // Non-regular buses list every departure, e.g. "06:00,14:00", with Bangla digits for
            // bn.
            string += getdateInBangla(item.time);
        } else
            string += item.time;

        // The departure view gets the label line followed by the schedule, replacing the text set
        // earlier.
        holder.departure.setText(string);


        // Only ac, non_ac and double_decker set a label; any other value leaves the text view
        // unchanged.
        if (item.bus_type.equals("ac"))
            holder.type.setText(context.getResources().getString(R.string.ac));
        else if (item.bus_type.equals("non_ac"))
            holder.type.setText(context.getResources().getString(R.string.non_ac));
        else if (item.bus_type.equals("double_decker"))
            holder.type.setText(context.getResources().getString(R.string.double_decker));

        // A null callback, as from the details view, adds no click listener.
        if (selectedCallback != null) {

            holder.itemView.setOnClickListener(v -> selectedCallback.onBusRouteSelected(item));
        }
    }

    public interface OnBusRouteSelectedCallback {
        void onBusRouteSelected(BusResultItem info);
    }


    /**
     * One bus from the route search: fare as a number, times as separate strings and as one
     * comma-joined string, and interval only for regular buses. isBangla records the request
     * language so binding needs no locale lookup.
     */
    public static class BusResultItem {
        int fare;
        List<String> times = new ArrayList<>();
        int interval;
        String end_station;
        String bus_name;
        String bus_type;
        String type;
        String time;
        int bus_id;
        boolean isBangla;
    }

    /**
     * Parsed bus details: stop names, source and destination indexes into stoppages, fare,
     * duration, bus type, phone and a lat/lng location, plus the BusResultItem passed to the
     * request.
     */
    public static class BusRoute {
        BusResultItem info;
        List<String> stoppages = new ArrayList<>();
        int sourceIndex, destIndex, fare, duration;
        String busType;
        String phoneNo;
        double lat,lng;


        @Override
        public String toString() {
            return "BusRoute{" +
                    "info=" + info +
                    ", stoppages=" + stoppages +
                    ", sourceIndex=" + sourceIndex +
                    ", destIndex=" + destIndex +
                    '}';
        }
    }

    /**
     * Works like getTrainStations for bus stops, but the destination search takes from_id and
     * from_type from id and type, while source only decides which endpoint is called.
     */
    public static Request getBusStations(Context context, SearchResultItem source, String query,
                                           final int requestId, String id,String type,
                                           final String language,
                                           final SearchAPI.OnSearchAPIResult callback) {
        try {
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("LL", "URL Encode error");
        }

        String url;
        // A non-null source selects the destination endpoint, matched by to_string.
        if(source != null ) {
            url =
                    Constants.BUS_DESTINATION + "?language=" + language  + "&to_string=" + query +"&from_id="+id+"&from_type="+type;


            Log.d(TAG, "getBusStations:     source is not null so now the url is  "+ url);

        }else {
            // Without a source, starting stops are matched by from_string.
            url = Constants.BUS_SOURCE + "?language=" + language + "&from_string=" + query;

        }


        Log.e("LL", "URL: " + url);

        JsonRequest<List<SearchAPI.SearchResultItem>> jsonRequest = new JsonRequest<List<SearchAPI.SearchResultItem>>(Request.Method.GET, url, null,
                response -> {
                    callback.onResult(response, requestId, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    callback.onResult(null, requestId, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<List<SearchAPI.SearchResultItem>> parseNetworkResponse(NetworkResponse response) {
                String str = new String(response.data, Charset.forName("UTF-8"));
                try {
                    JSONArray start = new JSONArray(str);
                    List<SearchAPI.SearchResultItem> items = new ArrayList<>();

                    Log.d(TAG, "parseNetworkResponse:     found some data from bus searching   !!!! ");

                    for (int i = 0; i < start.length(); i++) {
                        SearchAPI.SearchResultItem item = new SearchAPI.SearchResultItem();
                        JSONObject jsonObject = start.getJSONObject(i);
                        item.name = jsonObject.getString("name");
                        item.id = jsonObject.getString("id");
                        item.position = new LatLng(0.0,0.0);
                        // the backend returns "type", which is kept as the item's source
                        item.source = jsonObject.getString("type");
                        item.type = item.source;
                        item.description = jsonObject.optString("address");
                        Log.d(TAG, "parseNetworkResponse:     "+ item.name);
                        items.add(item);
                    }
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }


    /**
     * Requests the buses running between two stations and parses each into a BusResultItem,
     * reporting the list with code 200 or null with the error status.
     */
    public static Request getBusRoutes(Context context, SearchResultItem source,
                                       SearchResultItem destination, final String language,
                                       final OnBusRoutesFetchedCallback callback) {

        // The language query value is fixed to bn; the language argument only sets isBangla on
        // each item.
        String url = Constants.BUS_ROUTE + "?from_id=" + source.id + "&to_id=" + destination.id + "&from_type=" + source.source + "&language=bn&to_type=" + destination.source;

        Log.d(TAG, "getBusRoutes:  url is   :  "+ url);
        Log.e("LL", "URL: " + url);

        JsonRequest<List<BusResultItem>> jsonRequest = new JsonRequest<List<BusResultItem>>(Request.Method.GET, url, null,
                response -> {
                    callback.onBusRoutesFetch(response, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    callback.onBusRoutesFetch(null, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<List<BusResultItem>> parseNetworkResponse(NetworkResponse response) {
                String str = new String(response.data, Charset.forName("UTF-8"));
                final boolean isBangla = language.equals("bn");
                try {
                    JSONArray start = new JSONArray(str);
                    List<BusResultItem> items = new ArrayList<>();
                    Log.d(TAG, "parseNetworkResponse:    size of result is " + start.length());
                    for (int i = 0; i < start.length(); i++) {
                        JSONObject jsonObject = start.getJSONObject(i);
                        BusResultItem item = new BusResultItem();
                        item.times = new ArrayList<>();
                        item.isBangla = isBangla;
                        item.bus_id = (jsonObject.getInt("bus_id"));
                        item.bus_name = jsonObject.getString("bus_name");
                        item.fare = (jsonObject.getInt("fare"));
                        item.end_station = (jsonObject.getString("end_station"));
                        item.bus_type = (jsonObject.getString("bus_type"));
                        item.type = (jsonObject.getString("type"));
                        // interval is read only for regular buses; other types keep 0.
                        if (item.type.equals("regular")) {
                            item.interval = jsonObject.getInt("interval");
                        }
                        String string = "";
                        // Each entry of time is kept in times and also appended after a comma to
                        // build one string.
                        JSONArray jsonArray = jsonObject.getJSONArray("time");

                        if (jsonArray != null) {
                            int len = jsonArray.length();

                            for (int j = 0; j < len; j++) {

                                jsonArray.get(j).toString();
                                string = string + "," + jsonArray.get(j).toString();
                                item.times.add(jsonArray.get(j).toString());

                            }
                        }
                        // Drops the leading comma, e.g. ",06:00,22:00" becomes "06:00,22:00". time
                        // must hold at least one entry, since substring(1) on an empty string
                        // throws StringIndexOutOfBoundsException.
                        item.time = string.substring(1);

                        items.add(item);
                        Log.d(TAG, "parseNetworkResponse:    after from and to destination is selected now i have bus name  " + item.bus_name + i);
                        Log.d(TAG, "parseNetworkResponse:    after from and to destination is selected now i have end station " + item.end_station);
                    }
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }


    public interface OnBusRouteDetailsFetchedCallback {
        void onFetched(BusRoute busRoute, int errCode);
    }


    /**
     * Requests one bus's stop list, indexes, fare, type, phone, duration and location between two
     * stations, identified by bus.bus_id, and reports a BusRoute with code 200 or null with the
     * error status.
     */
    public static Request getBusRouteDetails(Context context, SearchResultItem source,
                                             SearchResultItem destination, final String language,
                                             final BusResultItem bus,
                                             final OnBusRouteDetailsFetchedCallback callback) {

        String url = Constants.BUS_DETAIL + "?from_id=" + source.id + "&to_id=" + destination.id + "&from_type=" + source.source + "&language=" + language + "&bus_id=" + bus.bus_id+ "&to_type=" + destination.source;
        Log.e("LL", "URL: " + url);

        JsonRequest<BusRoute> jsonRequest = new JsonRequest<BusRoute>(Request.Method.GET, url, null,
                response -> {
                    callback.onFetched(response, HttpURLConnection.HTTP_OK);
                },
                error -> {
                    callback.onFetched(null, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    Log.e("LL", error.toString() + " MSG:" + error.getMessage());
                }
        ) {
            @Override
            protected Response<BusRoute> parseNetworkResponse(NetworkResponse response) {
                String str = new String(response.data, Charset.forName("UTF-8"));
                BusRoute item = new BusRoute();
                final boolean isBangla = language.equals("bn");
                try {
                    JSONObject start = new JSONObject(str);
                    // stoppage is an array of plain station names.
                    JSONArray jsonArray = start.getJSONArray("stoppage");
                    for (int i = 0; i < jsonArray.length(); i++) {
                                String station = jsonArray.getString(i);
                                item.stoppages.add(station);
                        Log.d(TAG, "parseNetworkResponse:    this train touches the station   :   "+ station);

                    }
                    // Every remaining key is required; a missing one throws JSONException and the
                    // callback gets null with code 200.
                    item.sourceIndex = start.getInt("from_index");
                    item.destIndex = start.getInt("to_index");
                    item.fare = start.getInt("fare");
                    item.busType = start.getString("bus_type");
                    item.phoneNo = start.getString("phone");
                    item.duration = start.getInt("duration");
                    // location is a nested object holding lat and lng as numbers.
                    JSONObject  ll = start.getJSONObject("location");
                    item.lat = ll.getDouble("lat");
                    item.lng = ll.getDouble("lng");
                    Log.d(TAG, "parseNetworkResponse:    the bus type is   :   "+ item.busType);
                    item.info = bus;
                    return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    Log.e("LL", "Search JSONException: " + e.getMessage());
                }
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return QuadazoMapAPI.getInstance().getHeadersWithToken();
            }
        };

        RequestQueue networkQueue = Utils.getRequestQueue(context);
        networkQueue.add(jsonRequest);

        return jsonRequest;
    }



    /**
     * Draws the same collapsible timeline as getTrainRouteContentView with the same station row
     * layout, but with names only: stop times are hidden and there is no seat, ticket or track
     * section.
     */
    public static View getBusRouteContentView(Context context, IntercityRouteHelper.BusRoute busRoute) {

        Log.e("LL", "BUS : " + busRoute);
        String language = LocaleHelper.getLanguage(context);
        boolean isBangla = language.equals("bn");
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.intercity_bus_route_details_content, null);


        IntercityRouteHelper.BusResultViewHolder holder = new IntercityRouteHelper.BusResultViewHolder(contentView);
        bindBusResultViewHolder(context, holder, busRoute.info, null);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)contentView.findViewById(R.id.item_root).getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;

        // The details button is hidden on the details screen itself.
        contentView.findViewById(R.id.btn_details).setVisibility(View.GONE);

        ViewGroup routeHolder = contentView.findViewById(R.id.bus_route_details_components);
        for (int i = 0; i < busRoute.stoppages.size(); i++) {
            View stoppageItem = inflater.inflate(R.layout.train_details_station_item, null);

            routeHolder.addView(stoppageItem);

            Log.d(TAG, "getBusRouteContentView:     adding a statino to the view holder   "+ busRoute.stoppages.get(i) );


            if (i == 0) {
                stoppageItem.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
            }
            if (i == busRoute.stoppages.size() - 1) {
                stoppageItem.findViewById(R.id.vertical_line_bottom).setVisibility(View.GONE);
                stoppageItem.findViewById(R.id.bottom_sep).setVisibility(View.GONE);
            }

            String station = busRoute.stoppages.get(i);
            ((TextView)stoppageItem.findViewById(R.id.start_bus_title)).setText(station);
            // Bus stops carry no times, so the time view is hidden.
            stoppageItem.findViewById(R.id.bus_route_time).setVisibility(View.GONE);

            int next = i + 1;
            // Collapsing follows the train view: the row before the source or destination has no
            // expander, and any other row folds the stops up to the next drawn row into a hidden
            // list.
            if (next == busRoute.sourceIndex || next == busRoute.destIndex) {
                stoppageItem.findViewById(R.id.inner_list_holder).setVisibility(View.GONE);
                stoppageItem.findViewById(R.id.circle_indicator).setBackgroundResource(R.drawable.bus_station_intermediate);
            } else {
                // end is the source, then the destination, then the last stop; e.g. six stops with
                // sourceIndex 0 and destIndex 3 draw rows 0, 3 and 5, folding stops 1 and 2 under
                // row 0 and stop 4 under row 3.
                int end;
                ViewGroup list = stoppageItem.findViewById(R.id.bus_list_holder);

                // Actually find the index of next stoppage that actually be added to list
                if (i < busRoute.sourceIndex) {
                    end = busRoute.sourceIndex;
                } else if (i < busRoute.destIndex) {
                    end = busRoute.destIndex;
                } else {
                    end = busRoute.stoppages.size() - 1;
                }
                TextView busCount = stoppageItem.findViewById(R.id.bus_count);
                // Hidden stop count, end - i - 1; for i = 0 and end = 3 this is 2.
                busCount.setText(context.getResources().getString(R.string.train_route_details_stop_count,
                        isBangla ? Utils.engToBanglaNumbers(end - i - 1, 0) : end - i - 1));

                int j = next;
                for (; j < end; j++) {
                    String busStoppage = busRoute.stoppages.get(j);
                    ViewGroup item = (ViewGroup) inflater.inflate(R.layout.bus_details_route_stoppage_item, null);

                    ((TextView)item.findViewById(R.id.stoppage_name)).setText(busStoppage);
                    TextView busTime = (TextView) item.findViewById(R.id.stoppage_time);
                    // Collapsed stops also hide their time view.
                    busTime.setVisibility(View.GONE);
                    list.addView(item);
                }

                list.setVisibility(View.GONE);
                list.setOnClickListener((v) -> list.setVisibility(View.GONE));

                stoppageItem.findViewById(R.id.inner_list_holder).setOnClickListener(v -> {
                    list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                });

                // Same skip as the train view, so the next iteration draws stop end.
                i = j - 1;
            }
            // Last stop: no expander, and the intermediate circle unless it is the destination.
            if (i == busRoute.stoppages.size() - 1) {
                stoppageItem.findViewById(R.id.inner_list_holder).setVisibility(View.GONE);
                if (i != busRoute.destIndex) {
                    stoppageItem.findViewById(R.id.circle_indicator).setBackgroundResource(R.drawable.bus_station_intermediate);
                }
            }
        }

        return contentView;

    }


}
