package com.ixnonia.android.rider.db;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of enclosing class members. This also handles members injection for types.
 */
public final class TripPlannerDatabase$$InjectAdapter extends Binding<TripPlannerDatabase> {
  private Binding<Context> context;
  private Binding<Gson> gson;
  private Binding<BaseDatabase> supertype;

  /** Creates a new binding to inject enclosing class members. */
  public TripPlannerDatabase$$InjectAdapter() {
    // False means a new TripPlannerDatabase is built for every request; the class is not a
    // singleton.
    super("com.ixnonia.android.rider.db.TripPlannerDatabase", "members/com.ixnonia.android.rider.db.TripPlannerDatabase", false, TripPlannerDatabase.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", TripPlannerDatabase.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", TripPlannerDatabase.class, getClass().getClassLoader());
    // This asks for members injection of BaseDatabase only, so injected members declared on the
    // parent are filled in. The dependency is optional.
    supertype = (Binding<BaseDatabase>) linker.requestBinding("members/com.ixnonia.android.rider.db.BaseDatabase", TripPlannerDatabase.class, getClass().getClassLoader(), false, true);
  }

  /** Returns the binding's injectable dependencies. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(gson);
    // The parent binding is listed as a members-injection dependency, not a constructor one.
    injectMembersBindings.add(supertype);
  }

  /** Used by the injector to perform dependency injection. */
  @Override public TripPlannerDatabase get() {
    TripPlannerDatabase result = new TripPlannerDatabase(context.get(), gson.get());
    // Members are injected after construction, so parent-level injected fields are set once the
    // constructor has run.
    injectMembers(result);
    return result;
  }

  /** Injects dependencies onto the given instance. */
  @Override public void injectMembers(TripPlannerDatabase object) {
    supertype.injectMembers(object);
  }
}
