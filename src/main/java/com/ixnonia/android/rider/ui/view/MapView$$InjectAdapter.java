/*
 * Dagger binding that builds MapView through its injected constructor. attach looks up the
 * bindings for Activity, DisplayUtil and BottomDrawerView. getDependencies lists them as
 * get-dependencies because they are constructor arguments. get resolves each one and passes them
 * in constructor order, with no members-injection step.
 */
package com.ixnonia.android.rider.ui.view;

import android.app.Activity;

import com.ixnonia.android.rider.map.bottom.BottomDrawerView;
import com.ixnonia.android.rider.util.DisplayUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MapView$$InjectAdapter extends Binding<MapView> {
  private Binding<Activity> activity;
  private Binding<DisplayUtil> displayUtil;
  private Binding<BottomDrawerView> bottomDrawerView;

  public MapView$$InjectAdapter() {
    // true marks this binding as a singleton, matching MapView's @Singleton annotation, so the
    // linker hands out one shared instance.
    super("com.ixnonia.android.rider.ui.view.MapView", "members/com.ixnonia.android.rider.ui.view.MapView", true, MapView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    activity = (Binding<Activity>) linker.requestBinding("android.app.Activity", MapView.class, getClass().getClassLoader());
    displayUtil = (Binding<DisplayUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DisplayUtil", MapView.class, getClass().getClassLoader());
    bottomDrawerView = (Binding<BottomDrawerView>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.BottomDrawerView", MapView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(displayUtil);
    getBindings.add(bottomDrawerView);
  }

  @Override
  public MapView get() {
    // Argument order must match the constructor: activity, then displayUtil, then
    // bottomDrawerView.
    MapView result = new MapView(activity.get(), displayUtil.get(), bottomDrawerView.get());
    return result;
  }

}
