/*
 * Builds OpenSourceFragment instances and fills their injected fields for Dagger. attach must run
 * first, because it looks up the FontUtil binding and the BaseFragment members binding, and both
 * fields stay null until then. getDependencies reports both bindings as members-injection
 * dependencies. get creates a fragment and passes it to injectMembers, which sets fontUtil and
 * then hands the same object to the BaseFragment binding.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for {@link OpenSourceFragment} that can be
 * initialized manually and injected.
 */
public final class OpenSourceFragment$$InjectAdapter extends Binding<OpenSourceFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<BaseFragment> supertype;

  public OpenSourceFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get() call returns a new
    // fragment.
    super("com.ixnonia.android.rider.ui.fragment.OpenSourceFragment", "members/com.ixnonia.android.rider.ui.fragment.OpenSourceFragment", false, OpenSourceFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", OpenSourceFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", OpenSourceFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OpenSourceFragment get() {
    OpenSourceFragment result = new OpenSourceFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OpenSourceFragment object) {
    object.fontUtil = fontUtil.get();
    supertype.injectMembers(object);
  }

}
