/*
 * Fills the five child-view fields of a TripLegItemView by looking up ids under a source view.
 * unbind() nulls those fields and drops the target, so any later unbind() throws.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripLegItemView_ViewBinding implements Unbinder {
  private TripLegItemView target;

  public TripLegItemView_ViewBinding(TripLegItemView target) {
    // With one argument, the target view is also the root that is searched for the child ids.
    this(target, target);
  }

  public TripLegItemView_ViewBinding(TripLegItemView target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing or its view has the wrong type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.trip_leg_icon, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.trip_leg_text, "field 'textView'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.trip_leg_button, "field 'button'", Button.class);
    // The continuing line is held as a plain View, so only its presence is checked, not its type.
    target.continuingLineView = Utils.findRequiredView(source, R.id.trip_leg_continuing_line, "field 'continuingLineView'");
    target.stepsContainer = Utils.findRequiredViewAsType(source, R.id.steps_container, "field 'stepsContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TripLegItemView target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    target.button = null;
    target.continuingLineView = null;
    target.stepsContainer = null;
  }
}
