/*
 * Dagger binding that builds UberAccountView by constructor injection from an activity-qualified
 * Context, an UberAccountViewListener and a DisplayUtil. attach resolves the three bindings,
 * looking up the Context under the ForActivity qualifier key rather than a plain Context key. get
 * passes their instances to the constructor in that order. The true flag in the super call marks
 * the binding a singleton, in line with the Singleton annotation on the view.
 */
package com.ixnonia.android.rider.uber.account;

import android.content.Context;

import com.ixnonia.android.rider.util.DisplayUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UberAccountView$$InjectAdapter extends Binding<UberAccountView> {
  private Binding<Context> context;
  private Binding<UberAccountViewListener> listener;
  private Binding<DisplayUtil> displayUtil;

  public UberAccountView$$InjectAdapter() {
    super("com.ixnonia.android.rider.uber.account.UberAccountView", "members/com.ixnonia.android.rider.uber.account.UberAccountView", true, UberAccountView.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", UberAccountView.class, getClass().getClassLoader());
    listener = (Binding<UberAccountViewListener>) linker.requestBinding("com.ixnonia.android.rider.uber.account.UberAccountViewListener", UberAccountView.class, getClass().getClassLoader());
    displayUtil = (Binding<DisplayUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DisplayUtil", UberAccountView.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(listener);
    getBindings.add(displayUtil);
  }

  @Override public UberAccountView get() {
    UberAccountView result = new UberAccountView(context.get(), listener.get(), displayUtil.get());
    return result;
  }
}
