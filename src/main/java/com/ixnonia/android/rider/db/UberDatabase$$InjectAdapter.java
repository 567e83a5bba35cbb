/*
 * Supplies UberDatabase instances to a Dagger object graph. attach looks up the qualified Context
 * and Gson bindings and the members binding of BaseDatabase, and getDependencies reports them to
 * the graph. get builds the database from the two provided values, then injects inherited members.
 * attach has to run first, since the three binding fields stay null until then.
 */
package com.ixnonia.android.rider.db;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code UberDatabase}.
 */
public final class UberDatabase$$InjectAdapter extends Binding<UberDatabase> {

  private Binding<Context> context;
  private Binding<Gson> gson;
  private Binding<BaseDatabase> supertype;

  public UberDatabase$$InjectAdapter() {
    // The false flag marks this binding as not singleton, so it caches no instance itself.
    super("com.ixnonia.android.rider.db.UberDatabase", "members/com.ixnonia.android.rider.db.UberDatabase", false,
        UberDatabase.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context",
        UberDatabase.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson",
        UberDatabase.class, getClass().getClassLoader());
    // The false flag allows BaseDatabase to have no injectable members without the lookup failing.
    supertype = (Binding<BaseDatabase>) linker.requestBinding("members/com.ixnonia.android.rider.db.BaseDatabase",
        UberDatabase.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(gson);
    injectMembersBindings.add(supertype);
  }

  @Override public UberDatabase get() {
    UberDatabase result = new UberDatabase(context.get(), gson.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(UberDatabase object) {
    supertype.injectMembers(object);
  }

}
