/*
 * Provides Dagger 1 with a way to build RiderService and fill its injected fields. attach asks the
 * Linker for bindings to LocationPreference, PreferredAgencyUtil, LocationModel and the members
 * binding of BaseService. getDependencies reports all four as member-injection dependencies. get
 * creates the service with its no-argument constructor and passes it to injectMembers.
 * injectMembers sets the three fields and then lets the BaseService binding fill the superclass
 * fields. attach must run before get or injectMembers, because every binding field stays null
 * until then.
 */
package com.ixnonia.android.rider.service;

import com.ixnonia.android.rider.location.LocationModel;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferredAgencyUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RiderService$$InjectAdapter extends Binding<RiderService> {
  private Binding<LocationPreference> locationPreference;
  private Binding<PreferredAgencyUtil> preferredAgencyUtil;
  private Binding<LocationModel> locationModel;
  private Binding<BaseService> supertype;

  public RiderService$$InjectAdapter() {
    // The first key identifies the provided type and the second identifies its injectable members;
    // false marks the binding as not a singleton.
    super("com.ixnonia.android.rider.service.RiderService", "members/com.ixnonia.android.rider.service.RiderService", false, RiderService.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", RiderService.class, getClass().getClassLoader());
    preferredAgencyUtil = (Binding<PreferredAgencyUtil>) linker.requestBinding("com.ixnonia.android.rider.util.PreferredAgencyUtil", RiderService.class, getClass().getClassLoader());
    locationModel = (Binding<LocationModel>) linker.requestBinding("com.ixnonia.android.rider.location.LocationModel", RiderService.class, getClass().getClassLoader());
    // BaseService is requested by its members key, so its adapter fills the inherited fields
    // instead of this class.
    supertype = (Binding<BaseService>) linker.requestBinding("members/com.ixnonia.android.rider.service.BaseService", RiderService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(preferredAgencyUtil);
    injectMembersBindings.add(locationModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RiderService get() {
    RiderService result = new RiderService();
    // A new instance is injected before it is returned, so callers never see unset fields.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses.
   */
  @Override
  public void injectMembers(RiderService object) {
    object.locationPreference = locationPreference.get();
    object.preferredAgencyUtil = preferredAgencyUtil.get();
    object.locationModel = locationModel.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
