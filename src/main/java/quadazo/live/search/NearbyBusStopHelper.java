/*
 * Holds a RecyclerView adapter, its view holder and a click callback for listing nearby bus
 * stations. The adapter binds each SearchAPI.NearbyStationItem into a holder whose views were
 * looked up once, formats the bus count and distance for the current language, and hands walk and
 * details taps back to the NearbyStationEventCallback it was given.
 */
package quadazo.live.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.maps.SearchAPI;

import java.util.List;

public class NearbyBusStopHelper {

    public static class NearbyBusRouteResultAdapter extends RecyclerView.Adapter<NearbyStationResultViewHolder> {

        List<SearchAPI.NearbyStationItem> mItems;
        Context context;
        NearbyStationEventCallback callback;
        /**
         * Read once in the constructor, so a language change after the adapter is built is not
         * reflected in its rows.
         */
        String lang;
        public NearbyBusRouteResultAdapter(Context context, List<SearchAPI.NearbyStationItem> items,  NearbyStationEventCallback callback) {
            mItems = items;
            this.context = context;
            this.callback = callback;
            lang = LocaleHelper.getLanguage(context);
        }

        @Override
        public NearbyStationResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.bus_nearby_station_list_item, parent, false);
            return new NearbyStationResultViewHolder(v);
        }

        @Override
        public void onBindViewHolder(NearbyStationResultViewHolder holder, int position) {

            final SearchAPI.NearbyStationItem item = mItems.get(position);

            holder.titleView.setText(item.title);


            // For "bn" the count goes through Utils.engToBanglaNumbers before formatting; for any
            // other language the raw busCount is the format argument.
            holder.busCountView.setText(context.getResources().getString(R.string.nearby_station_bus_count,
                    lang.equals("bn") ? Utils.engToBanglaNumbers(item.busCount,0) : item.busCount));

            holder.distanceView.setText(Utils.getDistanceToString(item.distance,lang));

            // i is shared by both loops: the first shows at most five destinations, the second
            // hides every slot left up to index 5. With 3 destinations slots 0 to 2 show and 3 to
            // 5 are gone; with 8, slots 0 to 4 show and slot 5 is gone. Hiding is needed because a
            // recycled holder keeps the visibility of its earlier bind.
            int i = 0;

            for (; i < 5 && i < item.destinations.size(); i++) {
                holder.destinations[i].setText(item.destinations.get(i));
                holder.destinations[i].setVisibility(View.VISIBLE);
            }
            for (; i<6; i++) {
                holder.destinations[i].setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so a recycled holder reports the item it now
            // shows, not the one it showed before.
            holder.walkBtn.setOnClickListener(v -> {
                callback.onClickWalk(item);
            });

            holder.detailsBtn.setOnClickListener(v -> {
                callback.onClickJourney(item);
            });

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }


        /**
         * Swaps in the given list itself rather than copying it, and redraws every row.
         */
        public void resetData(List<SearchAPI.NearbyStationItem> data) {
            this.mItems = data;
            this.notifyDataSetChanged();
        }
    }

    private static class NearbyStationResultViewHolder extends RecyclerView.ViewHolder {

        /**
         * Order matters: ids[i] is the view stored in destinations[i].
         */
        private static int[] ids = new int[]{
                R.id.bus_0, R.id.bus_1, R.id.bus_2, R.id.bus_3, R.id.bus_4, R.id.bus_5  };

        private TextView titleView;
        private TextView distanceView;
        private TextView busCountView;
        private TextView[] destinations;
        private TextView walkBtn;
        private FrameLayout detailsBtn;

        public NearbyStationResultViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.bus_title);
            distanceView = itemView.findViewById(R.id.bus_distance);
            busCountView = itemView.findViewById(R.id.bus_count);

            walkBtn = itemView.findViewById(R.id.walk_btn);

            detailsBtn = itemView.findViewById(R.id.details_btn);

            // Six slots, one per entry of ids; the bind loops rely on this length.
            destinations = new TextView[6];
            for (int i = 0; i<6; i++) {
                destinations[i] = itemView.findViewById(ids[i]);
            }
        }
    }



    /**
     * Implemented by whoever builds the adapter; receives the tapped station for the walk and
     * details buttons.
     */
    public interface NearbyStationEventCallback{

        void onClickWalk(SearchAPI.NearbyStationItem item);

        void onClickJourney(SearchAPI.NearbyStationItem item);

    }
}
