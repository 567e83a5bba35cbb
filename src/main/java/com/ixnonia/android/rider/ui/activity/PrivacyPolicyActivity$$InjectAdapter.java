/*
 * Lets Dagger create and inject PrivacyPolicyActivity without reflection. attach looks up the
 * members binding of SinglePaneActivity, getDependencies reports it, and get builds a new activity
 * and passes it to injectMembers, which only delegates to that binding. attach has to run before
 * get or injectMembers, since supertype stays null until then.
 */
package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link PrivacyPolicyActivity}, in the form dagger-compiler 1.2.5 writes: no
 * fields of its own, only SinglePaneActivity's members.
 */
public final class PrivacyPolicyActivity$$InjectAdapter extends Binding<PrivacyPolicyActivity> {
  private Binding<SinglePaneActivity> supertype;

  public PrivacyPolicyActivity$$InjectAdapter() {
    // The third argument, false, makes the binding not a singleton, so each get returns a new
    // activity.
    super("com.ixnonia.android.rider.ui.activity.PrivacyPolicyActivity", "members/com.ixnonia.android.rider.ui.activity.PrivacyPolicyActivity", false, PrivacyPolicyActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", PrivacyPolicyActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public PrivacyPolicyActivity get() {
    PrivacyPolicyActivity result = new PrivacyPolicyActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PrivacyPolicyActivity object) {
    // With no fields of its own to set, all injection comes from the superclass chain.
    supertype.injectMembers(object);
  }
}
