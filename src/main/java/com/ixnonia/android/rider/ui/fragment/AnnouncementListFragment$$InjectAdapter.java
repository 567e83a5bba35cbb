/*
 * Lets Dagger create and fill an AnnouncementListFragment. attach asks the Linker for the FontUtil
 * and ToastUtil bindings and for the BaseFragment members binding, and getDependencies reports all
 * three as member-injection dependencies. get builds the fragment with its no-argument constructor
 * and fills it through injectMembers. attach must run before get or injectMembers, because both
 * read the bindings it stores.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.ToastUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AnnouncementListFragment$$InjectAdapter extends Binding<AnnouncementListFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<ToastUtil> toastUtil;
  private Binding<BaseFragment> supertype;

  public AnnouncementListFragment$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.fragment.AnnouncementListFragment", "members/com.ixnonia.android.rider.ui.fragment.AnnouncementListFragment", false, AnnouncementListFragment.class);
  }

  @Override public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", AnnouncementListFragment.class, getClass().getClassLoader());
    toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", AnnouncementListFragment.class, getClass().getClassLoader());
    // The "members/" key asks for a binding that injects fields into an object that already
    // exists, so BaseFragment's inherited fields are filled without building a second object.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", AnnouncementListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(toastUtil);
    injectMembersBindings.add(supertype);
  }

  @Override public AnnouncementListFragment get() {
    AnnouncementListFragment result = new AnnouncementListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Sets this class's two fields first, then passes the same object to the superclass binding for
   * the fields BaseFragment declares.
   */
  @Override public void injectMembers(AnnouncementListFragment object) {
    object.fontUtil = fontUtil.get();
    object.toastUtil = toastUtil.get();
    supertype.injectMembers(object);
  }
}
