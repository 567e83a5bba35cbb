/*
 * Dagger binding that builds UberAccountPresenter by constructor injection. attach looks up the
 * bindings for UberModel and UberAccountView through the linker, and getDependencies reports both
 * as get-time dependencies. get then calls the constructor with their current instances, so attach
 * must run before get. The false flag in the super call leaves this binding unscoped, and get
 * itself constructs a new presenter on every call.
 */
package com.ixnonia.android.rider.uber.account;

import com.ixnonia.android.rider.uber.UberModel;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UberAccountPresenter$$InjectAdapter extends Binding<UberAccountPresenter> {
  private Binding<UberModel> model;
  private Binding<UberAccountView> view;

  public UberAccountPresenter$$InjectAdapter() {
    super("com.ixnonia.android.rider.uber.account.UberAccountPresenter", "members/com.ixnonia.android.rider.uber.account.UberAccountPresenter", false, UberAccountPresenter.class);
  }

  @Override public void attach(Linker linker) {
    model = (Binding<UberModel>) linker.requestBinding("com.ixnonia.android.rider.uber.UberModel", UberAccountPresenter.class, getClass().getClassLoader());
    view = (Binding<UberAccountView>) linker.requestBinding("com.ixnonia.android.rider.uber.account.UberAccountView", UberAccountPresenter.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(model);
    getBindings.add(view);
  }

  @Override public UberAccountPresenter get() {
    UberAccountPresenter result = new UberAccountPresenter(model.get(), view.get());
    return result;
  }
}
