/*
 * Dagger binding for HtmlUtil: attach looks up the activity-qualified Context binding,
 * getDependencies reports it, and get constructs an HtmlUtil from its current value.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.HtmlUtil}.
 */
public final class HtmlUtil$$InjectAdapter extends Binding<HtmlUtil> {
  private Binding<Context> context;

  public HtmlUtil$$InjectAdapter() {
    // The false flag means no singleton, so every get call builds a fresh HtmlUtil.
    super("com.ixnonia.android.rider.util.HtmlUtil", "members/com.ixnonia.android.rider.util.HtmlUtil", false, HtmlUtil.class);
  }
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", HtmlUtil.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }
  @Override public HtmlUtil get() {
    HtmlUtil result = new HtmlUtil(context.get());
    return result;
  }
}
