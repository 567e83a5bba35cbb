/*
 * Supplies RiderAccountDisplayView instances to the Dagger 1 object graph through constructor
 * injection. attach resolves bindings for the activity-qualified Context and the display view
 * listener. getDependencies reports both so the graph can link them. get then builds a view from
 * their values, so attach has to run before get.
 */
package com.ixnonia.android.rider.account;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This assists the Dagger framework when creating objects with Dagger
 */
public final class RiderAccountDisplayView$$InjectAdapter extends Binding<RiderAccountDisplayView> {
  private Binding<Context> context;
  private Binding<RiderAccountDisplayView.RiderAccountDisplayViewListener> displayViewListener;

  public RiderAccountDisplayView$$InjectAdapter() {
    // The true flag makes this binding a singleton, matching @Singleton on the view. The members/
    // key is the one used for members injection.
    super("com.ixnonia.android.rider.account.RiderAccountDisplayView", "members/com.ixnonia.android.rider.account.RiderAccountDisplayView", true, RiderAccountDisplayView.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", RiderAccountDisplayView.class, getClass().getClassLoader());
    displayViewListener = (Binding<RiderAccountDisplayView.RiderAccountDisplayViewListener>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountDisplayView$RiderAccountDisplayViewListener", RiderAccountDisplayView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(displayViewListener);
  }

  @Override
  public RiderAccountDisplayView get() {
    RiderAccountDisplayView result = new RiderAccountDisplayView(context.get(), displayViewListener.get());
    return result;
  }
}
