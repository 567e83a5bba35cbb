/*
 * Injects a RouteDetailActivity through Dagger's internal binding API. attach requests bindings
 * for FontUtil, DisplayUtil, ActionBarUtil, LocationPreference and ActivityHelper, plus the
 * members binding of SinglePaneActivity. getDependencies reports all six as members-injection
 * dependencies, and injectMembers assigns the five fields before passing the object to the
 * superclass binding. get builds a new RouteDetailActivity with the no-argument constructor and
 * injects it. attach must run before get or injectMembers, because every binding field is null
 * until then.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.ActionBarUtil;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.DisplayUtil;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link RouteDetailActivity} members.
 */
public final class RouteDetailActivity$$InjectAdapter extends Binding<RouteDetailActivity> {
    private Binding<FontUtil> fontUtil;

    private Binding<DisplayUtil> displayUtil;

    private Binding<ActionBarUtil> actionBarUtil;

    private Binding<LocationPreference> locationPreference;

    private Binding<ActivityHelper> activityHelper;

    private Binding<SinglePaneActivity> supertype;


    public RouteDetailActivity$$InjectAdapter() {
        // The first key lets the activity be provided and the members/ key lets it be injected;
        // false marks the binding as not a singleton, so each get returns a new activity.
        super("com.ixnonia.android.rider.ui.activity.RouteDetailActivity",
                "members/com.ixnonia.android.rider.ui.activity.RouteDetailActivity",
                false,
                RouteDetailActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        // Each request names RouteDetailActivity as the class that needs the binding, and each
        // uses this adapter's class loader.
        fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil",
                RouteDetailActivity.class,
                getClass().getClassLoader());
        displayUtil =
                (Binding<DisplayUtil>) linker.requestBinding(
                        "com.ixnonia.android.rider.util.DisplayUtil",
                        RouteDetailActivity.class,
                        getClass().getClassLoader());
        actionBarUtil =
                (Binding<ActionBarUtil>) linker.requestBinding(
                        "com.ixnonia.android.rider.util.ActionBarUtil",
                        RouteDetailActivity.class,
                        getClass().getClassLoader());
        locationPreference =
                (Binding<LocationPreference>) linker.requestBinding(
                        "com.ixnonia.android.rider.util.LocationPreference",
                        RouteDetailActivity.class, getClass().getClassLoader());
        activityHelper = (Binding<ActivityHelper>) linker.requestBinding(
                "com.ixnonia.android.rider.util.ActivityHelper",
                RouteDetailActivity.class,
                getClass().getClassLoader());
        // The members/ key asks for the binding that injects SinglePaneActivity's own fields, not
        // one that constructs it.
        supertype =
                (Binding<SinglePaneActivity>) linker.requestBinding(
                        "members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity",
                        RouteDetailActivity.class,
                        getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // Every binding is reported only as a members-injection dependency, because this adapter
        // needs nothing to construct the activity and uses all of them in injectMembers.
        injectMembersBindings.add(fontUtil);
        injectMembersBindings.add(displayUtil);
        injectMembersBindings.add(actionBarUtil);
        injectMembersBindings.add(locationPreference);
        injectMembersBindings.add(activityHelper);
        injectMembersBindings.add(supertype);
    }


    @Override
    public RouteDetailActivity get() {
        RouteDetailActivity result = new RouteDetailActivity();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(RouteDetailActivity object) {
        // Each field gets whatever the matching binding's get returns at injection time.
        object.fontUtil = fontUtil.get();
        object.displayUtil = displayUtil.get();
        object.actionBarUtil = actionBarUtil.get();
        object.locationPreference = locationPreference.get();
        object.activityHelper = activityHelper.get();
        // Inherited fields are injected last, after the subclass's own fields.
        supertype.injectMembers(object);
    }
}
