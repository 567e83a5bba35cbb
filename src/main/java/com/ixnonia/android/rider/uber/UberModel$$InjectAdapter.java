/*
 * Dagger 1 binding that builds the singleton UberModel by constructor injection. The framework
 * calls attach first, which looks up one binding for each of the ten constructor parameters by its
 * fully qualified type key. getDependencies then reports those bindings so the graph can be
 * validated and linked. get runs last and pulls one instance from each binding to call the
 * constructor. The binding fields are written in attach and read in get, so get cannot run before
 * attach.
 */
package com.ixnonia.android.rider.uber;

import android.app.Activity;

import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.util.AlertDialogUtil;
import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import rx.Scheduler;

/**
 * A {@code Binding<UberModel>} implementation which satisfies Dagger's
 * dependency injection requirements but performs no field or
 * method injections.
 */
public final class UberModel$$InjectAdapter extends Binding<UberModel> {
  /**
   * Each field holds the binding for the constructor parameter of the same type, and is null until
   * attach runs.
   */
  private Binding<Activity> activity;
  private Binding<Scheduler> scheduler;
  private Binding<IntentUtils> intentUtils;
  private Binding<UberLoginService> uberLoginService;
  private Binding<UberDatabase> database;
  private Binding<UberService> uberService;
  private Binding<UberBookingErrorParser> bookingErrorFactory;
  private Binding<AlertDialogUtil> alertDialogUtil;
  private Binding<UberSurgeModel> uberSurgeModel;
  private Binding<UberModelListener> listener;

  public UberModel$$InjectAdapter() {
    super("com.ixnonia.android.rider.uber.UberModel", "members/com.ixnonia.android.rider.uber.UberModel", true, UberModel.class);
  }

  /**
   * Used internally by Dagger to associate field and method bindings with
   * their corresponding adapters.
   */
  @Override public void attach(Linker linker) {
    // Each lookup uses the parameter type's name as its key and names UberModel as the class that
    // needs it. This class's own class loader is passed for resolving the type.
    activity = (Binding<Activity>) linker.requestBinding("android.app.Activity", UberModel.class, getClass().getClassLoader());
    scheduler = (Binding<Scheduler>) linker.requestBinding("rx.Scheduler", UberModel.class, getClass().getClassLoader());
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", UberModel.class, getClass().getClassLoader());
    uberLoginService = (Binding<UberLoginService>) linker.requestBinding("com.ixnonia.android.rider.uber.UberLoginService", UberModel.class, getClass().getClassLoader());
    database = (Binding<UberDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.UberDatabase", UberModel.class, getClass().getClassLoader());
    uberService = (Binding<UberService>) linker.requestBinding("com.ixnonia.android.rider.uber.UberService", UberModel.class, getClass().getClassLoader());
    bookingErrorFactory = (Binding<UberBookingErrorParser>) linker.requestBinding("com.ixnonia.android.rider.uber.UberBookingErrorParser", UberModel.class, getClass().getClassLoader());
    alertDialogUtil = (Binding<AlertDialogUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AlertDialogUtil", UberModel.class, getClass().getClassLoader());
    uberSurgeModel = (Binding<UberSurgeModel>) linker.requestBinding("com.ixnonia.android.rider.uber.UberSurgeModel", UberModel.class, getClass().getClassLoader());
    listener = (Binding<UberModelListener>) linker.requestBinding("com.ixnonia.android.rider.uber.UberModelListener", UberModel.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to associate field and method bindings with
   * their corresponding adapters.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the provision set is filled, because all ten dependencies reach UberModel through its
    // constructor. Each one is reported, so a missing binding is found when the graph is linked.
    getBindings.add(activity);
    getBindings.add(scheduler);
    getBindings.add(intentUtils);
    getBindings.add(uberLoginService);
    getBindings.add(database);
    getBindings.add(uberService);
    getBindings.add(bookingErrorFactory);
    getBindings.add(alertDialogUtil);
    getBindings.add(uberSurgeModel);
    getBindings.add(listener);
  }

  /**
   * Returns a fully-injected instance of {@code com.ixnonia.android.rider.uber.UberModel}.
   *
   * @return a fully-injected instance of {@code com.ixnonia.android.rider.uber.UberModel}.
   */
  @Override public UberModel get() {
    // The get calls follow the constructor's parameter order, since the arguments are positional.
    // Reordering the fields or the calls would hand the wrong binding to a parameter.
    UberModel result = new UberModel(activity.get(), scheduler.get(), intentUtils.get(), uberLoginService.get(), database.get(), uberService.get(), bookingErrorFactory.get(), alertDialogUtil.get(), uberSurgeModel.get(), listener.get());
    return result;
  }

}
