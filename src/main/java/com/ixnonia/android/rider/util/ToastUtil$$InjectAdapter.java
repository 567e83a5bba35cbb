package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ToastUtil>} implementation which satisfies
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
public final class ToastUtil$$InjectAdapter extends Binding<ToastUtil>  {
  /**
   * Resolved during attach, before get is called.
   */
  private Binding<Context> context;
  private Binding<FontUtil> fontUtil;

  public ToastUtil$$InjectAdapter() {
    super("com.ixnonia.android.rider.util.ToastUtil", "members/com.ixnonia.android.rider.util.ToastUtil", true, ToastUtil.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key includes the @ForActivity qualifier, so it must match the module that provides the
    // activity Context, or linking fails.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", ToastUtil.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", ToastUtil.class, getClass().getClassLoader());
  }


  /**
   * Each call pulls the current context and FontUtil from their bindings. The singleton flag
   * passed to super makes this run once.
   */
  @Override public ToastUtil get() {
    ToastUtil result = new ToastUtil(context.get(), fontUtil.get());
    return result;
  }

  /**
   * Only constructor dependencies are reported, since ToastUtil has no injected fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(fontUtil);
  }

}
