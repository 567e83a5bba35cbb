/*
 * Registers LegacyServiceModule's three providers with a Dagger 1 object graph, so the services
 * listed in INJECTS can have their fields filled. getBindings gives the same module instance to
 * each ProvidesBinding subclass, and each get() forwards to the matching module method. None of
 * the provider methods takes a parameter, so no binding overrides attach or getDependencies, and
 * none is a singleton.
 */
package com.ixnonia.android.rider.modules;

import android.content.Context;

import com.ixnonia.android.rider.util.TravelerUploadUtil;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * A manager of modules and provides an entry point for fulfilling {@link ObjectGraph}
 * dependencies.
 */
public final class LegacyServiceModule$$ModuleAdapter extends ModuleAdapter<LegacyServiceModule> {
  /**
   * Members-injection keys for the three services; they must match the injects attribute on
   * LegacyServiceModule.
   */
  private static final String[] INJECTS = { "members/com.ixnonia.android.rider.service.RiderService", "members/com.ixnonia.android.rider.survey.SurveyIntentService", "members/com.ixnonia.android.rider.service.TravelerUploadJobService" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public LegacyServiceModule$$ModuleAdapter() {
    // The flags set overrides to false, complete to false and library to true, matching the
    // @Module attributes, so dependencies may come from other modules and unused bindings are not
    // errors.
    super(LegacyServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, LegacyServiceModule module) {
    // Two Context bindings can coexist because one key is unqualified and the other carries the
    // @ForApplication() prefix.
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", new ProvideAppContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.util.TravelerUploadUtil", new ProvideTravelerUploadUtilProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideTravelerUploadUtilProvidesAdapter extends ProvidesBinding<TravelerUploadUtil>  {
    private final LegacyServiceModule module;

    public ProvideTravelerUploadUtilProvidesAdapter(LegacyServiceModule module) {
      // The false flag means not a singleton, so each request yields a new TravelerUploadUtil.
      super("com.ixnonia.android.rider.util.TravelerUploadUtil", false, "com.ixnonia.android.rider.modules.LegacyServiceModule", "provideTravelerUploadUtil");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public TravelerUploadUtil get() {
      return module.provideTravelerUploadUtil();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideAppContextProvidesAdapter extends ProvidesBinding<Context>  {
    private final LegacyServiceModule module;

    public ProvideAppContextProvidesAdapter(LegacyServiceModule module) {
      // Not a singleton, so getApplicationContext is called again on each request.
      super("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", false, "com.ixnonia.android.rider.modules.LegacyServiceModule", "provideAppContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideAppContext();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>  {
    private final LegacyServiceModule module;

    public ProvideContextProvidesAdapter(LegacyServiceModule module) {
      // Unqualified Context key; it resolves to the service itself, not its application context.
      super("android.content.Context", false, "com.ixnonia.android.rider.modules.LegacyServiceModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }
}
