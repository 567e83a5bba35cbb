package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link SinglePaneActivity}, in the form dagger-compiler 1.2.5 writes. It
 * has no injected fields of its own; without it, reflection would walk up to LegacyBaseActivity's
 * fields and spell their qualifier keys as a newer JDK does.
 */
public final class SinglePaneActivity$$InjectAdapter extends Binding<SinglePaneActivity> {
  private Binding<LegacyBaseActivity> supertype;

  public SinglePaneActivity$$InjectAdapter() {
    // The first key is null, so this binding can only inject an existing instance and has no
    // get().
    super(null, "members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", false, SinglePaneActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // false lets LegacyBaseActivity's binding have no injected fields without failing the link.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", SinglePaneActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported so the graph checks and links the supertype before injectMembers uses it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SinglePaneActivity object) {
    supertype.injectMembers(object);
  }
}
