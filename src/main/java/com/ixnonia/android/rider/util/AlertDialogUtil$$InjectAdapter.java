package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding for AlertDialogUtil; it is not a singleton, so every injection builds a new
 * instance from the activity-scoped Context.
 */
public final class AlertDialogUtil$$InjectAdapter extends Binding<AlertDialogUtil> {
  private Binding<Context> context;

  public AlertDialogUtil$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.AlertDialogUtil", "members/com.ixnonia.android.rider.util.AlertDialogUtil", false, AlertDialogUtil.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the ForActivity qualifier on the constructor, or linking resolves another
    // Context or fails.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", AlertDialogUtil.class, getClass().getClassLoader());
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
  public AlertDialogUtil get() {
    // Depends on attach having run first; before that the context binding is null.
    AlertDialogUtil result = new AlertDialogUtil(context.get());
    return result;
  }

}
