package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code RouteListFragment} that injects its fields.
 */
public final class RouteListFragment$$InjectAdapter extends Binding<RouteListFragment> {
    private Binding<FontUtil> fontUtil;
    /**
     * Fills the fields BaseFragment declares, requested by its members key because this adapter
     * already holds the instance.
     */
    private Binding<BaseFragment> supertype;

    /** Creates the binding for {@code RouteListFragment}. */
    public RouteListFragment$$InjectAdapter() {
        super("com.ixnonia.android.rider.ui.fragment.RouteListFragment", "members/com.ixnonia.android.rider.ui.fragment.RouteListFragment", false, RouteListFragment.class);
    }

    /** Used internally to link bindings/providers together at run time when required. */
    @Override
    public void attach(Linker linker) {
        fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", RouteListFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", RouteListFragment.class, getClass().getClassLoader(), false, true);
    }

    /** Used internally to get dependencies at run time when required. */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(fontUtil);
        injectMembersBindings.add(supertype);
    }

    /** Returns the fully injected instance. */
    @Override
    public RouteListFragment get() {
        RouteListFragment result = new RouteListFragment();
        injectMembers(result);
        return result;
    }

    /** Injects dependencies into the fields and methods of {@code instance}. */
    @Override
    public void injectMembers(RouteListFragment object) {
        // Own field first, then BaseFragment's fields. fontUtil is read in onCreateView and
        // onPrepareOptionsMenu before Jelly Bean, so it must be set before those run.
        object.fontUtil = fontUtil.get();
        supertype.injectMembers(object);
    }

}
