/*
 * Binds TripPlannerDetailsActivity for Dagger's linker: attach resolves the presenter, the view
 * and LegacyBaseActivity's members binding, getDependencies reports all three as members-injection
 * dependencies, and injectMembers fills the two fields before handing the object to the supertype
 * binding. attach has to run before get or injectMembers, because the three binding fields stay
 * null until then.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Written by hand in the form Dagger generates: the reflective binding would key LegacyBaseActivity's
 * {@code @Named} field by the annotation's toString, which differs from the modules' keys on Java 9+.
 */
public final class TripPlannerDetailsActivity$$InjectAdapter extends Binding<TripPlannerDetailsActivity> {
  private Binding<TripPlannerDetailsPresenter> presenter;
  private Binding<TripPlannerDetailsView> view;
  private Binding<LegacyBaseActivity> supertype;

  public TripPlannerDetailsActivity$$InjectAdapter() {
    // The first key is the one others request to get an instance, the second the key for members
    // injection; false means not a singleton, so each get call builds a new activity.
    super("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity", false, TripPlannerDetailsActivity.class);
  }

  @Override public void attach(Linker linker) {
    presenter = (Binding<TripPlannerDetailsPresenter>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsPresenter", TripPlannerDetailsActivity.class, getClass().getClassLoader());
    view = (Binding<TripPlannerDetailsView>) linker.requestBinding("com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsView", TripPlannerDetailsActivity.class, getClass().getClassLoader());
    // The false, true arguments ask for a binding that need not have injections of its own and is
    // treated as a library binding, so a superclass is accepted either way.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", TripPlannerDetailsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(view);
    injectMembersBindings.add(supertype);
  }

  @Override public TripPlannerDetailsActivity get() {
    TripPlannerDetailsActivity result = new TripPlannerDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(TripPlannerDetailsActivity object) {
    object.presenter = presenter.get();
    object.view = view.get();
    supertype.injectMembers(object);
  }
}
