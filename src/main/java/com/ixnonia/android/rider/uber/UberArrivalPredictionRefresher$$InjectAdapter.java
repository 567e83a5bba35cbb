/*
 * Supplies the dependency-injection container with ready UberArrivalPredictionRefresher instances.
 * The linker first calls attach, which looks up one binding per constructor parameter by its key.
 * getDependencies then reports those seven bindings so the container can check and link them, and
 * get builds the object from their current values. get relies on attach having run, since every
 * binding field is null until then.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import rx.Scheduler;

/**
 * A {@link dagger.internal.Binding} constructing {@link com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher} through its injected constructor.
 */
public final class UberArrivalPredictionRefresher$$InjectAdapter
        extends Binding<UberArrivalPredictionRefresher> {
    private Binding<UberRefesherConfig> config;
    private Binding<Scheduler> scheduler;
    private Binding<TripPlannerDatabase> tripPlannerDatabase;
    private Binding<UberService> uberService;
    private Binding<UberDatabase> uberDatabase;
    private Binding<UberArrivalPredictionRefresherListener> listener;
    private Binding<TimeUtil> timeUtil;

    public UberArrivalPredictionRefresher$$InjectAdapter() {
        super("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher", "members/com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher", true, UberArrivalPredictionRefresher.class);
    }

    @Override public void attach(Linker linker) {
        // Each key is the fully qualified type name with no qualifier; the refresher class is
        // passed as the requester so that a missing binding can be reported against it.
        config = (Binding<UberRefesherConfig>) linker.requestBinding("com.ixnonia.android.rider.uber.UberRefesherConfig", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        scheduler = (Binding<Scheduler>) linker.requestBinding("rx.Scheduler", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        tripPlannerDatabase = (Binding<TripPlannerDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.TripPlannerDatabase", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        uberService = (Binding<UberService>) linker.requestBinding("com.ixnonia.android.rider.uber.UberService", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        uberDatabase = (Binding<UberDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.UberDatabase", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        listener = (Binding<UberArrivalPredictionRefresherListener>) linker.requestBinding("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
        timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", UberArrivalPredictionRefresher.class, getClass().getClassLoader());
    }

    /**
     * Only constructor dependencies are listed; nothing goes into injectMembersBindings because
     * the refresher has no injected fields or methods.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(config);
        getBindings.add(scheduler);
        getBindings.add(tripPlannerDatabase);
        getBindings.add(uberService);
        getBindings.add(uberDatabase);
        getBindings.add(listener);
        getBindings.add(timeUtil);
    }

    @Override public UberArrivalPredictionRefresher get() {
        // Arguments must follow the constructor's parameter order exactly.
        UberArrivalPredictionRefresher result = new UberArrivalPredictionRefresher(config.get(), scheduler.get(),
                tripPlannerDatabase.get(), uberService.get(), uberDatabase.get(), listener.get(), timeUtil.get());
        return result;
    }
}
