package com.ixnonia.android.rider.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Non-singleton Dagger binding that constructs AnimationUtil from the named Integer binding.
 */
public final class AnimationUtil$$InjectAdapter extends Binding<AnimationUtil> {
  private Binding<Integer> animationTime;

  public AnimationUtil$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.AnimationUtil", "members/com.ixnonia.android.rider.util.AnimationUtil", false, AnimationUtil.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the Named("shortAnimationTime") qualifier, boxed as Integer because keys
    // use object types.
    animationTime = (Binding<Integer>) linker.requestBinding("@javax.inject.Named(value=shortAnimationTime)/java.lang.Integer", AnimationUtil.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(animationTime);
  }

  /**
   * Returns the fully injected instance of this binding.
   */
  @Override
  public AnimationUtil get() {
    // Unboxes the Integer; a null provider value would throw here.
    AnimationUtil result = new AnimationUtil(animationTime.get());
    return result;
  }

}
