/*
 * Wires a StopListFragment up for Dagger. attach looks up bindings for the fragment's three
 * injected utilities and for BaseFragment's members. getDependencies reports all four as
 * member-injection dependencies, and get or injectMembers fills the fragment's fields before
 * passing the same object to the BaseFragment binding. attach must run before get or
 * injectMembers, because the binding fields stay null until it does.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.ToastUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StopListFragment$$InjectAdapter extends Binding<StopListFragment> {
    private Binding<FontUtil> fontUtil;
    private Binding<ToastUtil> toastUtil;
    private Binding<LocationPreference> locationPreference;
    private Binding<BaseFragment> supertype;

    public StopListFragment$$InjectAdapter() {
        // The first key is the provision key and the second is the members-injection key. The
        // false marks this binding as not a singleton, so every get builds a new fragment.
        super("com.ixnonia.android.rider.ui.fragment.StopListFragment", "members/com.ixnonia.android.rider.ui.fragment.StopListFragment", false, StopListFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", StopListFragment.class, getClass().getClassLoader());
        toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", StopListFragment.class, getClass().getClassLoader());
        locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", StopListFragment.class, getClass().getClassLoader());
        // The supertype is requested by its members key only, so it injects the inherited fields
        // into an instance that already exists rather than creating one.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", StopListFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(fontUtil);
        injectMembersBindings.add(toastUtil);
        injectMembersBindings.add(locationPreference);
        injectMembersBindings.add(supertype);
    }

    @Override
    public StopListFragment get() {
        StopListFragment result = new StopListFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StopListFragment object) {
        object.fontUtil = fontUtil.get();
        object.toastUtil = toastUtil.get();
        object.locationPreference = locationPreference.get();
        // Subclass fields are assigned first; then the BaseFragment binding injects the inherited
        // fields into the same instance.
        supertype.injectMembers(object);
    }
}
