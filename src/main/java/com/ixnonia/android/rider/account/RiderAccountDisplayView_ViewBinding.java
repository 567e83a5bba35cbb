/*
 * Connects RiderAccountDisplayView's widget fields to the views of its inflated layout, and clears
 * them again. Construction looks up each id under the source view and casts it to the field's
 * type. unbind nulls those fields and the stored target, so it works once per binding.
 */
package com.ixnonia.android.rider.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class RiderAccountDisplayView_ViewBinding implements Unbinder {
  private RiderAccountDisplayView target;

  public RiderAccountDisplayView_ViewBinding(RiderAccountDisplayView target) {
    // Used when the view is its own root, as with ButterKnife.bind(this) in the view, so the
    // widgets are searched for among its own children.
    this(target, target);
  }

  public RiderAccountDisplayView_ViewBinding(RiderAccountDisplayView target, View source) {
    this.target = target;

    // Throws when the id is missing from the layout or the view has another type. The quoted text
    // names the field in that error.
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.usernameEdit, "field 'usernameEdit'", EditText.class);
    target.firstnameEdit = Utils.findRequiredViewAsType(source, R.id.firstNameEdit, "field 'firstnameEdit'", EditText.class);
    target.lastnameEdit = Utils.findRequiredViewAsType(source, R.id.lastNameEdit, "field 'lastnameEdit'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phoneEdit, "field 'phoneEdit'", EditText.class);
    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logoutButton, "field 'logoutButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
  }

  @Override
  public void unbind() {
    RiderAccountDisplayView target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameEdit = null;
    target.firstnameEdit = null;
    target.lastnameEdit = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.logoutButton = null;
    target.saveButton = null;
  }
}
