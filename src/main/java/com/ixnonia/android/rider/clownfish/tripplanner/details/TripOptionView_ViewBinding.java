/*
 * Fills the duration-text and container fields of a TripOptionView from ids under a source view.
 * unbind() nulls them and drops the target, so calling unbind() again throws.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripOptionView_ViewBinding implements Unbinder {
  private TripOptionView target;

  public TripOptionView_ViewBinding(TripOptionView target) {
    // With one argument, the target view is also the root that is searched for the child ids.
    this(target, target);
  }

  public TripOptionView_ViewBinding(TripOptionView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or its view has the wrong type.
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.trip_option_textview, "field 'durationTextView'", TextView.class);
    target.tripOptionContainer = Utils.findRequiredViewAsType(source, R.id.trip_option_container, "field 'tripOptionContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TripOptionView target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.durationTextView = null;
    target.tripOptionContainer = null;
  }
}
