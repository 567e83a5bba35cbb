/*
 * Builds a FavoriteFragment for the dependency injector and fills its injected fields. The
 * injector first calls attach to resolve bindings for FontUtil, ToastUtil, ActivityHelper and the
 * BaseFragment members, then reports them through getDependencies. get then constructs the
 * fragment and passes it to injectMembers. That method sets the three fields and then hands the
 * same object to the BaseFragment binding.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.ToastUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FavoriteFragment$$InjectAdapter extends Binding<FavoriteFragment> {
    private Binding<FontUtil> fontUtil;
    private Binding<ToastUtil> toastUtil;
    private Binding<ActivityHelper> activityHelper;
    private Binding<BaseFragment> supertype;

    public FavoriteFragment$$InjectAdapter() {
        // The first key serves provision and the "members/" key serves member injection; false
        // marks the binding as not a singleton.
        super("com.ixnonia.android.rider.ui.fragment.FavoriteFragment", "members/com.ixnonia.android.rider.ui.fragment.FavoriteFragment", false, FavoriteFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", FavoriteFragment.class, getClass().getClassLoader());
        toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", FavoriteFragment.class, getClass().getClassLoader());
        activityHelper = (Binding<ActivityHelper>) linker.requestBinding("com.ixnonia.android.rider.util.ActivityHelper", FavoriteFragment.class, getClass().getClassLoader());
        // The "members/" key asks for BaseFragment's member-injection binding, so superclass
        // fields are injected through their own adapter rather than here.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", FavoriteFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies.
     * Used to load the transitive dependencies of each bound instance.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set because this adapter only injects fields and
        // takes no constructor arguments.
        injectMembersBindings.add(fontUtil);
        injectMembersBindings.add(toastUtil);
        injectMembersBindings.add(activityHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FavoriteFragment get() {
        FavoriteFragment result = new FavoriteFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FavoriteFragment object) {
        // attach must have run first; before that these binding fields are null.
        object.fontUtil = fontUtil.get();
        object.toastUtil = toastUtil.get();
        object.activityHelper = activityHelper.get();
        // Subclass fields are set before delegating, so BaseFragment's injected fields are filled
        // last on the same instance.
        supertype.injectMembers(object);
    }

}
