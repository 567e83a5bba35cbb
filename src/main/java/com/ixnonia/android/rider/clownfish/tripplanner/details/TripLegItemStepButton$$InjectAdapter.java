package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TripLegItemStepButton>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owner of the key {@code com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton}
 * <li>Buildability to create {@code TripLegItemStepButton}s
 * <li>Provisioning a new instance of the {@code TripLegItemStepButton} and its {@code @Inject}-annotated
 * constructor parameters
 * </ul>
 */
public final class TripLegItemStepButton$$InjectAdapter extends Binding<TripLegItemStepButton> {
  private Binding<Context> context;

  public TripLegItemStepButton$$InjectAdapter() {
    // The key is registered without singleton scoping (the false argument), so every get() builds
    // a fresh button.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton", false, com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton.class);
  }

  @Override
  public void attach(Linker linker) {
    // The Context must come from the ForActivity-qualified binding, matching the qualifier on the
    // constructor parameter.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemStepButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor's Context is declared, because the button has no injected fields.
    getBindings.add(context);
  }

  @Override
  public TripLegItemStepButton get() {
    TripLegItemStepButton result = new TripLegItemStepButton(context.get());
    return result;
  }
}
