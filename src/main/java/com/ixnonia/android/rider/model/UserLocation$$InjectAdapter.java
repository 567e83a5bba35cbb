/*
 * Binds UserLocation under its provide key and its members key, not as a singleton. Each get()
 * therefore builds a fresh instance through the no-argument constructor, and no members are
 * injected.
 */
package com.ixnonia.android.rider.model;

import dagger.internal.Binding;

public final class UserLocation$$InjectAdapter extends Binding<UserLocation> {
  public UserLocation$$InjectAdapter() {
    super("com.ixnonia.android.rider.model.UserLocation", "members/com.ixnonia.android.rider.model.UserLocation", false, UserLocation.class);
  }

  @Override public UserLocation get() {
    UserLocation result = new UserLocation();
    return result;
  }

}
