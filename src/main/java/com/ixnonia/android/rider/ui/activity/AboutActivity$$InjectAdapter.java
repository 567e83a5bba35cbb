/*
 * Members binding for AboutActivity that delegates all injection to SinglePaneActivity's members
 * binding. attach has to run before get or injectMembers, which leave supertype null otherwise.
 */
package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link AboutActivity}, in the form dagger-compiler 1.2.5 writes: no
 * fields of its own, only SinglePaneActivity's members.
 */
public final class AboutActivity$$InjectAdapter extends Binding<AboutActivity> {
  private Binding<SinglePaneActivity> supertype;

  public AboutActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.AboutActivity", "members/com.ixnonia.android.rider.ui.activity.AboutActivity", false, AboutActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The false, true arguments accept a superclass with no injections of its own, as a library
    // binding.
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", AboutActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public AboutActivity get() {
    AboutActivity result = new AboutActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AboutActivity object) {
    // Every injected member comes from the SinglePaneActivity chain.
    supertype.injectMembers(object);
  }
}
