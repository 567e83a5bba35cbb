/*
 * Supplies RiderAccountPresenter instances to the Dagger 1 object graph through constructor
 * injection. attach requests bindings for the account model, the login, create and display views,
 * and the card layout. getDependencies reports all five so the graph can link them. get resolves
 * each one and passes them in constructor order, so attach must run first.
 */
package com.ixnonia.android.rider.account;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This assists the Dagger framework when creating objects with Dagger
 */
public final class RiderAccountPresenter$$InjectAdapter extends Binding<RiderAccountPresenter> {
  private Binding<RiderAccountModel> model;
  private Binding<RiderAccountLoginView> loginView;
  private Binding<RiderAccountCreateView> createView;
  private Binding<RiderAccountDisplayView> displayView;
  private Binding<RiderAccountCardLayout> accountCardLayout;

  public RiderAccountPresenter$$InjectAdapter() {
    // The false flag gives each request a new presenter, since the presenter class carries no
    // @Singleton. The model and the two views shown here are singletons.
    super("com.ixnonia.android.rider.account.RiderAccountPresenter", "members/com.ixnonia.android.rider.account.RiderAccountPresenter", false, RiderAccountPresenter.class);
  }

  @Override
  public void attach(Linker linker) {
    model = (Binding<RiderAccountModel>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountModel", RiderAccountPresenter.class, getClass().getClassLoader());
    loginView = (Binding<RiderAccountLoginView>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountLoginView", RiderAccountPresenter.class, getClass().getClassLoader());
    createView = (Binding<RiderAccountCreateView>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountCreateView", RiderAccountPresenter.class, getClass().getClassLoader());
    displayView = (Binding<RiderAccountDisplayView>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountDisplayView", RiderAccountPresenter.class, getClass().getClassLoader());
    accountCardLayout = (Binding<RiderAccountCardLayout>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountCardLayout", RiderAccountPresenter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(model);
    getBindings.add(loginView);
    getBindings.add(createView);
    getBindings.add(displayView);
    getBindings.add(accountCardLayout);
  }

  @Override
  public RiderAccountPresenter get() {
    // The order must match the constructor: model, login view, create view, display view, card
    // layout.
    RiderAccountPresenter result = new RiderAccountPresenter(model.get(), loginView.get(), createView.get(), displayView.get(), accountCardLayout.get());
    return result;
  }
}
