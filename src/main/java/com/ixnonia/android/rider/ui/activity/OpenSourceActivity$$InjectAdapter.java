/*
 * Injects an OpenSourceActivity only by passing it to SinglePaneActivity's members binding.
 * Because the class adds no injected fields, attach requests one binding and getDependencies
 * reports only that one.
 */
package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link OpenSourceActivity}, in the form dagger-compiler 1.2.5 writes: no
 * fields of its own, only SinglePaneActivity's members.
 */
public final class OpenSourceActivity$$InjectAdapter extends Binding<OpenSourceActivity> {
  private Binding<SinglePaneActivity> supertype;

  public OpenSourceActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.OpenSourceActivity", "members/com.ixnonia.android.rider.ui.activity.OpenSourceActivity", false, OpenSourceActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Requested with mustHaveInjections false, so linking succeeds even when the named class has
    // no injected fields of its own.
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", OpenSourceActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public OpenSourceActivity get() {
    // Built with the no-argument constructor and then injected, so get returns an instance that
    // already carries every inherited field.
    OpenSourceActivity result = new OpenSourceActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OpenSourceActivity object) {
    supertype.injectMembers(object);
  }
}
