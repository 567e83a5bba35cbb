/*
 * Supplies Dagger 1 with a ready TravelerDebugActivity. attach looks up SinglePaneActivity's
 * members binding, getDependencies reports it for graph checks, and get and injectMembers pass all
 * field injection to it. attach must run before get or injectMembers, since supertype is null
 * until then.
 */
package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link TravelerDebugActivity}, in the form dagger-compiler 1.2.5 writes: no
 * fields of its own, only SinglePaneActivity's members.
 */
public final class TravelerDebugActivity$$InjectAdapter extends Binding<TravelerDebugActivity> {
  private Binding<SinglePaneActivity> supertype;

  public TravelerDebugActivity$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; false marks
    // the binding as not a singleton.
    super("com.ixnonia.android.rider.ui.activity.TravelerDebugActivity", "members/com.ixnonia.android.rider.ui.activity.TravelerDebugActivity", false, TravelerDebugActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The trailing false and true ask for a library binding that need not have injections of its
    // own.
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", TravelerDebugActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public TravelerDebugActivity get() {
    TravelerDebugActivity result = new TravelerDebugActivity();
    // The activity declares no injected fields, so only the superclass's members are filled.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TravelerDebugActivity object) {
    supertype.injectMembers(object);
  }
}
