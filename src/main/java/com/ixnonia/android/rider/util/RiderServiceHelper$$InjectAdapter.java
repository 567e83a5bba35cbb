package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A {@code Binding<RiderServiceHelper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructors
 * <li>Injecting the annotated fields
 * <li>Delegating to annotated methods
 * </ul>
 * Code corresponding to this adapter are automatically generated
 * by Dagger's annotation processor.
 * <b>Modifying this file may have no effect!</b>
 * Instead, modify any file annotated with {@code @Inject}.
 */
public final class RiderServiceHelper$$InjectAdapter extends Binding<RiderServiceHelper>  {

  public RiderServiceHelper$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.RiderServiceHelper", "members/com.ixnonia.android.rider.util.RiderServiceHelper", true, RiderServiceHelper.class);
  }


  /**
   * No dependencies, so the binding just calls the no-argument constructor.
   */
  @Override public RiderServiceHelper get() {
    RiderServiceHelper result = new RiderServiceHelper();
    return result;
  }

}
