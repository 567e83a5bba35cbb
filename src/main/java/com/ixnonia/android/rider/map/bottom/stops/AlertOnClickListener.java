/*
 * Handles taps on a stop row's alert button, using the row item stored in the clicked view's tag.
 * When that row has no alert set, it builds a new active alert from the row's agency, route and
 * stop, with display names, and passes it to the map activity's dialog. Otherwise it looks up the
 * matching alert among the map activity's stored alerts and shows that one.
 */
package com.ixnonia.android.rider.map.bottom.stops;

import android.view.View;

import com.ixnonia.android.rider.model.StopInfoAdapterItem;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.transdata.model.StopAlert;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertOnClickListener implements View.OnClickListener {

    private MapActivity mapActivity;

    @Inject
    public AlertOnClickListener(LegacyBaseActivity activity) {
        // The injected activity must be a MapActivity, or this cast throws ClassCastException.
        mapActivity = (MapActivity) activity;
    }

    @Override
    public void onClick(View v) {
        StopInfoAdapterItem tag = (StopInfoAdapterItem) v.getTag();
        if (!tag.isStopAlertSet()) {
            StopAlert alert = new StopAlert(tag.getAgencySlug(), tag.getRouteId(), tag.getStopId());
            alert.setActive(true).setStopDisplayName(tag.getStopName()).setRouteDisplayName(tag.getDisplayName());

            mapActivity.showAlertDialog(alert);
        } else {
            if ((mapActivity.getStopAlerts() != null) && (mapActivity.getStopAlerts().size() > 0)) {
                for (StopAlert alert : mapActivity.getStopAlerts()) {
                    // Only the first alert with matching route and stop ids is shown; with no
                    // stored alerts or no match, nothing happens.
                    if ((alert.getRouteId() == tag.getRouteId()) && (alert.getStopId() == tag.getStopId())) {
                        mapActivity.showAlertDialog(alert);
                        break;
                    }
                }
            }
        }

    }
}
