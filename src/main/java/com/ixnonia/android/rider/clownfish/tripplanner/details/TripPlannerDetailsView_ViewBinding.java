/*
 * Fills the seven @BindView fields of TripPlannerDetailsView by looking up each id in a source
 * view, and sets them back to null on unbind. The one-argument constructor uses the target as its
 * own source, which is the form used when a view binds itself. Each lookup throws if the id is
 * missing or the view has the wrong type, so the layout must contain all seven views.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripPlannerDetailsView_ViewBinding implements Unbinder {
  private TripPlannerDetailsView target;

  public TripPlannerDetailsView_ViewBinding(TripPlannerDetailsView target) {
    this(target, target);
  }

  public TripPlannerDetailsView_ViewBinding(TripPlannerDetailsView target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when a lookup fails.
    target.fromTextView = Utils.findRequiredViewAsType(source, R.id.trip_planner_details_from, "field 'fromTextView'", TextView.class);
    target.toTextView = Utils.findRequiredViewAsType(source, R.id.trip_planner_details_to, "field 'toTextView'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.trip_planner_duration, "field 'durationTextView'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.trip_details_container, "field 'detailsContainer'", LinearLayout.class);
    target.legsContainer = Utils.findRequiredViewAsType(source, R.id.trip_legs_container, "field 'legsContainer'", LinearLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.gesture_stealing_support_map, "field 'mapView'", GestureStealingSupportMapView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.trip_planner_coordinator, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    TripPlannerDetailsView target = this.target;
    // A second unbind throws instead of doing nothing, because target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromTextView = null;
    target.toTextView = null;
    target.durationTextView = null;
    target.detailsContainer = null;
    target.legsContainer = null;
    target.mapView = null;
    target.coordinatorLayout = null;
  }
}
