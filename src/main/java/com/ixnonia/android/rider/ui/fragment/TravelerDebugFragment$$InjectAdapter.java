/*
 * Dagger binding that builds TravelerDebugFragment instances and fills their injected fields.
 * attach looks up bindings by key for the three field types and for BaseFragment's members.
 * getDependencies reports all four as members-injection dependencies. get calls the no-argument
 * constructor and then injectMembers, which sets this class's fields before handing the object to
 * the supertype binding. attach must run before get or injectMembers, because the binding fields
 * start out null.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.rider.util.TravelerUploadUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TravelerDebugFragment$$InjectAdapter extends Binding<TravelerDebugFragment> {
  private Binding<DeviceId> deviceId;
  private Binding<ToastUtil> toastUtil;
  private Binding<TravelerUploadUtil> travelerUploadUtil;
  private Binding<BaseFragment> supertype;

  public TravelerDebugFragment$$InjectAdapter() {
    // The object is registered under both the plain class key and the "members/" key, and false
    // marks it as not a singleton, so each get builds a new fragment.
    super("com.ixnonia.android.rider.ui.fragment.TravelerDebugFragment", "members/com.ixnonia.android.rider.ui.fragment.TravelerDebugFragment", false, TravelerDebugFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceId = (Binding<DeviceId>) linker.requestBinding("com.ixnonia.android.rider.util.DeviceId", TravelerDebugFragment.class, getClass().getClassLoader());
    toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", TravelerDebugFragment.class, getClass().getClassLoader());
    travelerUploadUtil = (Binding<TravelerUploadUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TravelerUploadUtil", TravelerDebugFragment.class, getClass().getClassLoader());
    // BaseFragment is requested by its "members/" key, so its own injected fields are filled by
    // that binding rather than by this one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", TravelerDebugFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into getBindings, because the
    // fragment is built with its no-argument constructor and not by constructor injection.
    injectMembersBindings.add(deviceId);
    injectMembersBindings.add(toastUtil);
    injectMembersBindings.add(travelerUploadUtil);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TravelerDebugFragment get() {
    TravelerDebugFragment result = new TravelerDebugFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TravelerDebugFragment object) {
    object.deviceId = deviceId.get();
    object.toastUtil = toastUtil.get();
    object.travelerUploadUtil = travelerUploadUtil.get();
    // Superclass fields are filled after this class's three fields.
    supertype.injectMembers(object);
  }

}
