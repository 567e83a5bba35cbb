package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} that facilitates field injection into an {@link AboutFragment}
 * instance.
 */
public final class AboutFragment$$InjectAdapter extends Binding<AboutFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<BaseFragment> supertype;

  /** Creates a new binding to {@code AboutFragment}'s members. */
  public AboutFragment$$InjectAdapter() {
    // Not a singleton: each get() builds a new AboutFragment. Both keys must match the class's
    // full name.
    super("com.ixnonia.android.rider.ui.fragment.AboutFragment", "members/com.ixnonia.android.rider.ui.fragment.AboutFragment", false, AboutFragment.class);
  }

  /**
   * Links this binding to its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", AboutFragment.class, getClass().getClassLoader());
    // Requests BaseFragment's members binding so that fields declared in the superclass get
    // injected too.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", AboutFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Provides the items that must be injected before {@code AboutFragment}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members dependencies are listed, because the fragment is built with its no-arg
    // constructor.
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(supertype);
  }

  /** Creates a new {@code AboutFragment} and injects its members. */
  @Override public AboutFragment get() {
    AboutFragment result = new AboutFragment();
    injectMembers(result);
    return result;
  }

  /** Copies client instances into the provided target object. */
  @Override public void injectMembers(AboutFragment object) {
    // The subclass field is set first, then the supertype's members.
    object.fontUtil = fontUtil.get();
    supertype.injectMembers(object);
  }

}
