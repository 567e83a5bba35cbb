/*
 * Dagger binding for IntentUtils: attach requests the activity-qualified Context binding,
 * getDependencies lists it, and get builds an IntentUtils around that context, so launches start
 * from the activity.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.IntentUtils}.
 */
public final class IntentUtils$$InjectAdapter extends Binding<IntentUtils> {
  private Binding<Context> context;

  public IntentUtils$$InjectAdapter() {
    // False marks it unscoped, so each injection gets a new IntentUtils.
    super("com.ixnonia.android.rider.util.IntentUtils", "members/com.ixnonia.android.rider.util.IntentUtils", false, IntentUtils.class);
  }
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", IntentUtils.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }
  @Override public IntentUtils get() {
    IntentUtils result = new IntentUtils(context.get());
    return result;
  }
}
