/*
 * ButterKnife binding that fills BottomDrawerView's annotated view fields by id and clears them
 * again in unbind.
 */
package com.ixnonia.android.rider.map.bottom;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.view.MarqueeTextView;

public class BottomDrawerView_ViewBinding implements Unbinder {
  private BottomDrawerView target;

  public BottomDrawerView_ViewBinding(BottomDrawerView target) {
    // With a single argument the target itself is the view whose subtree is searched.
    this(target, target);
  }

  public BottomDrawerView_ViewBinding(BottomDrawerView target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    target.distanceUnitTextView = Utils.findRequiredViewAsType(source, R.id.distance_unit, "field 'distanceUnitTextView'", TextView.class);
    target.waitingLocationSpinner = Utils.findRequiredViewAsType(source, R.id.waiting_location_spinner, "field 'waitingLocationSpinner'", ProgressBar.class);
    target.waitingLocationLabel = Utils.findRequiredViewAsType(source, R.id.waiting_location_spinner_label, "field 'waitingLocationLabel'", MarqueeTextView.class);
    target.stopView = Utils.findRequiredViewAsType(source, R.id.stop_name, "field 'stopView'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomDrawerView target = this.target;
    // Only one unbind is allowed; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distanceTextView = null;
    target.distanceUnitTextView = null;
    target.waitingLocationSpinner = null;
    target.waitingLocationLabel = null;
    target.stopView = null;
  }
}
