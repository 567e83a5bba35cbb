/*
 * Builds TripPlannerDetailsView objects for a Dagger 1 object graph through constructor injection.
 * attach looks up six dependency bindings by key string, and getDependencies reports them so the
 * graph can link them. get then reads a value from each binding and passes it to the constructor,
 * so attach must run before get.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.util.DisplayUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TripPlannerDetailsView>} implementation that constructs
 * the view from its injected dependencies.
 */
public final class TripPlannerDetailsView$$InjectAdapter extends Binding<TripPlannerDetailsView> {
  /**
   * Each of these fields is null until attach runs, and get reads all six of them.
   */
  private Binding<BaseActivity> activity;
  private Binding<Provider<TripLegDetailView>> detailViewProvider;
  private Binding<Provider<TripOptionsAdapter>> adapterProvider;
  private Binding<Provider<TripLegItemView>> legListItemProvider;
  private Binding<TripPlannerDetailsViewListener> listener;
  private Binding<DisplayUtil> displayUtil;

  public TripPlannerDetailsView$$InjectAdapter() {
    // The first key provides the type and the "members/" key covers member injection; the true
    // flag marks the binding as a singleton, which matches the @Singleton annotation on the view.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsView", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsView", true, TripPlannerDetailsView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key string must match a key that some module or adapter binds. The Provider keys
    // resolve to bindings whose value is a Provider, so the view can request new child objects
    // later.
    activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", TripPlannerDetailsView.class, getClass().getClassLoader());
    detailViewProvider = (Binding<Provider<TripLegDetailView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegDetailView>", TripPlannerDetailsView.class, getClass().getClassLoader());
    adapterProvider = (Binding<Provider<TripOptionsAdapter>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripOptionsAdapter>", TripPlannerDetailsView.class, getClass().getClassLoader());
    legListItemProvider = (Binding<Provider<TripLegItemView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView>", TripPlannerDetailsView.class, getClass().getClassLoader());
    listener = (Binding<TripPlannerDetailsViewListener>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsViewListener", TripPlannerDetailsView.class, getClass().getClassLoader());
    displayUtil = (Binding<DisplayUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DisplayUtil", TripPlannerDetailsView.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into getBindings because they are constructor arguments; injectMembersBindings is
    // left unchanged because no fields are injected.
    getBindings.add(activity);
    getBindings.add(detailViewProvider);
    getBindings.add(adapterProvider);
    getBindings.add(legListItemProvider);
    getBindings.add(listener);
    getBindings.add(displayUtil);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<TripPlannerDetailsView>}.
   */
  @Override
  public TripPlannerDetailsView get() {
    // The argument order must match the parameter order of the @Inject constructor; the three
    // provider bindings give Provider objects here, not built views.
    TripPlannerDetailsView result = new TripPlannerDetailsView(activity.get(), detailViewProvider.get(), adapterProvider.get(), legListItemProvider.get(), listener.get(), displayUtil.get());
    return result;
  }

}
