/*
 * Supplies ActionBarUtil to the Dagger object graph from two resolved bindings, the activity and
 * the font utility. attach must run before get so both fields are set; getDependencies reports
 * them so the linker can resolve them, and get passes their values to the constructor in its
 * declared order.
 */
package com.ixnonia.android.rider.util;

import com.ixnonia.android.rider.base.BaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ActionBarUtil$$InjectAdapter extends Binding<ActionBarUtil> {
  private Binding<BaseActivity> activity;
  private Binding<FontUtil> fontUtil;

  public ActionBarUtil$$InjectAdapter() {
    // The true flag makes this a singleton binding, so one ActionBarUtil per graph keeps the
    // activity it was built with.
    super("com.ixnonia.android.rider.util.ActionBarUtil", "members/com.ixnonia.android.rider.util.ActionBarUtil", true, ActionBarUtil.class);
  }

  @Override public void attach(Linker linker) {
    activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", ActionBarUtil.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", ActionBarUtil.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(fontUtil);
  }

  @Override public ActionBarUtil get() {
    ActionBarUtil result = new ActionBarUtil(activity.get(), fontUtil.get());
    return result;
  }

}
