/*
 * Supplies TripPlannerDetailsPresenter to the Dagger 1 graph in the same three steps as the
 * model's binding. attach resolves a binding for the model, the view, the Uber model and the two
 * Uber refreshers. getDependencies reports all five so the graph can validate them. get builds a
 * presenter from their current values. Because the presenter wires its listeners and loads data in
 * its constructor, each get that reaches the constructor also runs that setup.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher;
import com.ixnonia.android.rider.uber.UberModel;
import com.ixnonia.android.rider.uber.UberRideStateRefresher;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding of {@link com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsPresenter}
 * as imposed by Dagger.
 */
public final class TripPlannerDetailsPresenter$$InjectAdapter extends Binding<TripPlannerDetailsPresenter>  {
  /**
   * These stay null until attach runs, so get must not be called before linking.
   */
  private Binding<TripPlannerDetailsModel> model;
  private Binding<TripPlannerDetailsView> view;
  private Binding<UberModel> uberModel;
  private Binding<UberRideStateRefresher> uberRideStateRefresher;
  private Binding<UberArrivalPredictionRefresher> uberArrivalPredictionRefresher;

  public TripPlannerDetailsPresenter$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with the presenter's @Singleton
    // annotation.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsPresenter", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsPresenter", true, TripPlannerDetailsPresenter.class);
  }

  /**
   * Used internally in Dagger to inject and link constructor dependencies.
   *
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    // None of these keys carries a qualifier, so each matches the plain binding for its type.
    model = (Binding<TripPlannerDetailsModel>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModel", TripPlannerDetailsPresenter.class, getClass().getClassLoader());
    view = (Binding<TripPlannerDetailsView>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsView", TripPlannerDetailsPresenter.class, getClass().getClassLoader());
    uberModel = (Binding<UberModel>) linker.requestBinding("com.ixnonia.android.rider.uber.UberModel", TripPlannerDetailsPresenter.class, getClass().getClassLoader());
    uberRideStateRefresher = (Binding<UberRideStateRefresher>) linker.requestBinding("com.ixnonia.android.rider.uber.UberRideStateRefresher", TripPlannerDetailsPresenter.class, getClass().getClassLoader());
    uberArrivalPredictionRefresher = (Binding<UberArrivalPredictionRefresher>) linker.requestBinding("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher", TripPlannerDetailsPresenter.class, getClass().getClassLoader());
  }

  /**
   * Used internally in Dagger to collect the constructor dependencies.
   *
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(model);
    getBindings.add(view);
    getBindings.add(uberModel);
    getBindings.add(uberRideStateRefresher);
    getBindings.add(uberArrivalPredictionRefresher);
  }

  /**
   * Used internally in Dagger to construct and inject parameterized dependencies.
   *
   * {@inheritDoc}
   */
  @Override public TripPlannerDetailsPresenter get() {
    // The view is passed only to the constructor, which captures it in its listeners rather than
    // keeping it in a field.
    TripPlannerDetailsPresenter result = new TripPlannerDetailsPresenter(model.get(), view.get(), uberModel.get(), uberRideStateRefresher.get(), uberArrivalPredictionRefresher.get());
    return result;
  }

}
