/*
 * Tells Dagger how to build a new TripOptionView. attach() resolves an activity-qualified Context
 * and a Provider of TripLegDetailView, getDependencies() reports both as constructor dependencies,
 * and get() passes their values to the constructor. attach() must run first, or get() would find
 * null bindings.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TripOptionView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owner of the key {@code com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView}
 * <li>Buildability to create {@code TripOptionView}s
 * <li>Provisioning a new instance of the {@code TripOptionView} and its {@code @Inject}-annotated
 * constructor parameters
 * </ul>
 */
public final class TripOptionView$$InjectAdapter extends Binding<TripOptionView> {
  private Binding<android.content.Context> context;
  /**
   * A Provider binding, so the view can create as many detail views as it has legs.
   */
  private Binding<Provider<TripLegDetailView>> detailViewProvider;

  public TripOptionView$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get() returns a new view.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView", false, com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView.class);
  }

  @Override
  public void attach(Linker linker) {
    // This key carries the ForActivity qualifier; the module must provide the Context under that
    // same qualifier.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView.class, getClass().getClassLoader());
    detailViewProvider = (Binding<Provider<TripLegDetailView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegDetailView>", com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are constructor dependencies, so nothing is added to injectMembersBindings.
    getBindings.add(context);
    getBindings.add(detailViewProvider);
  }

  @Override
  public TripOptionView get() {
    TripOptionView result = new TripOptionView(context.get(), detailViewProvider.get());
    return result;
  }
}
