/*
 * Registers every provider method of LegacyBaseModule with a Dagger 1 object graph under a string
 * key, so the graph can resolve activity-level dependencies for the screens listed in INJECTS.
 * getBindings builds one ProvidesBinding subclass per provider method and gives all of them the
 * same module instance, and each binding's get() calls straight back into that module. Bindings
 * whose provider takes a parameter must receive attach(linker) before get(), because get()
 * dereferences the binding that attach looked up. Keys must match exactly what injected classes
 * request, including qualifier prefixes such as @ForActivity() and @javax.inject.Named.
 */
package com.ixnonia.android.rider.modules;

import android.app.Activity;
import android.content.Context;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.clownfish.ClownfishListener;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * A manager of modules and provides an entry point for fulfilling {@link ObjectGraph}
 * dependencies.
 */
public final class LegacyBaseModule$$ModuleAdapter extends ModuleAdapter<LegacyBaseModule> {
  /**
   * Members-injection keys, each "members/" plus a fully qualified class name, naming the
   * activities and fragments whose injected fields this module may satisfy; the list must stay in
   * step with the injects attribute on LegacyBaseModule.
   */
  private static final String[] INJECTS = { "members/com.ixnonia.android.rider.ui.activity.AboutActivity", "members/com.ixnonia.android.rider.ui.activity.AnnouncementActivity", "members/com.ixnonia.android.rider.ui.activity.AnnouncementDetailActivity", "members/com.ixnonia.android.rider.base.BaseActivity", "members/com.ixnonia.android.rider.ui.activity.FavoritesActivity", "members/com.ixnonia.android.rider.ui.activity.FeedbackActivity", "members/com.ixnonia.android.rider.ui.activity.GPFCheckActivity", "members/com.ixnonia.android.rider.ui.activity.MapActivity", "members/com.ixnonia.android.rider.ui.activity.OpenSourceActivity", "members/com.ixnonia.android.rider.ui.activity.PrivacyPolicyActivity", "members/com.ixnonia.android.rider.ui.activity.RouteChooserActivity", "members/com.ixnonia.android.rider.ui.activity.RouteDetailActivity", "members/com.ixnonia.android.rider.ui.activity.RouteStopListActivity", "members/com.ixnonia.android.rider.ui.activity.SettingsActivity", "members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", "members/com.ixnonia.android.rider.ui.activity.StopListActivity", "members/com.ixnonia.android.rider.ui.activity.TransitSystemChooserActivity", "members/com.ixnonia.android.rider.ui.activity.TravelerDebugActivity", "members/com.ixnonia.android.rider.ui.fragment.TravelerDebugFragment", "members/com.ixnonia.android.rider.ui.fragment.AnnouncementListFragment", "members/com.ixnonia.android.rider.ui.fragment.FavoriteFragment", "members/com.ixnonia.android.rider.ui.fragment.FeedbackFragment", "members/com.ixnonia.android.rider.ui.fragment.OpenSourceFragment", "members/com.ixnonia.android.rider.ui.fragment.PrivacyPolicyFragment", "members/com.ixnonia.android.rider.ui.fragment.RouteListFragment", "members/com.ixnonia.android.rider.ui.fragment.RouteStopListFragment", "members/com.ixnonia.android.rider.ui.fragment.SettingsFragment", "members/com.ixnonia.android.rider.ui.fragment.StopListFragment", "members/com.ixnonia.android.rider.ui.fragment.TransitSystemFragment", "members/com.ixnonia.android.rider.ui.fragment.AboutFragment", "members/com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity", "members/com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity", "members/com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity", "members/com.ixnonia.android.rider.ui.activity.UberAccountActivity", "members/com.ixnonia.android.rider.account.RiderAccountActivity", "members/com.ixnonia.android.rider.ui.fragment.AnnouncementDetailFragment" };
  /**
   * No static fields are injected and no other modules are included, so both arrays are empty.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public LegacyBaseModule$$ModuleAdapter() {
    // After the arrays, the flags set overrides to false, complete to false and library to true,
    // matching the @Module attributes. With complete false, the graph may take missing
    // dependencies from other modules instead of failing on this module alone. With library true,
    // bindings that nothing injects are not reported as errors.
    super(LegacyBaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, LegacyBaseModule module) {
    // Eight bindings are contributed, one for each provider method. The ForActivity Context,
    // BaseActivity, LegacyBaseActivity and Activity keys all resolve to the single activity held
    // by the module.
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.base.BaseActivity", new ProvideBaseActivityProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", new ProvideLegacyBaseActivityProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
    // Named keys embed the qualifier's string value, so renaming the @Named value on the module
    // method without changing this key breaks lookup.
    map.contributeProvidesBinding("@javax.inject.Named(value=DPI_SCALE_FACTOR)/java.lang.Double", new ProvideDpiScaleFactorProvidesAdapter(module));
    map.contributeProvidesBinding("com.readystatesoftware.systembartint.SystemBarTintManager", new ProvideSystemTintManagerProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=shortAnimationTime)/java.lang.Integer", new GetAnimationTimeProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.ClownfishListener", new ProvideClownfishListenerProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideClownfishListenerProvidesAdapter extends ProvidesBinding<ClownfishListener>  {
    private final LegacyBaseModule module;

    public ProvideClownfishListenerProvidesAdapter(LegacyBaseModule module) {
      // The second argument marks the binding as singleton, matching @Singleton on
      // provideClownfishListener, so the graph reuses the first listener returned; the last two
      // arguments identify the module and provider method.
      super("com.ixnonia.android.rider.clownfish.ClownfishListener", true, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideClownfishListener");
      this.module = module;
      // Exempts this binding from the graph's check for bindings that nothing uses.
      setLibrary(true);
    }

    @Override
    public ClownfishListener get() {
      return module.provideClownfishListener();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class GetAnimationTimeProvidesAdapter extends ProvidesBinding<Integer>  {
    private final LegacyBaseModule module;
    /**
     * Null until attach runs; calling get() before linking would throw a NullPointerException.
     */
    private Binding<Context> context;

    public GetAnimationTimeProvidesAdapter(LegacyBaseModule module) {
      // Not a singleton, so each request calls getAnimationTime again and rereads the resource.
      super("@javax.inject.Named(value=shortAnimationTime)/java.lang.Integer", false, "com.ixnonia.android.rider.modules.LegacyBaseModule", "getAnimationTime");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Asks for the @ForActivity Context key, which this module itself contributes through
      // ProvideActivityContextProvidesAdapter; LegacyBaseModule.class is recorded as the class
      // that requires it.
      context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", LegacyBaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the context binding lets the graph validate and link this dependency;
      // injectMembersBindings stays untouched because this binding fills no fields.
      getBindings.add(context);
    }

    @Override
    public Integer get() {
      // The int that getAnimationTime returns is boxed into the Integer this method returns.
      return module.getAnimationTime(context.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideSystemTintManagerProvidesAdapter extends ProvidesBinding<SystemBarTintManager>  {
    private final LegacyBaseModule module;
    /**
     * Resolved through the BaseActivity key, which in this module is the held activity.
     */
    private Binding<BaseActivity> activity;

    public ProvideSystemTintManagerProvidesAdapter(LegacyBaseModule module) {
      // Not a singleton: on KitKat or newer, every request builds a new SystemBarTintManager.
      super("com.readystatesoftware.systembartint.SystemBarTintManager", false, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideSystemTintManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Without this lookup, get() would dereference a null activity binding.
      activity = (Binding<BaseActivity>) linker.requestBinding("com.ixnonia.android.rider.base.BaseActivity", LegacyBaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(activity);
    }

    @Override
    public SystemBarTintManager get() {
      // May return null, because provideSystemTintManager yields null below KitKat and this passes
      // the value through unchanged.
      return module.provideSystemTintManager(activity.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideDpiScaleFactorProvidesAdapter extends ProvidesBinding<Double>  {
    private final LegacyBaseModule module;
    private Binding<Context> context;

    public ProvideDpiScaleFactorProvidesAdapter(LegacyBaseModule module) {
      // Not a singleton, so the density is read again on each request.
      super("@javax.inject.Named(value=DPI_SCALE_FACTOR)/java.lang.Double", false, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideDpiScaleFactor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Same @ForActivity Context key as the animation-time binding, so both read from the one
      // held activity.
      context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", LegacyBaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public Double get() {
      // Widens the float density to a Double, for example 1.5f becomes 1.5.
      return module.provideDpiScaleFactor(context.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<Activity>  {
    private final LegacyBaseModule module;

    public ProvideActivityProvidesAdapter(LegacyBaseModule module) {
      // Singleton with no parameters, so no attach or getDependencies override is needed.
      super("android.app.Activity", true, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Activity get() {
      return module.provideActivity();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideLegacyBaseActivityProvidesAdapter extends ProvidesBinding<LegacyBaseActivity>  {
    private final LegacyBaseModule module;

    public ProvideLegacyBaseActivityProvidesAdapter(LegacyBaseModule module) {
      // Singleton; provideLegacyBaseActivity takes no arguments, so nothing has to be linked.
      super("com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", true, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideLegacyBaseActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LegacyBaseActivity get() {
      return module.provideLegacyBaseActivity();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideBaseActivityProvidesAdapter extends ProvidesBinding<BaseActivity>  {
    private final LegacyBaseModule module;

    public ProvideBaseActivityProvidesAdapter(LegacyBaseModule module) {
      // Singleton; this key is also what ProvideSystemTintManagerProvidesAdapter links against.
      super("com.ixnonia.android.rider.base.BaseActivity", true, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideBaseActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BaseActivity get() {
      return module.provideBaseActivity();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method's binding.
   */
  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context>  {
    private final LegacyBaseModule module;

    public ProvideActivityContextProvidesAdapter(LegacyBaseModule module) {
      // Singleton under the @ForActivity qualifier; both the density and the animation-time
      // bindings depend on this key.
      super("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", true, "com.ixnonia.android.rider.modules.LegacyBaseModule", "provideActivityContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideActivityContext();
    }
  }
}
