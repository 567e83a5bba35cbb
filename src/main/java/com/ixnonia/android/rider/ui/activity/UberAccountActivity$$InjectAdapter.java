/*
 * Binds UberAccountActivity for Dagger 1 by hand. attach looks up bindings for the presenter, the
 * view and LegacyBaseActivity's members, and getDependencies lists all three as members-injection
 * dependencies. injectMembers sets the two fields from their bindings and then lets the superclass
 * binding fill the inherited fields. get builds the activity with its no-argument constructor and
 * injects it, and attach must come before either.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.uber.account.UberAccountPresenter;
import com.ixnonia.android.rider.uber.account.UberAccountView;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Written by hand in the form Dagger generates: the reflective binding would key LegacyBaseActivity's
 * {@code @Named} field by the annotation's toString, which differs from the modules' keys on Java 9+.
 */
public final class UberAccountActivity$$InjectAdapter extends Binding<UberAccountActivity> {
  private Binding<UberAccountPresenter> presenter;
  private Binding<UberAccountView> view;
  private Binding<LegacyBaseActivity> supertype;

  public UberAccountActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.UberAccountActivity", "members/com.ixnonia.android.rider.ui.activity.UberAccountActivity", false, UberAccountActivity.class);
  }

  @Override public void attach(Linker linker) {
    // Keys without the members/ prefix ask for provided instances; these three-argument requests
    // take the Linker's defaults.
    presenter = (Binding<UberAccountPresenter>) linker.requestBinding("com.ixnonia.android.rider.uber.account.UberAccountPresenter", UberAccountActivity.class, getClass().getClassLoader());
    view = (Binding<UberAccountView>) linker.requestBinding("com.ixnonia.android.rider.uber.account.UberAccountView", UberAccountActivity.class, getClass().getClassLoader());
    // As with the other members keys, false and true ask for a library binding that need not have
    // injections of its own.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", UberAccountActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(view);
    injectMembersBindings.add(supertype);
  }

  @Override public UberAccountActivity get() {
    UberAccountActivity result = new UberAccountActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(UberAccountActivity object) {
    // The fields are package-private, so this adapter, in the same package, assigns them directly;
    // the superclass's fields are filled after them.
    object.presenter = presenter.get();
    object.view = view.get();
    supertype.injectMembers(object);
  }
}
