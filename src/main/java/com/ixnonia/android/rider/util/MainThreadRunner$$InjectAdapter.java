/*
 * Dagger binding that creates MainThreadRunner through its no-argument constructor, with no
 * dependencies to link.
 */
package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.MainThreadRunner}.
 */
public final class MainThreadRunner$$InjectAdapter extends Binding<MainThreadRunner> {
  public MainThreadRunner$$InjectAdapter() {
    // False means unscoped: every get returns a new runner.
    super("com.ixnonia.android.rider.util.MainThreadRunner", "members/com.ixnonia.android.rider.util.MainThreadRunner", false, MainThreadRunner.class);
  }
  @Override public MainThreadRunner get() {
    MainThreadRunner result = new MainThreadRunner();
    return result;
  }
}
