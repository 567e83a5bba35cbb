/*
 * Supplies UsageModel instances to the Dagger object graph by resolving one binding per
 * constructor parameter and passing their values to the constructor. The linker calls attach first
 * to fill the six binding fields, getDependencies then reports them so the graph can link and
 * check them, and get builds the model; calling get before attach would dereference null fields.
 */
package com.ixnonia.android.rider.usage;

import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.util.AppStartTimestamp;
import com.ixnonia.android.rider.util.AppVersion;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UsageModel$$InjectAdapter extends Binding<UsageModel> {
  private Binding<UsageService> usageService;
  private Binding<Locale> locale;
  private Binding<DeviceId> deviceId;
  private Binding<AppVersion> appVersion;
  private Binding<AppStartTimestamp> timestamp;
  private Binding<TimeUtil> timeUtil;

  public UsageModel$$InjectAdapter() {
    // The true flag marks this as a singleton binding, matching the @Singleton on UsageModel, and
    // the second key is the members-injection key.
    super("com.ixnonia.android.rider.usage.UsageModel", "members/com.ixnonia.android.rider.usage.UsageModel", true, UsageModel.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type name, and UsageModel.class is recorded as the type
    // requiring each binding.
    usageService = (Binding<UsageService>) linker.requestBinding("com.ixnonia.android.rider.usage.UsageService", UsageModel.class, getClass().getClassLoader());
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", UsageModel.class, getClass().getClassLoader());
    deviceId = (Binding<DeviceId>) linker.requestBinding("com.ixnonia.android.rider.util.DeviceId", UsageModel.class, getClass().getClassLoader());
    appVersion = (Binding<AppVersion>) linker.requestBinding("com.ixnonia.android.rider.util.AppVersion", UsageModel.class, getClass().getClassLoader());
    timestamp = (Binding<AppStartTimestamp>) linker.requestBinding("com.ixnonia.android.rider.util.AppStartTimestamp", UsageModel.class, getClass().getClassLoader());
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", UsageModel.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(usageService);
    getBindings.add(locale);
    getBindings.add(deviceId);
    getBindings.add(appVersion);
    getBindings.add(timestamp);
    getBindings.add(timeUtil);
  }

  @Override public UsageModel get() {
    // Arguments must follow the UsageModel constructor's parameter order.
    UsageModel result = new UsageModel(usageService.get(), locale.get(), deviceId.get(), appVersion.get(), timestamp.get(), timeUtil.get());
    return result;
  }

}
