/*
 * Dagger binding that creates SettingsFragment objects and fills their @Inject fields. attach gets
 * one binding from the Linker for each injected field, plus a members binding for BaseFragment,
 * and stores them in fields. getDependencies reports those seven bindings so the graph can link
 * and check them. get builds the fragment with its no-argument constructor and passes it to
 * injectMembers, which sets each field from its binding and then lets the BaseFragment binding
 * fill the inherited fields. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.IntentUtils;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.ToastUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A per-type factory that contributes the injectable constructors and fields
 * of {@code com.ixnonia.android.rider.ui.fragment.SettingsFragment}.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<ToastUtil> toastUtil;
  private Binding<IntentUtils> intentUtils;
  private Binding<UberDatabase> uberDatabase;
  private Binding<LocationPreference> locationPreference;
  private Binding<DeviceId> deviceId;
  private Binding<BaseFragment> supertype;

  public SettingsFragment$$InjectAdapter() {
    // The provide key is the plain class name and the members key is the same name with a
    // "members/" prefix. The false marks the binding as not a singleton, so each get builds a new
    // fragment.
    super("com.ixnonia.android.rider.ui.fragment.SettingsFragment", "members/com.ixnonia.android.rider.ui.fragment.SettingsFragment", false, SettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and SettingsFragment is passed as the type that
    // requires it.
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", SettingsFragment.class, getClass().getClassLoader());
    toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", SettingsFragment.class, getClass().getClassLoader());
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", SettingsFragment.class, getClass().getClassLoader());
    uberDatabase = (Binding<UberDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.UberDatabase", SettingsFragment.class, getClass().getClassLoader());
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", SettingsFragment.class, getClass().getClassLoader());
    deviceId = (Binding<DeviceId>) linker.requestBinding("com.ixnonia.android.rider.util.DeviceId", SettingsFragment.class, getClass().getClassLoader());
    // The "members/" key asks for BaseFragment's field injector rather than a provider of new
    // BaseFragment objects.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", SettingsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because the constructor takes no arguments and so get needs
    // nothing beyond what injectMembers uses.
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(toastUtil);
    injectMembersBindings.add(intentUtils);
    injectMembersBindings.add(uberDatabase);
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(deviceId);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * then those of its superclass.
   */
  @Override
  public void injectMembers(SettingsFragment object) {
    // This class's own fields are set first, then supertype fills BaseFragment's fields on the
    // same object.
    object.fontUtil = fontUtil.get();
    object.toastUtil = toastUtil.get();
    object.intentUtils = intentUtils.get();
    object.uberDatabase = uberDatabase.get();
    object.locationPreference = locationPreference.get();
    object.deviceId = deviceId.get();
    supertype.injectMembers(object);
  }

}
