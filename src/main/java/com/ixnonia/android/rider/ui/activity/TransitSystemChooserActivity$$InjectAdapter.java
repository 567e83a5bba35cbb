/*
 * Injects TransitSystemChooserActivity without reflection: its own LocationPreference field first,
 * then everything declared up the chain through SinglePaneActivity's members binding. attach
 * resolves both bindings by key, getDependencies reports them, and get builds a new activity and
 * injects it. injectMembers needs attach to have run, since both bindings are null before that.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The binding of {@link TransitSystemChooserActivity}, in the form dagger-compiler 1.2.5 writes;
 * without it Dagger would reflect over LegacyBaseActivity's fields and spell the DPI scale
 * factor's key as a newer JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class TransitSystemChooserActivity$$InjectAdapter extends Binding<TransitSystemChooserActivity> {
  private Binding<LocationPreference> locationPreference;
  private Binding<SinglePaneActivity> supertype;

  public TransitSystemChooserActivity$$InjectAdapter() {
    // The first key serves plain provision and the members-prefixed key serves field injection;
    // the false argument means each get creates a new activity.
    super("com.ixnonia.android.rider.ui.activity.TransitSystemChooserActivity", "members/com.ixnonia.android.rider.ui.activity.TransitSystemChooserActivity", false, TransitSystemChooserActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // An unqualified key, so only an unqualified LocationPreference binding satisfies it.
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", TransitSystemChooserActivity.class, getClass().getClassLoader());
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", TransitSystemChooserActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransitSystemChooserActivity get() {
    TransitSystemChooserActivity result = new TransitSystemChooserActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransitSystemChooserActivity object) {
    // The own field is set before the superclass chain is injected.
    object.locationPreference = locationPreference.get();
    supertype.injectMembers(object);
  }
}
