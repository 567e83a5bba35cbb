package com.ixnonia.android.rider.base;

import com.ixnonia.android.rider.util.ActionBarUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * Injections for <a href="com.ixnonia.android.rider.base.BaseActivity">BaseActivity</a>
 * DO NOT EDIT. This code was generated automatically by Dagger.
 */
public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> {
  private Binding<ActionBarUtil> actionBarUtil;

  public BaseActivity$$InjectAdapter() {
    super(null, "members/com.ixnonia.android.rider.base.BaseActivity", false, BaseActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    actionBarUtil = (Binding<ActionBarUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ActionBarUtil", BaseActivity.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarUtil);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(BaseActivity object) {
    object.actionBarUtil = actionBarUtil.get();
  }

}
