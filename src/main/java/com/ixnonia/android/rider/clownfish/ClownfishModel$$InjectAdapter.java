package com.ixnonia.android.rider.clownfish;

import com.ixnonia.android.rider.db.PreferredAgencyDatabase;
import com.ixnonia.android.rider.db.RiderDatabase;
import com.ixnonia.android.rider.feeds.FeedsService;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import rx.Scheduler;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * Injections for <a href="com.ixnonia.android.rider.clownfish.ClownfishModel">ClownfishModel</a>
 * DO NOT EDIT. This code was generated automatically by Dagger.
 */
public final class ClownfishModel$$InjectAdapter extends Binding<ClownfishModel> {
  private Binding<Locale> locale;
  private Binding<FeedsService> feedsService;
  private Binding<Scheduler> scheduler;
  private Binding<PreferredAgencyDatabase> preferredAgencyDatabase;
  private Binding<ClownfishListener> listener;
  private Binding<IntentUtils> launcher;
  private Binding<RiderDatabase> database;

  public ClownfishModel$$InjectAdapter() {
    super("com.ixnonia.android.rider.clownfish.ClownfishModel", "members/com.ixnonia.android.rider.clownfish.ClownfishModel", false, ClownfishModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", ClownfishModel.class, getClass().getClassLoader());
    feedsService = (Binding<FeedsService>) linker.requestBinding("com.ixnonia.android.rider.feeds.FeedsService", ClownfishModel.class, getClass().getClassLoader());
    scheduler = (Binding<Scheduler>) linker.requestBinding("rx.Scheduler", ClownfishModel.class, getClass().getClassLoader());
    preferredAgencyDatabase = (Binding<PreferredAgencyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.PreferredAgencyDatabase", ClownfishModel.class, getClass().getClassLoader());
    listener = (Binding<ClownfishListener>) linker.requestBinding("com.ixnonia.android.rider.clownfish.ClownfishListener", ClownfishModel.class, getClass().getClassLoader());
    launcher = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", ClownfishModel.class, getClass().getClassLoader());
    database = (Binding<RiderDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.RiderDatabase", ClownfishModel.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(locale);
    getBindings.add(feedsService);
    getBindings.add(scheduler);
    getBindings.add(preferredAgencyDatabase);
    getBindings.add(listener);
    getBindings.add(launcher);
    getBindings.add(database);
  }

  @Override public ClownfishModel get() {
    ClownfishModel result = new ClownfishModel(locale.get(), feedsService.get(), scheduler.get(), preferredAgencyDatabase.get(), listener.get(), launcher.get(), database.get());
    return result;
  }

}
