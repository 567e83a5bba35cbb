/*
 * Fills the four injected fields that LegacyBaseActivity declares, then the fields of
 * BaseActivity. Because it has no provide key, it can only inject an instance that already exists;
 * it never builds one. The Linker calls attach first to resolve each key, getDependencies then
 * reports those bindings for graph validation, and injectMembers reads one value from each.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link LegacyBaseActivity}, in the form dagger-compiler 1.2.5 writes. Its
 * key for the DPI scale factor is the one LegacyBaseModule's adapter binds, which reflection on a
 * newer JDK would spell differently.
 */
public final class LegacyBaseActivity$$InjectAdapter extends Binding<LegacyBaseActivity> {
  private Binding<RiderServiceHelper> mServiceHelper;
  private Binding<ActivityHelper> activityHelper;
  private Binding<SystemBarTintManager> systemTintManager;
  private Binding<Double> dpiScaleFactor;
  private Binding<BaseActivity> supertype;

  public LegacyBaseActivity$$InjectAdapter() {
    // A null provide key means the abstract class cannot be requested by type. Only its members
    // key is bound, and subclass adapters request that key as their supertype.
    super(null, "members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", false, LegacyBaseActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mServiceHelper = (Binding<RiderServiceHelper>) linker.requestBinding("com.ixnonia.android.rider.util.RiderServiceHelper", LegacyBaseActivity.class, getClass().getClassLoader());
    activityHelper = (Binding<ActivityHelper>) linker.requestBinding("com.ixnonia.android.rider.util.ActivityHelper", LegacyBaseActivity.class, getClass().getClassLoader());
    systemTintManager = (Binding<SystemBarTintManager>) linker.requestBinding("com.readystatesoftware.systembartint.SystemBarTintManager", LegacyBaseActivity.class, getClass().getClassLoader());
    // This key must match, character for character, the key the providing module registers. Any
    // other spelling leaves the binding unresolved when the graph links.
    dpiScaleFactor = (Binding<Double>) linker.requestBinding("@javax.inject.Named(value=DPI_SCALE_FACTOR)/java.lang.Double", LegacyBaseActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.base.BaseActivity", LegacyBaseActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mServiceHelper);
    injectMembersBindings.add(activityHelper);
    injectMembersBindings.add(systemTintManager);
    injectMembersBindings.add(dpiScaleFactor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LegacyBaseActivity object) {
    object.mServiceHelper = mServiceHelper.get();
    object.activityHelper = activityHelper.get();
    object.systemTintManager = systemTintManager.get();
    object.dpiScaleFactor = dpiScaleFactor.get();
    // The superclass's fields are filled after this class's own, so the values set above are
    // already in place when BaseActivity's members are injected.
    supertype.injectMembers(object);
  }
}
