/*
 * Supplies the single RiderAccountModel to the Dagger 1 object graph through constructor
 * injection. attach requests bindings for the Activity, account service, RxJava scheduler, dialog
 * helper, model listener and rider database. getDependencies reports all six so the graph can link
 * them. get reads each value in constructor order, so attach must have run before get.
 */
package com.ixnonia.android.rider.account;

import android.app.Activity;

import com.ixnonia.android.rider.db.RiderDatabase;
import com.ixnonia.android.rider.util.AlertDialogUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import rx.Scheduler;

/**
 * This assists the Dagger framework when creating objects with Dagger
 */
public final class RiderAccountModel$$InjectAdapter extends Binding<RiderAccountModel> {
  private Binding<Activity> activity;
  private Binding<RiderAccountService> accountService;
  private Binding<Scheduler> scheduler;
  private Binding<AlertDialogUtil> alertDialogUtil;
  private Binding<RiderAccountModelListener> listener;
  private Binding<RiderDatabase> database;

  public RiderAccountModel$$InjectAdapter() {
    // The true flag matches @Singleton on the model, so the presenter and any other user share one
    // instance.
    super("com.ixnonia.android.rider.account.RiderAccountModel", "members/com.ixnonia.android.rider.account.RiderAccountModel", true, RiderAccountModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // Unlike the views, this requests an unqualified Activity binding, not the ForActivity
    // Context.
    activity = (Binding<Activity>) linker.requestBinding("android.app.Activity", RiderAccountModel.class, getClass().getClassLoader());
    accountService = (Binding<RiderAccountService>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountService", RiderAccountModel.class, getClass().getClassLoader());
    scheduler = (Binding<Scheduler>) linker.requestBinding("rx.Scheduler", RiderAccountModel.class, getClass().getClassLoader());
    alertDialogUtil = (Binding<AlertDialogUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AlertDialogUtil", RiderAccountModel.class, getClass().getClassLoader());
    listener = (Binding<RiderAccountModelListener>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountModelListener", RiderAccountModel.class, getClass().getClassLoader());
    database = (Binding<RiderDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.RiderDatabase", RiderAccountModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(accountService);
    getBindings.add(scheduler);
    getBindings.add(alertDialogUtil);
    getBindings.add(listener);
    getBindings.add(database);
  }

  @Override
  public RiderAccountModel get() {
    // The argument order must match the RiderAccountModel constructor: activity, service,
    // scheduler, dialog helper, listener, database.
    RiderAccountModel result = new RiderAccountModel(activity.get(), accountService.get(), scheduler.get(), alertDialogUtil.get(), listener.get(), database.get());
    return result;
  }
}
