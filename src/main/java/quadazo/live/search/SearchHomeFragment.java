/*
 * The search home page: a fixed grid of nearby-place categories and a list of cached POI searches
 * read from the local database. Taps on either go to the hosting activity, which must implement
 * SearchPagerFragmentEventListener, as "nearby" or "recent" events. A local broadcast receiver,
 * registered in onViewCreated and removed in onDestroyView, reloads the recents when a search is
 * selected and rebuilds the localized grid labels when the language changes. isNotScrolled and
 * isFullyScrolled let a container ask whether the NestedScrollView is at its top or bottom.
 */
package quadazo.live.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quadazo.live.AppConstants;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.db.AppDatabase;
import quadazo.live.db.CachedSearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHomeFragment extends Fragment implements ScrollStateAwareObject {

    TextView recentSearchesText;
    NestedScrollView nestedScrollView;
    SearchPagerAdapter.SearchPagerFragmentEventListener mListener;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        nestedScrollView = (NestedScrollView) inflater.inflate(R.layout.search_home_view, container, false);
        // The root is the NestedScrollView itself; it is kept for the scroll checks and for
        // finding the header text when the language changes.
        return nestedScrollView;
    }

    /**
     * Resolves through getContext, so it works only while the fragment is attached.
     */
    private String getS(int id) {
        return getContext().getResources().getString(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement the listener; both the
        // grid taps and the recent-search taps use mListener.
        mListener = (SearchPagerAdapter.SearchPagerFragmentEventListener) context;
    }

    /**
     * Built fresh on each call so the titles come from the current locale; the type string travels
     * with each NearbyItem to the listener.
     */
    private List<NearbyItem> getGridItems() {
        List<NearbyItem> items = new ArrayList<>();
        items.add(new NearbyItem(R.drawable.nearby_bus, getS(R.string.city_bus), "bus_stops"));
        items.add(new NearbyItem(R.drawable.restaurant, getS(R.string.restaurant), "restaurant"));
        items.add(new NearbyItem(R.drawable.fuel, getS(R.string.petrol_pump), "gas_station"));
        items.add(new NearbyItem(R.drawable.shopping, getS(R.string.shopping), "shopping_mall"));
        items.add(new NearbyItem(R.drawable.atms, getS(R.string.atm), "atm"));
        items.add(new NearbyItem(R.drawable.pharmacy, getS(R.string.pharmacy), "pharmacy"));
        return items;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recentSearchesText = view.findViewById(R.id.recent_places_txt);

        RecyclerView gridView = (RecyclerView) view.findViewById(R.id.grid_search_items);
        gridView.setHasFixedSize(true);
        // Nested scrolling is off so the outer NestedScrollView does all of the scrolling.
        gridView.setNestedScrollingEnabled(false);
        final NearbyListAdapter gridViewAdapter = new NearbyListAdapter(getContext(), getGridItems(), mListener);
        gridView.setAdapter(gridViewAdapter);

        // Starts empty; updateListView fills it in the background.
        final List<SearchResultItem> items = new ArrayList<>();
        final SearchResultAdapter mSearchResultAdapter = new SearchResultAdapter(getActivity(), items);

        final RecyclerView plainRecyclerListView = (RecyclerView) view.findViewById(R.id.search_home_recent);
        plainRecyclerListView.setHasFixedSize(true);
        plainRecyclerListView.setNestedScrollingEnabled(false);
        plainRecyclerListView.setAdapter(mSearchResultAdapter);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked for null before each comparison; an action matching
                // neither case is ignored.
                if (intent.getAction() != null && intent.getAction().equals(AppConstants.BROADCAST_ACTION_SEARCH_SELECTED)) {
                    updateListView(mSearchResultAdapter);
                } else if(intent.getAction() != null && intent.getAction().equals("language_changed")) {
                    // Replaces the grid contents with labels in the new language and sets the
                    // recent-searches header again.
                    gridViewAdapter.update(getGridItems());
                    Utils.setText(nestedScrollView.findViewById(R.id.recent_places_txt), R.string.recent_searches);
                }
            }
        };

        final IntentFilter filter = new IntentFilter(AppConstants.BROADCAST_ACTION_SEARCH_SELECTED);
        filter.addAction("language_changed");

        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                filter);

        // Initial load of the recents; later loads come from the receiver.
        updateListView(mSearchResultAdapter);
    }


    private void updateListView(SearchResultAdapter mSearchResultAdapter) {
        try {
            // The application context is taken on the main thread and used by the background
            // database call instead of the activity.
            Context appContext = getActivity().getApplicationContext();
            // The query runs on AsyncTask's serial executor, off the main thread.
            AsyncTask.execute(() -> {

                List<SearchResultItem> recents =
                        SearchResultItem.fromCachedSearchResults(AppDatabase.getInstance(appContext).cachedSearchItemDao().findByType(CachedSearchResultItem.SEARCH_POI, 10), (view, item) -> {
                            // Each recent item's click handler sends a "recent" event with that
                            // item to the host.
                            mListener.onSearchPagerFragmentEvent("recent", item, null, null);
                        });

                try {
                    // The adapter and views may only be touched on the main thread, so the results
                    // are posted back to it.
                    getActivity().runOnUiThread(() -> {
                        // The header is hidden when there are no recents.
                        recentSearchesText.setVisibility(recents.size() > 0 ? View.VISIBLE : View.GONE);
                        mSearchResultAdapter.refreshItems(recents);
                    });
                } catch (Exception e) {
                    Log.e("SearchHomeFragmen", e.toString());
                }

            });
        } catch (Exception e) {
            // Covers getActivity returning null when this is called.
            Log.e("SearchHomeFrag", e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; the receiver holds the adapters and views
        // of this view, which are destroyed here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean isNotScrolled() {
        // Direction -1 is upward, so false from canScrollVertically means the content is at its
        // top.
        return !nestedScrollView.canScrollVertically(-1);
    }

    @Override
    public boolean isFullyScrolled() {
        return !nestedScrollView.canScrollVertically(1);
    }

    private static class NearbyListAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<NearbyItem> mItems;
        Context context;
        SearchPagerAdapter.SearchPagerFragmentEventListener listener;


        public NearbyListAdapter(Context context, List<NearbyItem> items, SearchPagerAdapter.SearchPagerFragmentEventListener listener) {

            mItems = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View v = LayoutInflater.from(context).inflate(R.layout.search_home_nearby_item, parent, false);

            final ViewHolder holder = new ViewHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final NearbyItem item = mItems.get(position);
            holder.imageView.setImageResource(item.resourceId);
            holder.textView.setText(item.title);
            // Set on every bind so a recycled holder reports the item it currently shows.
            holder.itemView.setOnClickListener(v -> {
                listener.onSearchPagerFragmentEvent("nearby", item, null, null);
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Clears and refills the list passed to the constructor in place rather than swapping the
         * reference.
         */
        public void update(List<NearbyItem> list) {
            mItems.clear();
            mItems.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * One grid tile: a drawable id, a localized title and a type key handed to the listener on
     * tap.
     */
    public static class NearbyItem {
        public String title, type;
        public int resourceId;

        public NearbyItem(int resourceId, String title, String type) {
            this.resourceId = resourceId;
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Looks up the title and image views once per holder so binding does not search the view tree.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }


}
