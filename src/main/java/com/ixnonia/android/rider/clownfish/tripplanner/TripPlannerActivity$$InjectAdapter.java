/*
 * Injects the presenter and view fields of TripPlannerActivity, then the fields declared by
 * LegacyBaseActivity. attach has to resolve the three bindings by key before get or injectMembers
 * run, or those calls hit null bindings. get builds the activity with its no-argument constructor
 * and injects it.
 */
package com.ixnonia.android.rider.clownfish.tripplanner;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Written by hand in the form Dagger generates: the reflective binding would key LegacyBaseActivity's
 * {@code @Named} field by the annotation's toString, which differs from the modules' keys on Java 9+.
 */
public final class TripPlannerActivity$$InjectAdapter extends Binding<TripPlannerActivity> {
  private Binding<TripPlannerPresenter> presenter;
  private Binding<TripPlannerView> view;
  private Binding<LegacyBaseActivity> supertype;

  public TripPlannerActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity", "members/com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity", false, TripPlannerActivity.class);
  }

  @Override public void attach(Linker linker) {
    presenter = (Binding<TripPlannerPresenter>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerPresenter", TripPlannerActivity.class, getClass().getClassLoader());
    view = (Binding<TripPlannerView>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerView", TripPlannerActivity.class, getClass().getClassLoader());
    // The members/ key asks for the binding that fills the fields of an existing
    // LegacyBaseActivity, not a binding that provides a new instance.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", TripPlannerActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Each dependency is a member injection, so getBindings stays empty.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(view);
    injectMembersBindings.add(supertype);
  }

  @Override public TripPlannerActivity get() {
    TripPlannerActivity result = new TripPlannerActivity();
    injectMembers(result);
    return result;
  }

  /**
   * The two subclass fields are set first, and then the superclass binding injects the inherited
   * fields.
   */
  @Override public void injectMembers(TripPlannerActivity object) {
    object.presenter = presenter.get();
    object.view = view.get();
    supertype.injectMembers(object);
  }
}
