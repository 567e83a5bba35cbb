/*
 * Lets Dagger create and inject SettingsActivity without reflection. attach resolves
 * SinglePaneActivity's members binding, getDependencies declares it, and get constructs a new
 * activity and injects it through injectMembers, which hands the object straight to that binding.
 * supertype is null until attach runs, so attach must come first.
 */
package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link SettingsActivity}, in the form dagger-compiler 1.2.5 writes: no
 * fields of its own, only SinglePaneActivity's members.
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> {
  private Binding<SinglePaneActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    // Not a singleton (false), so every get makes a fresh activity.
    super("com.ixnonia.android.rider.ui.activity.SettingsActivity", "members/com.ixnonia.android.rider.ui.activity.SettingsActivity", false, SettingsActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    // All injected state lives in the superclasses.
    supertype.injectMembers(object);
  }
}
