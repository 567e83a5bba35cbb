/*
 * Dagger binding that builds FontUtil: attach asks the linker for the application-qualified
 * Context binding, getDependencies reports it, and get passes its value to the FontUtil
 * constructor. attach must run before get, because context stays null until the linker fills it.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code com.ixnonia.android.rider.util.FontUtil}.
 */
public final class FontUtil$$InjectAdapter extends Binding<FontUtil> {
  private Binding<Context> context;

  public FontUtil$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on FontUtil.
    super("com.ixnonia.android.rider.util.FontUtil", "members/com.ixnonia.android.rider.util.FontUtil", true, FontUtil.class);
  }
  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", FontUtil.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }
  @Override public FontUtil get() {
    FontUtil result = new FontUtil(context.get());
    return result;
  }
}
