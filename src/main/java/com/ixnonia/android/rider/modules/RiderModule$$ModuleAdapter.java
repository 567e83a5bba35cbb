/*
 * Describes RiderModule to Dagger without reflection: the single injected type Rider, the two
 * included modules, and one binding for the application Context.
 */
package com.ixnonia.android.rider.modules;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * A manifest of {@link RiderModule}, in the form dagger-compiler 1.2.5 writes.
 */
public final class RiderModule$$ModuleAdapter extends ModuleAdapter<RiderModule> {
  private static final String[] INJECTS = { "members/com.ixnonia.android.rider.Rider" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { RestModule.class, ListenerModule.class };

  public RiderModule$$ModuleAdapter() {
    // In order: no overrides, the includes, complete true and library true, matching the module's
    // flags.
    super(RiderModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, RiderModule module) {
    // The key spells the qualifier as "@...ForApplication()/", which has to equal the key
    // requested for an @ForApplication Context, such as RiderDatabase's constructor parameter.
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    private final RiderModule module;

    public ProvideApplicationContextProvidesAdapter(RiderModule module) {
      // true makes it a singleton; the class and method names identify the binding in error
      // messages.
      super("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", true, "com.ixnonia.android.rider.modules.RiderModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }
  }
}
