package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import javax.inject.Inject;

/**
 * Shows the last planned trip. It is also where the Uber sign-in returns
 * (ixnonia://com.ixnonia.android.rider/trip_planner_details?code=...): it is declared singleTop,
 * so the redirect reaches the running screen through onNewIntent.
 */
public class TripPlannerDetailsActivity extends LegacyBaseActivity {

    @Inject
    TripPlannerDetailsPresenter presenter;

    @Inject
    TripPlannerDetailsView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // The redirect starts a new screen when the old one is gone; a plain launch has no data
        // and is ignored by the presenter.
        if (savedInstanceState == null) {
            presenter.onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent in step with the redirect, so later reads see the new code rather
        // than the first launch intent.
        setIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.trip_planner_details_menu, menu);
        // True makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.trip_planner_more_options) {
            presenter.onMoreOptionsSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        // The injected view is the content, set in onCreate.
        return 0;
    }
}
