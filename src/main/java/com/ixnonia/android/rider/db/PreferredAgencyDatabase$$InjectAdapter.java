package com.ixnonia.android.rider.db;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of enclosing class members. This also handles members injection for types.
 */
public final class PreferredAgencyDatabase$$InjectAdapter extends Binding<PreferredAgencyDatabase> {
  private Binding<Context> context;

  /** Creates a new binding to inject enclosing class members. */
  public PreferredAgencyDatabase$$InjectAdapter() {
    // The third argument is true because the class is a singleton, so the injector keeps one
    // instance.
    super("com.ixnonia.android.rider.db.PreferredAgencyDatabase", "members/com.ixnonia.android.rider.db.PreferredAgencyDatabase", true, PreferredAgencyDatabase.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override public void attach(Linker linker) {
    // The key includes the ForApplication qualifier, so only the application-scoped Context
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", PreferredAgencyDatabase.class, getClass().getClassLoader());
  }

  /** Returns the binding's injectable dependencies. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /** Used by the injector to perform dependency injection. */
  @Override public PreferredAgencyDatabase get() {
    // Dependencies are passed through the constructor; the class has no member injection.
    PreferredAgencyDatabase result = new PreferredAgencyDatabase(context.get());
    return result;
  }
}
