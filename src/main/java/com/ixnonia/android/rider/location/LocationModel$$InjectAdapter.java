/*
 * Dagger binding that resolves three dependency bindings and then calls the LocationModel
 * constructor with them; attach must run before get, or the binding fields are still null.
 */
package com.ixnonia.android.rider.location;

import android.content.Context;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A <a href="https://github.com/square/dagger/wiki/Beyond-Basic-Injection">Dagger Adapter</a> for {@link com.ixnonia.android.rider.location.LocationModel}.
 *
 */
public final class LocationModel$$InjectAdapter extends Binding<LocationModel> {
  private Binding<Context> context;
  private Binding<LocationPreference> locationPreference;
  private Binding<LocationModelListener> locationModelListener;

  public LocationModel$$InjectAdapter() {
    super("com.ixnonia.android.rider.location.LocationModel", "members/com.ixnonia.android.rider.location.LocationModel", true, LocationModel.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
    // satisfies it, not an unqualified Context.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", LocationModel.class, getClass().getClassLoader());
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", LocationModel.class, getClass().getClassLoader());
    locationModelListener = (Binding<LocationModelListener>) linker.requestBinding("com.ixnonia.android.rider.location.LocationModelListener", LocationModel.class, getClass().getClassLoader());
  }

  /**
   * All three are constructor dependencies, so they go into getBindings; nothing is added for
   * member injection because no fields are injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(locationPreference);
    getBindings.add(locationModelListener);
  }

  @Override
  public LocationModel get() {
    // The arguments follow the constructor's parameter order, and each call here constructs a new
    // LocationModel.
    LocationModel result = new LocationModel(context.get(), locationPreference.get(), locationModelListener.get());
    return result;
  }
}
