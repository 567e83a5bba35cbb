package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.ixnonia.android.rider.util.DisplayUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TripStepsView>} implementation that constructs
 * the view from its injected dependencies.
 */
public final class TripStepsView$$InjectAdapter extends Binding<TripStepsView> {
  private Binding<Context> context;
  private Binding<DisplayUtil> displayUtil;
  private Binding<Provider<TripLegItemStepView>> stepViewProvider;
  private Binding<Provider<TripLegItemStepButton>> tripLegButtonProvider;

  public TripStepsView$$InjectAdapter() {
    // Not a singleton: each request builds a new steps view.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsView", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsView", false, TripStepsView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The Context key carries the ForActivity qualifier, so an unqualified Context binding will
    // not satisfy it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", TripStepsView.class, getClass().getClassLoader());
    // DisplayUtil is used only in the constructor to work out the 8dp collapsed overlap.
    displayUtil = (Binding<DisplayUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DisplayUtil", TripStepsView.class, getClass().getClassLoader());
    stepViewProvider = (Binding<Provider<TripLegItemStepView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView>", TripStepsView.class, getClass().getClassLoader());
    tripLegButtonProvider = (Binding<Provider<TripLegItemStepButton>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton>", TripStepsView.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four constructor dependencies are declared so they are linked before get().
    getBindings.add(context);
    getBindings.add(displayUtil);
    getBindings.add(stepViewProvider);
    getBindings.add(tripLegButtonProvider);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<TripStepsView>}.
   */
  @Override
  public TripStepsView get() {
    // Arguments follow the constructor's order: context, display utility, then the step-view and
    // button providers.
    TripStepsView result = new TripStepsView(context.get(), displayUtil.get(), stepViewProvider.get(), tripLegButtonProvider.get());
    return result;
  }

}
