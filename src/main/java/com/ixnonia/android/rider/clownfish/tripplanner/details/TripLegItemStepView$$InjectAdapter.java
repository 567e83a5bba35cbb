package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TripLegItemStepView>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owner of the key {@code com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView}
 * <li>Buildability to create {@code TripLegItemStepView}s
 * <li>Provisioning a new instance of the {@code TripLegItemStepView} and its {@code @Inject}-annotated
 * constructor parameters
 * </ul>
 */
public final class TripLegItemStepView$$InjectAdapter extends Binding<TripLegItemStepView> {
  private Binding<android.content.Context> context;
  private Binding<FontUtil> fontUtil;

  public TripLegItemStepView$$InjectAdapter() {
    // Not scoped as a singleton, so each get() builds a new step view.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView", false, com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView.class);
  }

  @Override
  public void attach(Linker linker) {
    // The two requests must use the same keys as the constructor parameters: the
    // ForActivity-qualified Context and the unqualified FontUtil.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are constructor dependencies; nothing goes into injectMembersBindings because
    // the view has no injected fields.
    getBindings.add(context);
    getBindings.add(fontUtil);
  }

  @Override
  public TripLegItemStepView get() {
    // The argument order must match the constructor: context, then fontUtil.
    TripLegItemStepView result = new TripLegItemStepView(context.get(), fontUtil.get());
    return result;
  }
}
