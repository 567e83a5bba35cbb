package com.ixnonia.android.rider.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The true flag marks this binding as a singleton, so every consumer shares one timestamp.
 */
public final class AppStartTimestamp$$InjectAdapter extends Binding<AppStartTimestamp> {
  private Binding<TimeUtil> timeUtil;

  public AppStartTimestamp$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.AppStartTimestamp", "members/com.ixnonia.android.rider.util.AppStartTimestamp", true, AppStartTimestamp.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Unqualified key; it resolves to the plain TimeUtil binding.
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", AppStartTimestamp.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(timeUtil);
  }

  /**
   * Returns the fully injected instance of this binding.
   */
  @Override
  public AppStartTimestamp get() {
    // With the singleton flag, the graph caches this result instead of calling get() for every
    // injection.
    AppStartTimestamp result = new AppStartTimestamp(timeUtil.get());
    return result;
  }

}
