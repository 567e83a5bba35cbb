/*
 * Dagger binding that creates GlobalAnalyticDimensions with its no-argument constructor. It needs
 * no linking or dependency list.
 */
package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class GlobalAnalyticDimensions$$InjectAdapter extends Binding<GlobalAnalyticDimensions> implements Provider<GlobalAnalyticDimensions> {

  public GlobalAnalyticDimensions$$InjectAdapter() {
    // The singleton flag makes the graph keep one shared dimension store.
    super("com.ixnonia.android.rider.util.GlobalAnalyticDimensions", "members/com.ixnonia.android.rider.util.GlobalAnalyticDimensions", true, GlobalAnalyticDimensions.class);
  }

  @Override
  public GlobalAnalyticDimensions get() {
    GlobalAnalyticDimensions result = new GlobalAnalyticDimensions();
    return result;
  }

}
