package quadazo.live;

import android.content.Intent;
import android.util.Log;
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
        // Coordinates are sent as strings, the longitude under the key "ln".
        Intent intent = new Intent(mapActivity, POIRemove.class);
        intent.putExtra("id", item.id);
        intent.putExtra("lat", "" + latLng.getLatitude());
        intent.putExtra("ln", "" + latLng.getLongitude());

        // Names come from the last shown details; if reading them throws, the activity still
        // starts without them.
        try {
            intent.putExtra("name_en", mapActivity.mPOIDetailsView.getLastDetails().getString("name_en"));
            intent.putExtra("name_bn", mapActivity.mPOIDetailsView.getLastDetails().getString("name_bn"));
        } catch (Exception e) {
            Log.e("EEEEEEEE", e.toString());
        }
        mapActivity.startActivity(intent);
    }
}
