/*
 * Opens the feedback screen in "dismiss" mode for a POI. It passes the item's id, the stored
 * position, the activity's map and the POI view's last details, read at click time.
 */
package quadazo.live;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import quadazo.live.search.SearchResultItem;

class PoiRemoveClickListener implements View.OnClickListener {

    final MapActivity mapActivity;
    final SearchResultItem item;
    final LatLng latLng;

    PoiRemoveClickListener(MapActivity mapActivity, SearchResultItem item, LatLng latLng) {
        this.mapActivity = mapActivity;
        this.item = item;
        this.latLng = latLng;
    }

    @Override
    public void onClick(View v) {
        Utils.startFeedbackActivity(mapActivity, "dismiss", latLng, item.id, mapActivity.map, mapActivity.mPOIDetailsView.getLastDetails());
    }
}
