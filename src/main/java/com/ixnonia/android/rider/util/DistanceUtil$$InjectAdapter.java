package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Non-singleton binding built from the activity-scoped Context.
 */
public final class DistanceUtil$$InjectAdapter extends Binding<DistanceUtil> {
  private Binding<Context> context;

  public DistanceUtil$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.DistanceUtil", "members/com.ixnonia.android.rider.util.DistanceUtil", false, DistanceUtil.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the ForActivity qualifier on the constructor.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", DistanceUtil.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * Returns the fully injected instance of this binding.
   */
  @Override
  public DistanceUtil get() {
    // Requires attach to have linked the context first.
    DistanceUtil result = new DistanceUtil(context.get());
    return result;
  }

}
