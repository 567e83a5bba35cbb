package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Singleton flag true, so the id lookup runs only once per graph.
 */
public final class DeviceId$$InjectAdapter extends Binding<DeviceId> {
  private Binding<Context> context;

  public DeviceId$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.DeviceId", "members/com.ixnonia.android.rider.util.DeviceId", true, DeviceId.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Requests the ForApplication Context, which lives longer than any activity.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", DeviceId.class, getClass().getClassLoader());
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
  public DeviceId get() {
    // Cached by the graph because the binding is a singleton.
    DeviceId result = new DeviceId(context.get());
    return result;
  }

}
