/*
 * Creates FeedbackFragment instances for the Dagger graph and fills their injected fields: attach
 * looks up bindings for FontUtil, ToastUtil and BaseFragment's members, getDependencies reports
 * them, and injectMembers sets both fields before passing the object to the BaseFragment binding.
 * attach must run before get or injectMembers, since both read the bindings it stores.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.ToastUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FeedbackFragment$$InjectAdapter extends Binding<FeedbackFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<ToastUtil> toastUtil;
  private Binding<BaseFragment> supertype;

  public FeedbackFragment$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.fragment.FeedbackFragment", "members/com.ixnonia.android.rider.ui.fragment.FeedbackFragment", false, FeedbackFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", FeedbackFragment.class, getClass().getClassLoader());
    toastUtil = (Binding<ToastUtil>) linker.requestBinding("com.ixnonia.android.rider.util.ToastUtil", FeedbackFragment.class, getClass().getClassLoader());
    // The members/ key asks for BaseFragment's field-injection binding, not for one that makes new
    // instances.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", FeedbackFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set and none in the first set, because the constructor takes no
    // arguments.
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(toastUtil);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FeedbackFragment get() {
    FeedbackFragment result = new FeedbackFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedbackFragment object) {
    object.fontUtil = fontUtil.get();
    object.toastUtil = toastUtil.get();
    supertype.injectMembers(object);
  }

}
