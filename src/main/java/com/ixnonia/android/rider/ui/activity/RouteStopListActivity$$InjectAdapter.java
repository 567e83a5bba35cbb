/*
 * Injects a RouteStopListActivity through Dagger's internal binding API. attach requests a
 * LocationPreference binding and the members binding of SinglePaneActivity, and getDependencies
 * reports both for members injection. injectMembers sets locationPreference and then lets the
 * superclass binding fill inherited fields, and get constructs a new activity with the no-argument
 * constructor and injects it. attach must be called before get or injectMembers, because both
 * binding fields stay null until then.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link RouteStopListActivity} members.
 */
public final class RouteStopListActivity$$InjectAdapter extends Binding<RouteStopListActivity> {
    private Binding<LocationPreference> locationPreference;

    private Binding<SinglePaneActivity> supertype;


    public RouteStopListActivity$$InjectAdapter() {
        // The provide key and the members/ key identify the activity; false means the binding is
        // not a singleton, so each get builds a new activity.
        super("com.ixnonia.android.rider.ui.activity.RouteStopListActivity",
                "members/com.ixnonia.android.rider.ui.activity.RouteStopListActivity",
                false,
                RouteStopListActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        locationPreference =
                (Binding<LocationPreference>) linker.requestBinding(
                        "com.ixnonia.android.rider.util.LocationPreference",
                        RouteStopListActivity.class, getClass().getClassLoader());
        // The members/ key requests injection of SinglePaneActivity's own fields rather than
        // construction.
        supertype =
                (Binding<SinglePaneActivity>) linker.requestBinding(
                        "members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity",
                        RouteStopListActivity.class,
                        getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(locationPreference);
        injectMembersBindings.add(supertype);
    }


    @Override
    public RouteStopListActivity get() {
        RouteStopListActivity result = new RouteStopListActivity();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(RouteStopListActivity object) {
        object.locationPreference = locationPreference.get();
        // Subclass field first, inherited fields after.
        supertype.injectMembers(object);
    }
}
