/*
 * Looks up a progress bar and two text views by their resource ids in a source view and stores
 * them in the matching fields of a TripPlannerView, then nulls those fields again on unbind. A
 * missing view or one of the wrong type makes the constructor throw through the ButterKnife
 * helper. Unbind clears the stored target first, so calling it twice throws IllegalStateException.
 */
package com.ixnonia.android.rider.clownfish.tripplanner;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripPlannerView_ViewBinding implements Unbinder {
  private TripPlannerView target;

  public TripPlannerView_ViewBinding(TripPlannerView target) {
    this(target, target);
  }

  public TripPlannerView_ViewBinding(TripPlannerView target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.trip_planner_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.enterYourDestination = Utils.findRequiredViewAsType(source, R.id.enter_your_destination, "field 'enterYourDestination'", TextView.class);
    target.seeLastTrip = Utils.findRequiredViewAsType(source, R.id.see_last_trip, "field 'seeLastTrip'", TextView.class);
  }

  @Override
  public void unbind() {
    TripPlannerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.enterYourDestination = null;
    target.seeLastTrip = null;
  }
}
