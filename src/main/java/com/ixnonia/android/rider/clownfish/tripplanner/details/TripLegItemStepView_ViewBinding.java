/*
 * Fills the three child-view fields of a TripLegItemStepView by looking up ids under a source
 * view. unbind() nulls those fields and drops the target, so a second unbind() throws.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripLegItemStepView_ViewBinding implements Unbinder {
  private TripLegItemStepView target;

  public TripLegItemStepView_ViewBinding(TripLegItemStepView target) {
    // With one argument, the target view is also the root that is searched for the child ids.
    this(target, target);
  }

  public TripLegItemStepView_ViewBinding(TripLegItemStepView target, View source) {
    this.target = target;

    // These lookups throw if an id is missing or has the wrong type.
    target.instructions = Utils.findRequiredViewAsType(source, R.id.trip_leg_step_instructions, "field 'instructions'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.trip_leg_step_distance, "field 'distance'", TextView.class);
    target.gutterLine = Utils.findRequiredView(source, R.id.trip_leg_step_gutter_line, "field 'gutterLine'");
  }

  @Override
  public void unbind() {
    TripLegItemStepView target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructions = null;
    target.distance = null;
    target.gutterLine = null;
  }
}
