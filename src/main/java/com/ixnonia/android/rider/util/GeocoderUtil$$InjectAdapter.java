/*
 * Dagger binding for GeocoderUtil: attach requests the application-qualified Context binding,
 * getDependencies exposes it to the graph, and get calls the package-private constructor with its
 * value.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.GeocoderUtil}.
 */
public final class GeocoderUtil$$InjectAdapter extends Binding<GeocoderUtil> {
  private Binding<Context> context;

  public GeocoderUtil$$InjectAdapter() {
    // The true flag makes the binding a singleton, in line with @Singleton on GeocoderUtil, so one
    // Geocoder is shared.
    super("com.ixnonia.android.rider.util.GeocoderUtil", "members/com.ixnonia.android.rider.util.GeocoderUtil", true, GeocoderUtil.class);
  }
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", GeocoderUtil.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }
  @Override public GeocoderUtil get() {
    GeocoderUtil result = new GeocoderUtil(context.get());
    return result;
  }
}
