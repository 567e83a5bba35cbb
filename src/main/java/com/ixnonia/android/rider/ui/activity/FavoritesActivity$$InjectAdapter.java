/*
 * Dagger members-injection binding for FavoritesActivity. It sets the injected locationPreference
 * field, then hands the same object to the SinglePaneActivity members binding so superclass fields
 * are injected too. Both bindings are reported as members-injection dependencies, since nothing
 * goes through a constructor.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FavoritesActivity$$InjectAdapter extends Binding<FavoritesActivity> {
  private Binding<LocationPreference> locationPreference;
  private Binding<SinglePaneActivity> supertype;

  public FavoritesActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.FavoritesActivity", "members/com.ixnonia.android.rider.ui.activity.FavoritesActivity", false, FavoritesActivity.class);
  }

  @Override public void attach(Linker linker) {
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", FavoritesActivity.class, getClass().getClassLoader());
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", FavoritesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(supertype);
  }

  @Override public FavoritesActivity get() {
    // Built with the no-argument constructor, so all injection happens in injectMembers
    // afterwards.
    FavoritesActivity result = new FavoritesActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FavoritesActivity object) {
    object.locationPreference = locationPreference.get();
    // Runs after this class's own field, so superclass injection comes second; both need attach to
    // have run first.
    supertype.injectMembers(object);
  }
}
