/*
 * Wires BaseModule into the Dagger runtime. The adapter lists the included RestModule and
 * ListenerModule, creates BaseModule instances, and registers three provides bindings keyed by a
 * qualifier plus a type. Once the Linker attaches a binding, it looks up the BaseActivity binding
 * and reports it as its only dependency. On get(), it passes that activity to the matching
 * BaseModule method. attach must run before get, because the activity field is null until then.
 */
package com.ixnonia.android.rider.modules;

import android.app.Activity;
import android.content.Context;

import com.ixnonia.android.rider.base.BaseActivity;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class BaseModule$$ModuleAdapter extends ModuleAdapter<BaseModule> {
  /**
   * Empty, because this module declares no injects entries and no static injections.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      RestModule.class, ListenerModule.class,
  };

  public BaseModule$$ModuleAdapter() {
    // The boolean flags mirror BaseModule's annotation: no overrides, complete = false so
    // BaseActivity may be bound elsewhere, and library = true.
    super(BaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public BaseModule newModule() {
    return new BaseModule();
  }

  @Override
  public void getBindings(BindingsGroup map, BaseModule module) {
    // Each key joins a qualifier annotation to a type. The two Context bindings differ only by
    // ForActivity versus ForApplication, and the Activity key has no qualifier.
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
  }

  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<Activity> {
    private final BaseModule module;
    private Binding<BaseActivity> activity;

    public ProvideActivityProvidesAdapter(BaseModule module) {
      // true marks the binding as a singleton, matching @Singleton on provideActivity.
      super("android.app.Activity", true, "com.ixnonia.android.rider.modules.BaseModule", "provideActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolves the unqualified BaseActivity binding, which this module does not provide itself.
      activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports BaseActivity as the only dependency, so the graph can be checked for it.
      getBindings.add(activity);
    }

    @Override
    public Activity get() {
      // Passes the BaseActivity to provideActivity, which returns that same object typed as an
      // Activity.
      Activity result = module.provideActivity(activity.get());
      return result;
    }
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    private final BaseModule module;
    private Binding<BaseActivity> activity;

    public ProvideApplicationContextProvidesAdapter(BaseModule module) {
      super("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", true, "com.ixnonia.android.rider.modules.BaseModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activity);
    }

    @Override
    public Context get() {
      // Follows the same steps as the Activity binding, but the module method returns the
      // activity's application context rather than the activity.
      Context result = module.provideApplicationContext(activity.get());
      return result;
    }
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> {
    private final BaseModule module;
    private Binding<BaseActivity> activity;

    public ProvideActivityContextProvidesAdapter(BaseModule module) {
      super("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", true, "com.ixnonia.android.rider.modules.BaseModule", "provideActivityContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", BaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activity);
    }

    @Override
    public Context get() {
      // Returns the activity itself, typed as a Context under the ForActivity key.
      Context result = module.provideActivityContext(activity.get());
      return result;
    }
  }
}
