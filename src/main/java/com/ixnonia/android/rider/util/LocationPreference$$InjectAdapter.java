/*
 * Dagger binding for LocationPreference: attach requests the application-qualified Context
 * binding, getDependencies reports it as a dependency, and get passes its value to the
 * LocationPreference constructor. attach has to run first, as context stays null until the linker
 * fills it.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.LocationPreference}.
 */
public final class LocationPreference$$InjectAdapter extends Binding<LocationPreference> {
  private Binding<Context> context;

  public LocationPreference$$InjectAdapter() {
    // True registers it as a singleton, matching @Singleton on the class.
    super("com.ixnonia.android.rider.util.LocationPreference", "members/com.ixnonia.android.rider.util.LocationPreference", true, LocationPreference.class);
  }
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", LocationPreference.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }
  @Override public LocationPreference get() {
    LocationPreference result = new LocationPreference(context.get());
    return result;
  }
}
