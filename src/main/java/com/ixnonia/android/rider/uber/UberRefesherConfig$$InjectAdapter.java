package com.ixnonia.android.rider.uber;

import dagger.internal.Binding;

/**
 * A {@code Binding<UberRefesherConfig>} implementation which satisfies Dagger's
 * dependency injection requirements but performs no field or
 * method injections.
 */
public final class UberRefesherConfig$$InjectAdapter extends Binding<UberRefesherConfig> {

  public UberRefesherConfig$$InjectAdapter() {
    // Not a singleton, so each get() builds a new instance.
    super("com.ixnonia.android.rider.uber.UberRefesherConfig", "members/com.ixnonia.android.rider.uber.UberRefesherConfig", false, UberRefesherConfig.class);
  }

  /**
   * Returns a fully-injected instance of {@code com.ixnonia.android.rider.uber.UberRefesherConfig}.
   *
   * @return a fully-injected instance of {@code com.ixnonia.android.rider.uber.UberRefesherConfig}.
   */
  @Override public UberRefesherConfig get() {
    // Uses the package-private @Inject constructor, which is why this adapter sits in the same
    // package.
    UberRefesherConfig result = new UberRefesherConfig();
    return result;
  }

}
