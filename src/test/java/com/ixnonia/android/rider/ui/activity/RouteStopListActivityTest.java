package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouteStopListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stop name to the arrivals its row shows. */
    private static Map<String, String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.stop_name);
            TextView arrivals = list.getChildAt(i).findViewById(R.id.arrival_times);
            if (name != null) {
                rows.put(name.getText().toString(), arrivals.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void theStopListOfARouteShowsEachStopsNextArrivals() throws Exception {
        TransitFixture fixture = new TransitFixture().chooseMetro();
        Intent routeIntent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        routeIntent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        RouteDetailActivity route = Robolectric.buildActivity(RouteDetailActivity.class, routeIntent).setup().get();
        waitFor(() -> route.mSelectedRoute != null);

        // the route screen's "Stops" action
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(route.getWindow().getDecorView(), route.getString(R.string.route_detail_stop_list))
                .getParent()).performClick();
        Intent intent = shadowOf(route).getNextStartedActivity();
        assertEquals(RouteStopListActivity.class.getName(), intent.getComponent().getClassName());

        RouteStopListActivity stops = Robolectric.buildActivity(RouteStopListActivity.class, intent).setup().get();
        ListView list = stops.findViewById(R.id.stop_list);
        waitFor(() -> {
            fixture.runStartedServices();
            Map<String, String> rows = rows(list);
            return rows.size() == 6 && !rows.containsValue("");
        });
        assertEquals(java.util.Set.of("1st Ave & Harbor Way", "1st Ave & Cedar St", "1st Ave & Alder St",
                "Market St & 3rd Ave", "8th Ave & Cedar St", "Harbor Way & 5th Ave"), rows(list).keySet());
    }
}
