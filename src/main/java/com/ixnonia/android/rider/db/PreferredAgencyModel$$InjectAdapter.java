package com.ixnonia.android.rider.db;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of enclosing class members. This also handles members injection for types.
 */
public final class PreferredAgencyModel$$InjectAdapter extends Binding<PreferredAgencyModel> {
  private Binding<PreferredAgencyDatabase> database;

  /** Creates a new binding to inject enclosing class members. */
  public PreferredAgencyModel$$InjectAdapter() {
    // The third argument is false, so a new model is built for every request.
    super("com.ixnonia.android.rider.db.PreferredAgencyModel", "members/com.ixnonia.android.rider.db.PreferredAgencyModel", false, PreferredAgencyModel.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override public void attach(Linker linker) {
    // The database binding is a singleton, so every model shares the same PreferredAgencyDatabase.
    database = (Binding<PreferredAgencyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.PreferredAgencyDatabase", PreferredAgencyModel.class, getClass().getClassLoader());
  }

  /** Returns the binding's injectable dependencies. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(database);
  }

  /** Used by the injector to perform dependency injection. */
  @Override public PreferredAgencyModel get() {
    PreferredAgencyModel result = new PreferredAgencyModel(database.get());
    return result;
  }
}
