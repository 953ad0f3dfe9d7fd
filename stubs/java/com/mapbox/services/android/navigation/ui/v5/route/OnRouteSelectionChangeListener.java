// Stand-in for the Mapbox navigation UI 0.x listener, which isn't served.
package com.mapbox.services.android.navigation.ui.v5.route;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public interface OnRouteSelectionChangeListener {
    void onNewPrimaryRouteSelected(DirectionsRoute directionsRoute);
}
