/*
 * Supplies Dagger 1 with a way to build UberRideStateRefresher through constructor injection.
 * attach looks up one binding per constructor argument by its key string through the Linker.
 * getDependencies reports those bindings so the graph can link and check them. get asks each one
 * for its value and passes the values to the constructor. attach has to run before get, because
 * the binding fields stay null until it does.
 */
package com.ixnonia.android.rider.uber;

import android.content.Context;

import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import rx.Scheduler;

/**
 * A binding for {@code UberRideStateRefresher}
 *
 * Note: This class was generated using Dagger's compile-time code
 *   generation. Do not modify!
 *
 * Source: members/com.ixnonia.android.rider.uber.UberRideStateRefresher
 */
public final class UberRideStateRefresher$$InjectAdapter extends Binding<UberRideStateRefresher> {
  private Binding<Context> context;
  private Binding<Scheduler> scheduler;
  private Binding<UberDatabase> uberDatabase;
  private Binding<UberService> uberService;
  private Binding<TripPlannerDatabase> tripPlannerDatabase;
  private Binding<UberRideStateRefresherListener> listener;
  private Binding<IntentUtils> intentUtils;
  private Binding<UberRefesherConfig> config;

  public UberRideStateRefresher$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; the true flag
    // marks the binding as a singleton, in line with the @Singleton on the class.
    super("com.ixnonia.android.rider.uber.UberRideStateRefresher", "members/com.ixnonia.android.rider.uber.UberRideStateRefresher", true, UberRideStateRefresher.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // This key carries the ForActivity qualifier, so only a Context bound with that qualifier
    // satisfies it; a plain Context binding would not match.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", UberRideStateRefresher.class, getClass().getClassLoader());
    scheduler = (Binding<Scheduler>) linker.requestBinding("rx.Scheduler", UberRideStateRefresher.class, getClass().getClassLoader());
    uberDatabase = (Binding<UberDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.UberDatabase", UberRideStateRefresher.class, getClass().getClassLoader());
    uberService = (Binding<UberService>) linker.requestBinding("com.ixnonia.android.rider.uber.UberService", UberRideStateRefresher.class, getClass().getClassLoader());
    tripPlannerDatabase = (Binding<TripPlannerDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.TripPlannerDatabase", UberRideStateRefresher.class, getClass().getClassLoader());
    listener = (Binding<UberRideStateRefresherListener>) linker.requestBinding("com.ixnonia.android.rider.uber.UberRideStateRefresherListener", UberRideStateRefresher.class, getClass().getClassLoader());
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", UberRideStateRefresher.class, getClass().getClassLoader());
    config = (Binding<UberRefesherConfig>) linker.requestBinding("com.ixnonia.android.rider.uber.UberRefesherConfig", UberRideStateRefresher.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into getBindings because every one is a constructor argument.
    // injectMembersBindings is left empty because no fields are injected.
    getBindings.add(context);
    getBindings.add(scheduler);
    getBindings.add(uberDatabase);
    getBindings.add(uberService);
    getBindings.add(tripPlannerDatabase);
    getBindings.add(listener);
    getBindings.add(intentUtils);
    getBindings.add(config);
  }

  @Override
  public UberRideStateRefresher get() {
    // The order of these get calls must match the order of the constructor's parameters; most of
    // them differ in type, so a swap would not compile.
    UberRideStateRefresher result = new UberRideStateRefresher(context.get(), scheduler.get(), uberDatabase.get(), uberService.get(), tripPlannerDatabase.get(), listener.get(), intentUtils.get(), config.get());
    return result;
  }
}
