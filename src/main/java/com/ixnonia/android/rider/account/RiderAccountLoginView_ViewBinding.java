/*
 * Connects RiderAccountLoginView's four widget fields to views found by id under the source view,
 * and clears them in unbind. unbind works only once per binding.
 */
package com.ixnonia.android.rider.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class RiderAccountLoginView_ViewBinding implements Unbinder {
  private RiderAccountLoginView target;

  public RiderAccountLoginView_ViewBinding(RiderAccountLoginView target) {
    // The view is its own root here, as with ButterKnife.bind(this).
    this(target, target);
  }

  public RiderAccountLoginView_ViewBinding(RiderAccountLoginView target, View source) {
    this.target = target;

    // Throws when the id is absent from the layout or the view is not of the expected type.
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
    target.newUserButton = Utils.findRequiredViewAsType(source, R.id.newUserButton, "field 'newUserButton'", Button.class);
  }

  @Override
  public void unbind() {
    RiderAccountLoginView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEdit = null;
    target.passwordEdit = null;
    target.loginButton = null;
    target.newUserButton = null;
  }
}
