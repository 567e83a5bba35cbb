/*
 * Injects a RouteChooserActivity through Dagger's internal binding API. attach asks the Linker for
 * a LocationPreference binding and for the members binding of SinglePaneActivity, and
 * getDependencies reports both as members-injection dependencies. injectMembers fills the
 * locationPreference field, then lets the superclass binding inject inherited fields, and get
 * builds a new activity with the no-argument constructor and injects it. attach must run before
 * get or injectMembers, because both binding fields are null until it does.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link RouteChooserActivity} members.
 */
public final class RouteChooserActivity$$InjectAdapter extends Binding<RouteChooserActivity> {
    private Binding<LocationPreference> locationPreference;

    private Binding<SinglePaneActivity> supertype;


    public RouteChooserActivity$$InjectAdapter() {
        // The first key lets the activity be provided and the members/ key lets it be injected;
        // false means the binding is not a singleton, so each get builds a fresh activity.
        super("com.ixnonia.android.rider.ui.activity.RouteChooserActivity",
                "members/com.ixnonia.android.rider.ui.activity.RouteChooserActivity",
                false,
                RouteChooserActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        locationPreference =
                (Binding<LocationPreference>) linker.requestBinding(
                        "com.ixnonia.android.rider.util.LocationPreference",
                        RouteChooserActivity.class, getClass().getClassLoader());
        // The members/ key asks for the binding that injects SinglePaneActivity's own fields
        // rather than one that constructs it.
        supertype =
                (Binding<SinglePaneActivity>) linker.requestBinding(
                        "members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity",
                        RouteChooserActivity.class,
                        getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(locationPreference);
        injectMembersBindings.add(supertype);
    }


    @Override
    public RouteChooserActivity get() {
        RouteChooserActivity result = new RouteChooserActivity();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(RouteChooserActivity object) {
        object.locationPreference = locationPreference.get();
        // The subclass field is set first and the inherited fields after, through the superclass
        // binding.
        supertype.injectMembers(object);
    }
}
