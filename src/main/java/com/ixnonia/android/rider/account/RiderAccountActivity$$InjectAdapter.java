/*
 * Injects the fields of RiderAccountActivity. attach looks up bindings by key for the presenter,
 * the card layout and the superclass members, and injectMembers sets the two fields and then hands
 * the object to the superclass binding. attach must run before get or injectMembers, because until
 * then the three binding fields are null.
 */
package com.ixnonia.android.rider.account;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link RiderAccountActivity}, in the form dagger-compiler 1.2.5 writes.
 * Without it, reflection would walk up to LegacyBaseActivity's fields and spell their qualifier
 * keys as a newer JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class RiderAccountActivity$$InjectAdapter extends Binding<RiderAccountActivity> {
  private Binding<RiderAccountPresenter> presenter;
  private Binding<RiderAccountCardLayout> accountCardLayout;
  private Binding<LegacyBaseActivity> supertype;

  public RiderAccountActivity$$InjectAdapter() {
    // The arguments are the provide key, the members key, false for not a singleton, and the class
    // named as the one that requires these bindings.
    super("com.ixnonia.android.rider.account.RiderAccountActivity", "members/com.ixnonia.android.rider.account.RiderAccountActivity", false, RiderAccountActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    presenter = (Binding<RiderAccountPresenter>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountPresenter", RiderAccountActivity.class, getClass().getClassLoader());
    accountCardLayout = (Binding<RiderAccountCardLayout>) linker.requestBinding("com.ixnonia.android.rider.account.RiderAccountCardLayout", RiderAccountActivity.class, getClass().getClassLoader());
    // The members/ prefix asks for the binding that injects the fields of an existing
    // LegacyBaseActivity, not a binding that constructs one.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", RiderAccountActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are member injections, so getBindings is left empty.
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(accountCardLayout);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RiderAccountActivity get() {
    RiderAccountActivity result = new RiderAccountActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RiderAccountActivity object) {
    object.presenter = presenter.get();
    object.accountCardLayout = accountCardLayout.get();
    // The superclass fields are set after this class's own two fields.
    supertype.injectMembers(object);
  }
}
