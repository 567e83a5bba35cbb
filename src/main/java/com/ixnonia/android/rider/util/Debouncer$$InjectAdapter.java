package com.ixnonia.android.rider.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Non-singleton binding, so each Debouncer keeps its own last-launch time.
 */
public final class Debouncer$$InjectAdapter extends Binding<Debouncer> {
  private Binding<TimeUtil> timeUtil;

  public Debouncer$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.Debouncer", "members/com.ixnonia.android.rider.util.Debouncer", false, Debouncer.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Unqualified TimeUtil key.
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", Debouncer.class, getClass().getClassLoader());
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
  public Debouncer get() {
    Debouncer result = new Debouncer(timeUtil.get());
    return result;
  }

}
