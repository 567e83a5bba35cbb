/*
 * Supplies TripPlannerDetailsModel to a Dagger 1 object graph. attach looks up one binding per
 * constructor parameter by its key. getDependencies reports those five bindings so the graph can
 * check and link them. get then calls the constructor with their current values. attach must run
 * before get, because the binding fields stay null until then.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding of {@link com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModel}
 * as imposed by Dagger.
 */
public final class TripPlannerDetailsModel$$InjectAdapter extends Binding<TripPlannerDetailsModel>  {
  /**
   * Each field holds the linked binding for one constructor parameter and is filled only by
   * attach.
   */
  private Binding<Context> context;
  private Binding<TripPlannerDatabase> database;
  private Binding<TripPlannerDetailsModelListener> listener;
  private Binding<TimeUtil> timeUtil;
  private Binding<TripLegItemFactory> tripLegItemFactory;

  public TripPlannerDetailsModel$$InjectAdapter() {
    // The first key is what other bindings request to obtain a model. The true flag marks the
    // binding as a singleton, matching the class's @Singleton annotation.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModel", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModel", true, TripPlannerDetailsModel.class);
  }

  /**
   * Used internally in Dagger to inject and link constructor dependencies.
   *
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    // The key carries the ForActivity qualifier, so only a Context bound with that qualifier
    // satisfies it. The model class is passed as the requiring object for error reports.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", TripPlannerDetailsModel.class, getClass().getClassLoader());
    database = (Binding<TripPlannerDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.TripPlannerDatabase", TripPlannerDetailsModel.class, getClass().getClassLoader());
    listener = (Binding<TripPlannerDetailsModelListener>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModelListener", TripPlannerDetailsModel.class, getClass().getClassLoader());
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", TripPlannerDetailsModel.class, getClass().getClassLoader());
    tripLegItemFactory = (Binding<TripLegItemFactory>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemFactory", TripPlannerDetailsModel.class, getClass().getClassLoader());
  }

  /**
   * Used internally in Dagger to collect the constructor dependencies.
   *
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(database);
    getBindings.add(listener);
    getBindings.add(timeUtil);
    getBindings.add(tripLegItemFactory);
  }

  /**
   * Used internally in Dagger to construct and inject parameterized dependencies.
   *
   * {@inheritDoc}
   */
  @Override public TripPlannerDetailsModel get() {
    // Arguments follow the constructor's parameter order. The listener passed here is later
    // replaced by the presenter through setListener.
    TripPlannerDetailsModel result = new TripPlannerDetailsModel(context.get(), database.get(), listener.get(), timeUtil.get(), tripLegItemFactory.get());
    return result;
  }

}
