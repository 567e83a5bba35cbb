package com.ixnonia.android.rider.db;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of enclosing class members. This also handles members injection for types.
 */
public final class SurveyDatabase$$InjectAdapter extends Binding<SurveyDatabase> {
  private Binding<Context> context;
  private Binding<Gson> gson;

  /** Creates a new binding to inject enclosing class members. */
  public SurveyDatabase$$InjectAdapter() {
    // True marks a singleton, matching the Singleton annotation on SurveyDatabase.
    super("com.ixnonia.android.rider.db.SurveyDatabase", "members/com.ixnonia.android.rider.db.SurveyDatabase", true, SurveyDatabase.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override public void attach(Linker linker) {
    // Both keys carry qualifiers: the Context must be ForApplication and the Gson must be
    // HighPrecision.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", SurveyDatabase.class, getClass().getClassLoader());
    // If HighPrecision were dropped, the plain Gson binding would be used instead, and it may not
    // read back JSON written by the qualified one.
    gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", SurveyDatabase.class, getClass().getClassLoader());
  }

  /** Returns the binding's injectable dependencies. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(gson);
  }

  /** Used by the injector to perform dependency injection. */
  @Override public SurveyDatabase get() {
    // Both dependencies go through the constructor; this class has no member injection.
    SurveyDatabase result = new SurveyDatabase(context.get(), gson.get());
    return result;
  }
}
