/*
 * Finds the seven views of the sign-up card by ID and assigns them to the fields of
 * RiderAccountCreateView. unbind clears them again. ButterKnife.bind(this) in the view's
 * constructor builds this class, so the layout has to be inflated before that call.
 */
package com.ixnonia.android.rider.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class RiderAccountCreateView_ViewBinding implements Unbinder {
  private RiderAccountCreateView target;

  public RiderAccountCreateView_ViewBinding(RiderAccountCreateView target) {
    // The target is also the view that is searched, because the card's layout is inflated into it.
    this(target, target);
  }

  public RiderAccountCreateView_ViewBinding(RiderAccountCreateView target, View source) {
    this.target = target;

    // Throws if the ID is missing or the view has another type; the quoted field name goes into
    // that error message.
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.usernameEdit, "field 'usernameEdit'", EditText.class);
    target.firstnameEdit = Utils.findRequiredViewAsType(source, R.id.firstNameEdit, "field 'firstnameEdit'", EditText.class);
    target.lastnameEdit = Utils.findRequiredViewAsType(source, R.id.lastNameEdit, "field 'lastnameEdit'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phoneEdit, "field 'phoneEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.createButton = Utils.findRequiredViewAsType(source, R.id.createButton, "field 'createButton'", Button.class);
  }

  @Override
  public void unbind() {
    RiderAccountCreateView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail the check above.
    this.target = null;

    target.usernameEdit = null;
    target.firstnameEdit = null;
    target.lastnameEdit = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.passwordEdit = null;
    target.createButton = null;
  }
}
