package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Non-singleton binding; each injection creates a new CardLayout tied to the activity Context.
 */
public final class CardLayout$$InjectAdapter extends Binding<CardLayout> {
  private Binding<Context> context;

  public CardLayout$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.CardLayout", "members/com.ixnonia.android.rider.util.CardLayout", false, CardLayout.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the ForActivity qualifier on the constructor.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", CardLayout.class, getClass().getClassLoader());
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
  public CardLayout get() {
    // Context must be linked by attach before this is called.
    CardLayout result = new CardLayout(context.get());
    return result;
  }

}
