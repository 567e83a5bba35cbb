package com.ixnonia.android.rider.clownfish;

import dagger.internal.Binding;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * Injections for <a href="com.ixnonia.android.rider.clownfish.EmptyClownfishListener">EmptyClownfishListener</a>
 * DO NOT EDIT. This code was generated automatically by Dagger.
 */
public final class EmptyClownfishListener$$InjectAdapter extends Binding<EmptyClownfishListener> {

  public EmptyClownfishListener$$InjectAdapter() {
    super("com.ixnonia.android.rider.clownfish.EmptyClownfishListener", "members/com.ixnonia.android.rider.clownfish.EmptyClownfishListener", false, EmptyClownfishListener.class);
  }

  @Override public EmptyClownfishListener get() {
    EmptyClownfishListener result = new EmptyClownfishListener();
    return result;
  }

}
