/*
 * Provides ActivityHelper instances through Dagger's runtime Binding API. attach looks up the four
 * constructor dependencies by key through the Linker, getDependencies reports them so the graph
 * can link and validate them, and get builds a helper from their current values. attach has to run
 * before get, because get dereferences the fields that attach fills.
 */
package com.ixnonia.android.rider.util;

import android.app.Activity;
import android.content.Context;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that constructs {@link ActivityHelper}.
 */
public final class ActivityHelper$$InjectAdapter extends Binding<ActivityHelper> {
    private Binding<Context> context;
    private Binding<Activity> activity;
    private Binding<LegacyBaseActivity> legacyBaseActivity;
    private Binding<LocationPreference> locationPreference;

    public ActivityHelper$$InjectAdapter() {
        // The binding is registered under both the provide key and the members key, and the true
        // flag marks it as a singleton, matching the @Singleton annotation on ActivityHelper.
        super("com.ixnonia.android.rider.util.ActivityHelper", "members/com.ixnonia.android.rider.util.ActivityHelper", true, ActivityHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key includes the qualifier annotation, so this resolves the @ForActivity Context
        // rather than an unqualified Context binding.
        context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", ActivityHelper.class, getClass().getClassLoader());
        activity = (Binding<Activity>) linker.requestBinding("android.app.Activity", ActivityHelper.class, getClass().getClassLoader());
        legacyBaseActivity = (Binding<LegacyBaseActivity>) linker.requestBinding("com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", ActivityHelper.class, getClass().getClassLoader());
        locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", ActivityHelper.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings go into getBindings because they feed the constructor. None go into
        // injectMembersBindings, since ActivityHelper has no injected fields.
        getBindings.add(context);
        getBindings.add(activity);
        getBindings.add(legacyBaseActivity);
        getBindings.add(locationPreference);
    }

    @Override
    public ActivityHelper get() {
        // The argument order must match the @Inject constructor: context, activity, legacy
        // activity, then location preference.
        ActivityHelper result = new ActivityHelper(context.get(), activity.get(), legacyBaseActivity.get(), locationPreference.get());
        return result;
    }
}
