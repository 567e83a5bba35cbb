/*
 * Binds the image and text views of a TripLegDetailView from a source view by resource id, and
 * nulls them on unbind. The one-argument constructor uses the target itself as the source. Unbind
 * clears the stored target first, so a second call throws IllegalStateException.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class TripLegDetailView_ViewBinding implements Unbinder {
  private TripLegDetailView target;

  public TripLegDetailView_ViewBinding(TripLegDetailView target) {
    this(target, target);
  }

  public TripLegDetailView_ViewBinding(TripLegDetailView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.trip_leg_detail_image, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.trip_leg_detail_text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    TripLegDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
  }
}
