package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link RouteStopListFragment}.
 */
public final class RouteStopListFragment$$InjectAdapter extends Binding<RouteStopListFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<LocationPreference> locationPreference;
  private Binding<BaseFragment> supertype;

  public RouteStopListFragment$$InjectAdapter() {
    // The "members/" key lets this adapter serve member injection. The false flag marks the type
    // as not a singleton.
    super("com.ixnonia.android.rider.ui.fragment.RouteStopListFragment", "members/com.ixnonia.android.rider.ui.fragment.RouteStopListFragment", false, RouteStopListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", RouteStopListFragment.class, getClass().getClassLoader());
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", RouteStopListFragment.class, getClass().getClassLoader());
    // The trailing flags request the supertype's member binding, so fields inherited from
    // BaseFragment are injected too.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", RouteStopListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependencies for an injectable constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this injector's type.
   */
  @Override public RouteStopListFragment get() {
    RouteStopListFragment result = new RouteStopListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override public void injectMembers(RouteStopListFragment object) {
    // The subclass fields are assigned first, and then the superclass members are injected.
    object.fontUtil = fontUtil.get();
    object.locationPreference = locationPreference.get();
    supertype.injectMembers(object);
  }

}
