/*
 * Members-injection binding for TransitSystemFragment in Dagger 1. attach looks up three bindings
 * by key: FontUtil, LocationPreference and the members binding of BaseFragment. getDependencies
 * reports all three as members-injection dependencies so the linker can check the graph.
 * injectMembers fills the fragment's two fields from their bindings and then hands the object to
 * the supertype binding. get builds a new fragment with the no-arg constructor and injects it.
 * attach must run before get or injectMembers, or the binding fields are still null.
 */
package com.ixnonia.android.rider.ui.fragment;

import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link TransitSystemFragment}'s members.
 *
 */
public final class TransitSystemFragment$$InjectAdapter extends Binding<TransitSystemFragment> {
  private Binding<FontUtil> fontUtil;
  private Binding<LocationPreference> locationPreference;
  private Binding<BaseFragment> supertype;

  public TransitSystemFragment$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.fragment.TransitSystemFragment", "members/com.ixnonia.android.rider.ui.fragment.TransitSystemFragment", false, TransitSystemFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", TransitSystemFragment.class, getClass().getClassLoader());
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", TransitSystemFragment.class, getClass().getClassLoader());
    // The two trailing flags tell the Dagger 1 linker that BaseFragment does not have to declare
    // @Inject members and that this is a library binding, so linking does not fail if it has none.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.ixnonia.android.rider.ui.fragment.BaseFragment", TransitSystemFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graphs.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance.
   */

  @Override
  public TransitSystemFragment get() {
    TransitSystemFragment result = new TransitSystemFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members.
   */

  @Override
  public void injectMembers(TransitSystemFragment object) {
    object.fontUtil = fontUtil.get();
    object.locationPreference = locationPreference.get();
    // The fragment's own fields are set first, then the same object goes to the BaseFragment
    // binding, which fills the inherited @Inject fields.
    supertype.injectMembers(object);
  }

}
