/*
 * Supplies Dagger 1 with UberSurgeModel built from an UberBookingErrorParser and IntentUtils.
 * attach looks up both by key, getDependencies reports them for linking, and get passes their
 * values to the constructor. attach has to run before get.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code UberSurgeModel}
 *
 * Note: This class was generated using Dagger's compile-time code
 *   generation. Do not modify!
 *
 * Source: members/com.ixnonia.android.rider.uber.UberSurgeModel
 */
public final class UberSurgeModel$$InjectAdapter extends Binding<UberSurgeModel> {
  private Binding<UberBookingErrorParser> errorParser;
  private Binding<IntentUtils> intentUtils;

  public UberSurgeModel$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so each get call builds a new
    // UberSurgeModel.
    super("com.ixnonia.android.rider.uber.UberSurgeModel", "members/com.ixnonia.android.rider.uber.UberSurgeModel", false, UberSurgeModel.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    errorParser = (Binding<UberBookingErrorParser>) linker.requestBinding("com.ixnonia.android.rider.uber.UberBookingErrorParser", UberSurgeModel.class, getClass().getClassLoader());
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", UberSurgeModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(errorParser);
    getBindings.add(intentUtils);
  }

  @Override
  public UberSurgeModel get() {
    // Arguments follow the constructor's parameter order: the error parser first, then intent
    // utils.
    UberSurgeModel result = new UberSurgeModel(errorParser.get(), intentUtils.get());
    return result;
  }
}
