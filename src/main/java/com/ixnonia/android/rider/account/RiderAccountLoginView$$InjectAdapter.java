/*
 * Supplies RiderAccountLoginView instances to the Dagger 1 object graph through constructor
 * injection. attach resolves the activity-qualified Context and the login view listener, and
 * getDependencies reports both for linking. get builds the view from their values, so attach must
 * run first.
 */
package com.ixnonia.android.rider.account;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This assists the Dagger framework when creating objects with Dagger
 */
public final class RiderAccountLoginView$$InjectAdapter extends Binding<RiderAccountLoginView> {
  private Binding<Context> context;
  private Binding<RiderAccountLoginView.RiderAccountLoginViewListener> loginViewListener;

  public RiderAccountLoginView$$InjectAdapter() {
    // The true flag matches @Singleton on the view, so one instance is shared.
    super("com.ixnonia.android.rider.account.RiderAccountLoginView", "members/com.ixnonia.android.rider.account.RiderAccountLoginView", true, RiderAccountLoginView.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the ForActivity qualifier, so only a Context bound under that qualifier
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", RiderAccountLoginView.class, getClass().getClassLoader());
    loginViewListener = (Binding<RiderAccountLoginView.RiderAccountLoginViewListener>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountLoginView$RiderAccountLoginViewListener", RiderAccountLoginView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(loginViewListener);
  }

  @Override
  public RiderAccountLoginView get() {
    RiderAccountLoginView result = new RiderAccountLoginView(context.get(), loginViewListener.get());
    return result;
  }
}
