package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A {@code Binding<PreferredAgencyUtil>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injectable constructor ({@code @inject})
 * </ul>
 */
public final class PreferredAgencyUtil$$InjectAdapter extends Binding<PreferredAgencyUtil> {

  public PreferredAgencyUtil$$InjectAdapter() {
    // The false flag marks the binding as not a singleton.
    super("com.ixnonia.android.rider.util.PreferredAgencyUtil", "members/com.ixnonia.android.rider.util.PreferredAgencyUtil", false, PreferredAgencyUtil.class);
  }

  /**
   * Each call builds a new instance, since the binding is not registered as a singleton.
   */
  @Override public PreferredAgencyUtil get() {
    PreferredAgencyUtil result = new PreferredAgencyUtil();
    return result;
  }
}
