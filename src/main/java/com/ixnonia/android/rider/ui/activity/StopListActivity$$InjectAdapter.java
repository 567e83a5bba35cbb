package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link StopListActivity}, in the form dagger-compiler 1.2.5 writes.
 * Without it, reflection would walk up to LegacyBaseActivity's fields and spell their qualifier
 * keys as a newer JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class StopListActivity$$InjectAdapter extends Binding<StopListActivity> {
  private Binding<LocationPreference> locationPreference;
  private Binding<SinglePaneActivity> supertype;

  public StopListActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.StopListActivity", "members/com.ixnonia.android.rider.ui.activity.StopListActivity", false, StopListActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // A plain key without the members/ prefix: the value comes from whatever provides
    // LocationPreference.
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", StopListActivity.class, getClass().getClassLoader());
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", StopListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are reported so the graph checks and links them before injectMembers calls get() on
    // them.
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopListActivity get() {
    StopListActivity result = new StopListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopListActivity object) {
    // The own field is set first, then the SinglePaneActivity chain through supertype.
    object.locationPreference = locationPreference.get();
    supertype.injectMembers(object);
  }
}
