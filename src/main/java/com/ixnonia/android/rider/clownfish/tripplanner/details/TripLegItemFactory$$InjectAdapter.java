/*
 * Lets a Dagger object graph build TripLegItemFactory by constructor injection. The graph calls
 * attach first, which asks the linker for one binding per constructor parameter by its key string.
 * getDependencies then reports those seven bindings, and get resolves each one and passes them to
 * the constructor in parameter order.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher;
import com.ixnonia.android.rider.util.DistanceUtil;
import com.ixnonia.android.rider.util.HtmlUtil;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding binding} from the {@link dagger.ObjectGraph object graph} to the
 * {@link com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemFactory TripLegItemFactory}.
 * This {@code Binding} is linked.
 *
 * @see dagger.internal.InjectAdapter
 */
public final class TripLegItemFactory$$InjectAdapter extends Binding<TripLegItemFactory> {
  /**
   * These fields are set only by attach, so getDependencies and get depend on attach having run.
   */
  private Binding<Context> context;
  private Binding<HtmlUtil> htmlUtil;
  private Binding<DistanceUtil> distanceUtil;
  private Binding<Locale> locale;
  private Binding<UberDatabase> uberDatabase;
  private Binding<UberArrivalPredictionRefresher> predictionModel;
  private Binding<TimeUtil> timeUtil;

  public TripLegItemFactory$$InjectAdapter() {
    // The first key provides the factory and the second, with the members/ prefix, is its
    // member-injection key; false marks it as not a singleton, so get builds a new factory on
    // every call.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemFactory", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemFactory", false, TripLegItemFactory.class);
  }

  /**
   * Links this {@code Binding} with its key's dependencies via the
   * specified {@code linker}.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The Context key carries the ForActivity qualifier to match the annotated constructor
    // parameter, so an unqualified Context binding does not satisfy it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", TripLegItemFactory.class, getClass().getClassLoader());
    htmlUtil = (Binding<HtmlUtil>) linker.requestBinding("com.ixnonia.android.rider.util.HtmlUtil", TripLegItemFactory.class, getClass().getClassLoader());
    distanceUtil = (Binding<DistanceUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DistanceUtil", TripLegItemFactory.class, getClass().getClassLoader());
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", TripLegItemFactory.class, getClass().getClassLoader());
    uberDatabase = (Binding<UberDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.UberDatabase", TripLegItemFactory.class, getClass().getClassLoader());
    predictionModel = (Binding<UberArrivalPredictionRefresher>) linker.requestBinding("com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher", TripLegItemFactory.class, getClass().getClassLoader());
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", TripLegItemFactory.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the supplied sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go in getBindings because get calls each one; injectMembersBindings stays empty
    // since the factory has no @Inject fields.
    getBindings.add(context);
    getBindings.add(htmlUtil);
    getBindings.add(distanceUtil);
    getBindings.add(locale);
    getBindings.add(uberDatabase);
    getBindings.add(predictionModel);
    getBindings.add(timeUtil);
  }

  @Override
  public TripLegItemFactory get() {
    // Argument order must match the constructor: context, htmlUtil, distanceUtil, locale,
    // uberDatabase, predictionModel, timeUtil.
    TripLegItemFactory result = new TripLegItemFactory(context.get(), htmlUtil.get(), distanceUtil.get(), locale.get(), uberDatabase.get(), predictionModel.get(), timeUtil.get());
    return result;
  }

}
