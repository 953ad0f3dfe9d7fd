/*
 * Opens the feedback screen in "update" mode for a POI. It passes the item's id, the stored
 * position, the activity's map and the details the POI view last showed, read at click time.
 */
package quadazo.live;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.search.SearchResultItem;

class PoiFeedbackClickListener implements View.OnClickListener {

    final MapActivity mapActivity;
    final LatLng latLng;
    final SearchResultItem item;

    PoiFeedbackClickListener(MapActivity mapActivity, LatLng latLng, SearchResultItem item) {
        this.mapActivity = mapActivity;
        this.latLng = latLng;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Utils.startFeedbackActivity(mapActivity, "update", latLng, item.id, mapActivity.map, mapActivity.mPOIDetailsView.getLastDetails());
    }
}
