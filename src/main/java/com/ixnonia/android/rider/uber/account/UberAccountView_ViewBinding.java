/*
 * Binds UberAccountView's four widget fields by looking each one up by id in a source view, and
 * clears them again on unbind. A missing view, or one of the wrong type, fails at lookup with the
 * field name in the message. unbind may run only once; a second call throws IllegalStateException.
 */
package com.ixnonia.android.rider.uber.account;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

// Generated code from Butter Knife. Do not modify!
public class UberAccountView_ViewBinding implements Unbinder {
  private UberAccountView target;

  public UberAccountView_ViewBinding(UberAccountView target) {
    // Uses the view itself as the lookup root.
    this(target, target);
  }

  public UberAccountView_ViewBinding(UberAccountView target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.uber_email, "field 'email'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.uber_name, "field 'name'", TextView.class);
    target.unlinkButton = Utils.findRequiredViewAsType(source, R.id.unlink_uber_button, "field 'unlinkButton'", Button.class);
    target.pictureFrame = Utils.findRequiredViewAsType(source, R.id.uber_picture_frame, "field 'pictureFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UberAccountView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.name = null;
    target.unlinkButton = null;
    target.pictureFrame = null;
  }
}
