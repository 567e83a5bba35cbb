/*
 * Opens route details when a stop row is tapped. The row's adapter item supplies route and stop
 * ids, a route click event is logged, and an ACTION_VIEW intent for the route's content URI is
 * started from the map activity. The intent carries the route's display name, the route id and the
 * map activity's selected stop id.
 */
package com.ixnonia.android.rider.map.bottom.stops;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.model.StopInfoAdapterItem;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.provider.TransDataContract;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StopOnItemClickListener implements AdapterView.OnItemClickListener {

    private MapActivity mapActivity;

    @Inject
    public StopOnItemClickListener(LegacyBaseActivity mapActivity) {
        // The injected activity must be a MapActivity, or this cast throws ClassCastException.
        this.mapActivity = (MapActivity) mapActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StopInfoAdapterItem item = (StopInfoAdapterItem) parent.getAdapter().getItem(position);

        // A position with no stored item yields null, so the tap is ignored.
        if (item == null) {
            return;
        }

        TravelerServiceHelper.logTravelerRouteClickEvent(mapActivity.getApplicationContext(), item.getRouteId(), item.getStopId());

        Intent i = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri(String.valueOf(item.getRouteId())));
        i.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_NAME, item.getDisplayName());
        i.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, item.getRouteId());
        // The stop id comes from the map activity's current selection, not from the tapped item.
        i.putExtra(ArgumentKeys.RouteDetailActivity.STOP_ID, mapActivity.getSelectedStopId());

        // REORDER_TO_FRONT brings an already running instance of the target activity forward
        // instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mapActivity.startActivity(i);
    }
}
