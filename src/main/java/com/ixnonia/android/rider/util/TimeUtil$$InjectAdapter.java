package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A {@code Binding<TimeUtil>} implementation which satisfies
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
public final class TimeUtil$$InjectAdapter extends Binding<TimeUtil>  {

  /**
   * Zero-dependency singleton binding; get simply constructs a TimeUtil.
   */
  public TimeUtil$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.TimeUtil", "members/com.ixnonia.android.rider.util.TimeUtil", true, TimeUtil.class);
  }


  @Override public TimeUtil get() {
    TimeUtil result = new TimeUtil();
    return result;
  }

}
