/*
 * Model for one row of the search result list: its view type, display text, icon resource,
 * location, click listener, and the first and last flags that drive spacing. Static factories turn
 * API results and cached history entries into SEARCH_ITEM rows. They choose the icon by place type
 * or use a history icon, copy the id and source, and mark the first and last rows. Type holds the
 * integer view types that the adapter switches on.
 */
package quadazo.live.search;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.R;
import quadazo.live.db.CachedSearchResultItem;
import quadazo.maps.SearchAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultItem {

    /**
     * These values reach RecyclerView through getItemViewType, so each must stay distinct.
     */
    public static class Type {
        public static final int SEARCH_ITEM = 0;
        public static final int SECTION_SEPARATOR = 1;
        public static final int SECTION_HEADER = 2;
        public static final int ITEM_SEPARATOR = 3;
        public static final int NEW_POI = 4;
        public static final int NO_RESULTS = 5;
        public static final int HINT_TRAIN = 6;
        public static final int NO_RESULTS_TRAIN = 7;
        public static final int NO_RESULT_INTERCITY_BUS = 8;
    }

    /**
     * Maps a place type string to its icon; filled once when the class loads and only read
     * afterwards.
     */
    private static final Map<String, Integer> iconsMap = new HashMap<>();
    static {
        iconsMap.put("restaurant", R.drawable.restaurant);
        iconsMap.put("gas_station", R.drawable.fuel);
        iconsMap.put("shopping_mall", R.drawable.shopping);
        iconsMap.put("atm", R.drawable.atms);
        iconsMap.put("pharmacy", R.drawable.pharmacy);
        iconsMap.put("address", R.drawable.address);
        iconsMap.put("train", R.drawable.train_glow);
    }

    private int type;
    private String title;
    private String subTitle;
    private int icon;
    String caption;
    OnSearchResultItemSelected listener;
    LatLng location;

    /**
     * The factories set these on the first and last rows; the adapter uses them to drop the bottom
     * margin, the bottom line and the outer padding.
     */
    public boolean isLastItem = false;
    public boolean isFirstItem = false;

    public String id;
    public String source;

    public SearchResultItem(int type, String title, String subTitle,
                            int icon, String caption, LatLng location, OnSearchResultItemSelected listener) {
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.caption = caption;
        this.listener = listener;
        this.location = location;
    }

    /**
     * Leaves type 0 (SEARCH_ITEM), icon 0 and no listener; call setType to change the type. With
     * icon 0 the adapter shows the layout's place holder icon.
     */
    public SearchResultItem(String newPoi, LatLng latLng) {
        title = newPoi;
        location = latLng;
    }

    /**
     * A trailing separator row: its type is ITEM_SEPARATOR and it is already marked last.
     */
    public SearchResultItem() {
        isLastItem = true;
        type = Type.ITEM_SEPARATOR;
    }

    /**
     * Unknown or null type strings fall back to the attractions icon: for example, "atm" gives
     * R.drawable.atms and "museum" gives R.drawable.attractions.
     */
    public static int getDrawableForType(String type){

        Integer icon = iconsMap.get(type);
        if(icon != null) return icon;
        else
            return R.drawable.attractions;
    }

    public static List<SearchResultItem> fromApiSearchResults(List<SearchAPI.SearchResultItem> searchItems,
                                                              OnSearchResultItemSelected selectedListener){

        List<SearchResultItem> itemList = new ArrayList<>();

        // A null input yields an empty, mutable list rather than null.
        if(searchItems == null) return itemList;

        int icon;

        for(SearchAPI.SearchResultItem item : searchItems){

            icon = getDrawableForType(item.type);

            SearchResultItem resultItem =
                    new SearchResultItem(Type.SEARCH_ITEM, item.name,
                            item.description, icon, null,
                            item.position, selectedListener);
            resultItem.id = item.id;
            resultItem.source = item.source;

            itemList.add(resultItem);
        }

        // With a single result, that row is both first and last.
        if(itemList.size() > 0){
            itemList.get(0).isFirstItem = true;
            itemList.get(itemList.size()-1).isLastItem = true;
        }

        return itemList;
    }

    public static List<SearchResultItem> fromCachedSearchResults(List<CachedSearchResultItem> searchItems,
                                                                 OnSearchResultItemSelected selectedListener){

        List<SearchResultItem> itemList = new ArrayList<>();

        if(searchItems == null) return itemList;


        for(CachedSearchResultItem item : searchItems){

            // Cached entries always get the history icon, and their stored lat and lng become a
            // new LatLng.
            SearchResultItem resultItem =
                    new SearchResultItem(Type.SEARCH_ITEM, item.name,
                            item.description, R.drawable.history_padded, null,
                            new LatLng(item.lat, item.lng), selectedListener);
            resultItem.id = item.placeId;
            resultItem.source = item.source;

            itemList.add(resultItem);
        }

        if(itemList.size() > 0){
            itemList.get(0).isFirstItem = true;
            itemList.get(itemList.size()-1).isLastItem = true;
        }

        return itemList;
    }

    public int getType() {
        return type;
    }

    /**
     * Lets a row built by the two-argument constructor take a type other than SEARCH_ITEM.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getCaption() {
        return caption;
    }

    public SearchResultItem.OnSearchResultItemSelected getListener() {
        return listener;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SearchResultItem{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", icon=" + icon +
                ", caption='" + caption + '\'' +
                ", isLastItem=" + isLastItem +
                ", isFirstItem=" + isFirstItem +
                ", id='" + id + '\'' +
                ", source='" + source + '\'' +
                ", location=" + location +
                '}';
    }

    /**
     * Invoked from the row's click listener with the tapped view and the bound item.
     */
    public interface OnSearchResultItemSelected {
        void onClick(View view, SearchResultItem item);
    }

    public void setLocation(LatLng position) {
        this.location = position;
    }
}
