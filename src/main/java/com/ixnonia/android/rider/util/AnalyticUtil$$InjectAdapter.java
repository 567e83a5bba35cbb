/*
 * Dagger binding that constructs AnalyticUtil by constructor injection. attach asks the linker for
 * the Activity and GlobalAnalyticDimensions bindings, getDependencies reports both to the graph,
 * and get passes their current values to the constructor. attach must run before get, or both
 * binding fields are still null when get dereferences them.
 */
package com.ixnonia.android.rider.util;

import android.app.Activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticUtil$$InjectAdapter extends Binding<AnalyticUtil> implements Provider<AnalyticUtil> {
  private Binding<Activity> activity;
  private Binding<GlobalAnalyticDimensions> globalAnalyticDimensions;

  public AnalyticUtil$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so the graph hands out one shared
    // AnalyticUtil.
    super("com.ixnonia.android.rider.util.AnalyticUtil", "members/com.ixnonia.android.rider.util.AnalyticUtil", true, AnalyticUtil.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    activity = (Binding<Activity>) linker.requestBinding("android.app.Activity", AnalyticUtil.class, getClass().getClassLoader());
    globalAnalyticDimensions = (Binding<GlobalAnalyticDimensions>) linker.requestBinding("com.ixnonia.android.rider.util.GlobalAnalyticDimensions", AnalyticUtil.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(globalAnalyticDimensions);
  }

  @Override
  public AnalyticUtil get() {
    AnalyticUtil result = new AnalyticUtil(activity.get(), globalAnalyticDimensions.get());
    return result;
  }

}
