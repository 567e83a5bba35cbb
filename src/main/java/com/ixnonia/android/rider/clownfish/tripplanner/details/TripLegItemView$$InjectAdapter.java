/*
 * Tells Dagger how to build a new TripLegItemView. attach() asks the linker for four dependency
 * bindings, getDependencies() reports all of them as constructor dependencies, and get() calls the
 * constructor with each binding's current value. attach() must run before get(), because until
 * then the binding fields are null.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TripLegItemView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owner of the key {@code com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView}
 * <li>Buildability to create {@code TripLegItemView}s
 * <li>Provisioning a new instance of the {@code TripLegItemView} and its {@code @Inject}-annotated
 * constructor parameters
 * </ul>
 */
public final class TripLegItemView$$InjectAdapter extends Binding<TripLegItemView> {
  /**
   * Keyed with the ForActivity qualifier, so only a Context bound under that qualifier satisfies
   * it.
   */
  private Binding<android.content.Context> context;
  private Binding<TripLegItemViewListener> legItemViewListener;
  private Binding<FontUtil> fontUtil;
  /**
   * Resolves to a Provider rather than a TripStepsView, so the view itself decides when to build
   * its steps view.
   */
  private Binding<Provider<TripStepsView>> tripStepsViewProvider;

  public TripLegItemView$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, false for not a singleton (so
    // each get() builds a new view), and the class that needs the binding.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView", false, com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key joins the qualifier and the type name; it must match the way the module provides the
    // activity Context.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView.class, getClass().getClassLoader());
    legItemViewListener = (Binding<TripLegItemViewListener>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemViewListener", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView.class, getClass().getClassLoader());
    tripStepsViewProvider = (Binding<Provider<TripStepsView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsView>", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four dependencies go into getBindings because every one is a constructor parameter.
    // Nothing is added to injectMembersBindings, since there are no injected fields.
    getBindings.add(context);
    getBindings.add(legItemViewListener);
    getBindings.add(fontUtil);
    getBindings.add(tripStepsViewProvider);
  }

  @Override
  public TripLegItemView get() {
    // The arguments are passed in the same order as the constructor's parameters.
    TripLegItemView result = new TripLegItemView(context.get(), legItemViewListener.get(), fontUtil.get(), tripStepsViewProvider.get());
    return result;
  }
}
