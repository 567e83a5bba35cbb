/*
 * ButterKnife binder that fills MapView's five @BindView fields from a source view and clears them
 * on unbind. The one-argument constructor uses the MapView itself as the source. findRequiredView
 * throws if an id is missing, and findRequiredViewAsType also checks the view's type.
 */
package com.ixnonia.android.rider.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class MapView_ViewBinding implements Unbinder {
  private MapView target;

  public MapView_ViewBinding(MapView target) {
    this(target, target);
  }

  public MapView_ViewBinding(MapView target, View source) {
    this.target = target;

    target.onDemandToggle = Utils.findRequiredView(source, R.id.ondemand_toggle, "field 'onDemandToggle'");
    target.onDemandButton = Utils.findRequiredViewAsType(source, R.id.ondemand_image, "field 'onDemandButton'", ImageView.class);
    target.clownfishToggle = Utils.findRequiredView(source, R.id.clownfish_toggle, "field 'clownfishToggle'");
    target.clownfishButton = Utils.findRequiredViewAsType(source, R.id.clownfish_image, "field 'clownfishButton'", ImageView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MapView target = this.target;
    // Nulling the target below makes unbind a one-time call; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onDemandToggle = null;
    target.onDemandButton = null;
    target.clownfishToggle = null;
    target.clownfishButton = null;
    target.body = null;
  }
}
