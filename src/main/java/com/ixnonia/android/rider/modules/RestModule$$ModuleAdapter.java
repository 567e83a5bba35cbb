/*
 * Registers every provider method of RestModule with the Dagger 1 object graph. getBindings hands
 * the graph one ProvidesBinding per method, keyed by a type name plus any qualifier. A binding
 * that needs other values asks the Linker for each one by key in attach and reports them from
 * getDependencies so the graph can validate them. Its get then reads their current values and
 * passes them to the matching RestModule method. As a result the HTTP client, executors, endpoint
 * strings, log level and Gson instances are built once and shared by the eight service bindings.
 * The linker must run attach before any get.
 */
package com.ixnonia.android.rider.modules;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnonia.android.rider.account.RiderAccountService;
import com.ixnonia.android.rider.clownfish.ClownfishService;
import com.ixnonia.android.rider.feeds.FeedsService;
import com.ixnonia.android.rider.survey.SurveyService;
import com.ixnonia.android.rider.uber.UberLoginService;
import com.ixnonia.android.rider.uber.UberService;
import com.ixnonia.android.rider.usage.UsageService;
import com.ixnonia.android.transdata.service.UpdateApi;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.Executor;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import rx.Scheduler;

/**
 * A manifest of {@link RestModule}.
 */
public final class RestModule$$ModuleAdapter extends ModuleAdapter<RestModule> {

  /**
   * Empty, so the module names no entry-point types to inject; it only contributes the provider
   * bindings listed in getBindings.
   */
  private static final String[] INJECTS =
      {
      };

  /**
   * Empty: no classes get static field injection through this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS =
      {
      };

  /**
   * Empty: the module pulls in no other modules, so any key it requests but does not bind must
   * come from elsewhere in the graph.
   */
  private static final Class<?>[] INCLUDES =
      {
      };

  public RestModule$$ModuleAdapter() {
    // Arguments after the arrays are overrides=false, complete=false and library=true, matching
    // @Module(library = true, complete = false). Because complete is false, the graph accepts the
    // ForApplication Context key below, which this module never binds.
    super(RestModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public RestModule newModule() {
    // Used when the graph is built without a supplied module instance; that one instance is then
    // passed to getBindings and held by every adapter, so all providers run on the same
    // RestModule.
    return new RestModule();
  }

  @Override
  public void getBindings(BindingsGroup map, RestModule module) {
    // Each key string must match, character for character, the key that consumers pass to
    // requestBinding. The low-precision Gson goes under the plain Gson key, which the survey,
    // usage and feeds adapters request. The high-precision one gets the HighPrecision-qualified
    // key used by the other five services. A typo in a key leaves the requesting binding
    // unresolved when the graph is linked.
    map.contributeProvidesBinding("com.google.gson.Gson", new ProvideLowPrecisionGsonProvidesAdapter(module));
    map.contributeProvidesBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", new ProvideHighPrecisionGsonProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit.client.OkClient", new ProvideOkClientProvidesAdapter(module));
    // The Named value is part of the key, so the two Executor bindings stay apart even though they
    // share a type; the service adapters ask for each by its literal name.
    map.contributeProvidesBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", new ProvideMainThreadExecutorProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", new ProvideCachedThreadPoolProvidesAdapter(module));
    // The seven endpoint strings share the type String and differ only in the Named value, which
    // is copied verbatim from the annotations in RestModule. Changing a value there without
    // changing it here, and in every attach that requests it, breaks the lookup.
    map.contributeProvidesBinding("@javax.inject.Named(value=https://traveler.ixnonia.com)/java.lang.String", new ProvideSurveyEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://cerebro.ixnonia.com)/java.lang.String", new ProvideUsageEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://feeds.ixnonia.com)/java.lang.String", new ProvideFeedsEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://api.ixnonia.com)/java.lang.String", new ProvideClownfishEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://api.uber.com)/java.lang.String", new ProvideUberEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://login.uber.com)/java.lang.String", new ProvideUberLoginEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=https://storage.googleapis.com/rider-classic)/java.lang.String", new ProvideUpdateEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit.RestAdapter$LogLevel", new ProvideLogLevelProvidesAdapter(module));
    // This is the only binding in the file registered as non-singleton; see its adapter.
    map.contributeProvidesBinding("rx.Scheduler", new ProvideSchedulerProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.survey.SurveyService", new ProvideSurveyServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.usage.UsageService", new ProvideUsageServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.feeds.FeedsService", new ProvideFeedsServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.clownfish.ClownfishService", new ProvideClownfishServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.uber.UberService", new ProvideUberServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.uber.UberLoginService", new ProvideUberLoginServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.rider.account.RiderAccountService", new ProvideRiderAccountServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixnonia.android.transdata.service.UpdateApi", new ProvideUpdateApiProvidesAdapter(module));
  }

  /**
   * A {@code Binding<com.google.gson.Gson>}.
   */
  public static final class ProvideLowPrecisionGsonProvidesAdapter extends ProvidesBinding<Gson> {
    /**
     * Holds the shared module instance whose provide method get delegates to.
     */
    private final RestModule module;

    public ProvideLowPrecisionGsonProvidesAdapter(RestModule module) {
      // Arguments are the provide key, singleton=true (the linker caches the first value and
      // returns it on later requests), and the module and method names used in error messages.
      // setLibrary(true) keeps the graph from reporting this binding if nothing injects it.
      super("com.google.gson.Gson", true, "com.ixnonia.android.rider.modules.RestModule", "provideLowPrecisionGson");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Gson get() {
      // Needs no other bindings, so this adapter has no attach or getDependencies; it just calls
      // the module method.
      return module.provideLowPrecisionGson();
    }
  }

  /**
   * A {@code Binding<@HighPrecision() com.google.gson.Gson>}.
   */
  public static final class ProvideHighPrecisionGsonProvidesAdapter extends ProvidesBinding<Gson> {
    private final RestModule module;

    public ProvideHighPrecisionGsonProvidesAdapter(RestModule module) {
      super("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", true, "com.ixnonia.android.rider.modules.RestModule", "provideHighPrecisionGson");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Gson get() {
      // Delegates with no dependencies; the five service adapters that request the HighPrecision
      // key receive this result.
      return module.provideHighPrecisionGson();
    }
  }

  /**
   * A {@code Binding<retrofit.client.OkClient>}.
   */
  public static final class ProvideOkClientProvidesAdapter extends ProvidesBinding<OkClient> {
    private final RestModule module;
    /**
     * Filled by attach; stays null until the linker has run it.
     */
    private Binding<Context> context;

    public ProvideOkClientProvidesAdapter(RestModule module) {
      super("retrofit.client.OkClient", true, "com.ixnonia.android.rider.modules.RestModule", "provideOkClient");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // This key is not contributed by getBindings, so another module in the same graph must bind
      // a ForApplication Context, or linking fails.
      context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting context lets graph validation see that the HTTP client depends on the
      // application Context.
      getBindings.add(context);
    }

    @Override
    public OkClient get() {
      // Reads the Context only at first use, and the singleton flag means that happens once.
      // Calling get before attach would dereference the null context field.
      return module.provideOkClient(context.get());
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=mainThread) java.util.concurrent.Executor>}.
   */
  public static final class ProvideMainThreadExecutorProvidesAdapter extends ProvidesBinding<Executor> {
    private final RestModule module;

    public ProvideMainThreadExecutorProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", true, "com.ixnonia.android.rider.modules.RestModule", "provideMainThreadExecutor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Executor get() {
      // Singleton, so every service receives the same main-thread executor instance.
      return module.provideMainThreadExecutor();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=cachedThreadPool) java.util.concurrent.Executor>}.
   */
  public static final class ProvideCachedThreadPoolProvidesAdapter extends ProvidesBinding<Executor> {
    private final RestModule module;

    public ProvideCachedThreadPoolProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", true, "com.ixnonia.android.rider.modules.RestModule", "provideCachedThreadPool");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Executor get() {
      // Singleton, so all services share one thread pool for their HTTP work.
      return module.provideCachedThreadPool();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://traveler.ixnonia.com) java.lang.String>}.
   */
  public static final class ProvideSurveyEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideSurveyEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://traveler.ixnonia.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideSurveyEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Returns whatever RestModule computes for this named endpoint; cached after the first call
      // because the singleton flag is true.
      return module.provideSurveyEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://cerebro.ixnonia.com) java.lang.String>}.
   */
  public static final class ProvideUsageEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideUsageEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://cerebro.ixnonia.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideUsageEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Same delegation pattern as the other endpoint adapters, keyed by its own Named value.
      return module.provideUsageEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://feeds.ixnonia.com) java.lang.String>}.
   */
  public static final class ProvideFeedsEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideFeedsEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://feeds.ixnonia.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideFeedsEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Delegates to the feeds endpoint method; the feeds service adapter is its only requester in
      // this file.
      return module.provideFeedsEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://api.ixnonia.com) java.lang.String>}.
   */
  public static final class ProvideClownfishEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideClownfishEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://api.ixnonia.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideClownfishEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // The endpoint string under this key is requested by two adapters, the Clownfish and
      // rider-account services, so both get the same cached value.
      return module.provideClownfishEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://api.uber.com) java.lang.String>}.
   */
  public static final class ProvideUberEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideUberEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://api.uber.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideUberEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Delegates with no dependencies; only the service adapter for this endpoint requests the
      // key.
      return module.provideUberEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://login.uber.com) java.lang.String>}.
   */
  public static final class ProvideUberLoginEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideUberLoginEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://login.uber.com)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideUberLoginEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Delegates with no dependencies; only the login service adapter requests this key.
      return module.provideUberLoginEndpoint();
    }
  }

  /**
   * A {@code Binding<@javax.inject.Named(value=https://storage.googleapis.com/rider-classic) java.lang.String>}.
   */
  public static final class ProvideUpdateEndpointProvidesAdapter extends ProvidesBinding<String> {
    private final RestModule module;

    public ProvideUpdateEndpointProvidesAdapter(RestModule module) {
      super("@javax.inject.Named(value=https://storage.googleapis.com/rider-classic)/java.lang.String", true, "com.ixnonia.android.rider.modules.RestModule", "provideUpdateEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Requested by the UpdateApi adapter, which stores it in a field named apiEndpoint.
      return module.provideUpdateEndpoint();
    }
  }

  /**
   * A {@code Binding<retrofit.RestAdapter.LogLevel>}.
   */
  public static final class ProvideLogLevelProvidesAdapter extends ProvidesBinding<RestAdapter.LogLevel> {
    private final RestModule module;

    public ProvideLogLevelProvidesAdapter(RestModule module) {
      super("retrofit.RestAdapter$LogLevel", true, "com.ixnonia.android.rider.modules.RestModule", "provideLogLevel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public RestAdapter.LogLevel get() {
      // Singleton, so one log level setting reaches all eight RestAdapters; changing the module
      // method changes logging for every service.
      return module.provideLogLevel();
    }
  }

  /**
   * A {@code Binding<rx.Scheduler>}.
   */
  public static final class ProvideSchedulerProvidesAdapter extends ProvidesBinding<Scheduler> {
    private final RestModule module;

    public ProvideSchedulerProvidesAdapter(RestModule module) {
      // singleton=false: the linker does not cache this binding, so each injection calls
      // provideScheduler again. Nothing else in this file requests rx.Scheduler.
      super("rx.Scheduler", false, "com.ixnonia.android.rider.modules.RestModule", "provideScheduler");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Scheduler get() {
      return module.provideScheduler();
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.survey.SurveyService>}.
   */
  public static final class ProvideSurveyServiceProvidesAdapter extends ProvidesBinding<SurveyService> {
    private final RestModule module;
    /**
     * Six dependency slots, set in attach and read in get; they hold bindings, not values, so each
     * value is fetched only when get runs.
     */
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> surveyEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideSurveyServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.survey.SurveyService", true, "com.ixnonia.android.rider.modules.RestModule", "provideSurveyService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Requests the plain Gson key, which getBindings maps to provideLowPrecisionGson. The survey
      // service therefore writes doubles at three decimals.
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      surveyEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://traveler.ixnonia.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All six dependencies are reported. A binding that is requested in attach but not added
      // here would escape graph validation.
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(surveyEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public SurveyService get() {
      // Arguments follow provideSurveyService's parameter order. Both executors are
      // Binding<Executor>, so swapping them would still compile but would run HTTP calls on the
      // main-thread executor and callbacks on the pool.
      return module.provideSurveyService(gson.get(), okClient.get(), logLevel.get(), surveyEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.usage.UsageService>}.
   */
  public static final class ProvideUsageServiceProvidesAdapter extends ProvidesBinding<UsageService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> usageEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideUsageServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.usage.UsageService", true, "com.ixnonia.android.rider.modules.RestModule", "provideUsageService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Like the survey adapter, requests the plain, low-precision Gson key.
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // The only adapter here that requests this endpoint key.
      usageEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://cerebro.ixnonia.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(usageEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public UsageService get() {
      // Argument order must line up with provideUsageService; the two executor arguments in
      // particular are not distinguished by type.
      return module.provideUsageService(gson.get(), okClient.get(), logLevel.get(), usageEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.feeds.FeedsService>}.
   */
  public static final class ProvideFeedsServiceProvidesAdapter extends ProvidesBinding<FeedsService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> feedsEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideFeedsServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.feeds.FeedsService", true, "com.ixnonia.android.rider.modules.RestModule", "provideFeedsService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Low-precision Gson again; this and the two adapters above are the only consumers of the
      // plain Gson key.
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      feedsEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://feeds.ixnonia.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(feedsEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public FeedsService get() {
      // Argument order must match provideFeedsService, including the HTTP-pool executor before the
      // callback executor.
      return module.provideFeedsService(gson.get(), okClient.get(), logLevel.get(), feedsEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.clownfish.ClownfishService>}.
   */
  public static final class ProvideClownfishServiceProvidesAdapter extends ProvidesBinding<ClownfishService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> apiEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideClownfishServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.clownfish.ClownfishService", true, "com.ixnonia.android.rider.modules.RestModule", "provideClownfishService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // Requests the HighPrecision key, so this service writes doubles rounded to 14 decimals
      // instead of 3.
      gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // Same endpoint key as the rider-account adapter; both RestAdapters point at the one cached
      // string.
      apiEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://api.ixnonia.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(apiEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public ClownfishService get() {
      // The order of the six arguments matches provideClownfishService's parameters.
      return module.provideClownfishService(gson.get(), okClient.get(), logLevel.get(), apiEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.uber.UberService>}.
   */
  public static final class ProvideUberServiceProvidesAdapter extends ProvidesBinding<UberService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> uberEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideUberServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.uber.UberService", true, "com.ixnonia.android.rider.modules.RestModule", "provideUberService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // High-precision Gson, as for every service adapter from here to the end of the file.
      gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // Only this adapter requests this endpoint key.
      uberEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://api.uber.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(uberEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public UberService get() {
      // The order of the six arguments matches the module method; the first executor runs HTTP
      // calls, the second delivers callbacks.
      return module.provideUberService(gson.get(), okClient.get(), logLevel.get(), uberEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.uber.UberLoginService>}.
   */
  public static final class ProvideUberLoginServiceProvidesAdapter extends ProvidesBinding<UberLoginService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> uberLoginEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideUberLoginServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.uber.UberLoginService", true, "com.ixnonia.android.rider.modules.RestModule", "provideUberLoginService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // High-precision Gson; the login service shares the same Gson and OkClient singletons as the
      // other services.
      gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // The only requester of this endpoint key.
      uberLoginEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://login.uber.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(uberLoginEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public UberLoginService get() {
      // The order of the six arguments matches provideUberLoginService.
      return module.provideUberLoginService(gson.get(), okClient.get(), logLevel.get(), uberLoginEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.rider.account.RiderAccountService>}.
   */
  public static final class ProvideRiderAccountServiceProvidesAdapter extends ProvidesBinding<RiderAccountService> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> apiEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideRiderAccountServiceProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.rider.account.RiderAccountService", true, "com.ixnonia.android.rider.modules.RestModule", "provideRiderAccountService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // High-precision Gson, the same instance the Clownfish adapter receives.
      gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // Shares its endpoint key with the Clownfish adapter, so both services send requests to the
      // same base string.
      apiEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://api.ixnonia.com)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(apiEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public RiderAccountService get() {
      // The order of the six arguments matches provideRiderAccountService.
      return module.provideRiderAccountService(gson.get(), okClient.get(), logLevel.get(), apiEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }

  /**
   * A {@code Binding<com.ixnonia.android.transdata.service.UpdateApi>}.
   */
  public static final class ProvideUpdateApiProvidesAdapter extends ProvidesBinding<UpdateApi> {
    private final RestModule module;
    private Binding<Gson> gson;
    private Binding<OkClient> okClient;
    private Binding<RestAdapter.LogLevel> logLevel;
    private Binding<String> apiEndpoint;
    private Binding<Executor> cachedThreadPoolExecutor;
    private Binding<Executor> mainThreadExecutor;

    public ProvideUpdateApiProvidesAdapter(RestModule module) {
      super("com.ixnonia.android.transdata.service.UpdateApi", true, "com.ixnonia.android.rider.modules.RestModule", "provideUpdateApi");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
      // High-precision Gson for update requests.
      gson = (Binding<Gson>) linker.requestBinding("@com.ixnonia.android.rider.modules.HighPrecision()/com.google.gson.Gson", RestModule.class, getClass().getClassLoader());
      okClient = (Binding<OkClient>) linker.requestBinding("retrofit.client.OkClient", RestModule.class, getClass().getClassLoader());
      logLevel = (Binding<RestAdapter.LogLevel>) linker.requestBinding("retrofit.RestAdapter$LogLevel", RestModule.class, getClass().getClassLoader());
      // Despite the field name, this requests the update endpoint key, not the key the Clownfish
      // and rider-account adapters use.
      apiEndpoint = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=https://storage.googleapis.com/rider-classic)/java.lang.String", RestModule.class, getClass().getClassLoader());
      cachedThreadPoolExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=cachedThreadPool)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
      mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@javax.inject.Named(value=mainThread)/java.util.concurrent.Executor", RestModule.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(gson);
      getBindings.add(okClient);
      getBindings.add(logLevel);
      getBindings.add(apiEndpoint);
      getBindings.add(cachedThreadPoolExecutor);
      getBindings.add(mainThreadExecutor);
    }

    @Override
    public UpdateApi get() {
      // Passes the update endpoint string as provideUpdateApi's fourth parameter.
      return module.provideUpdateApi(gson.get(), okClient.get(), logLevel.get(), apiEndpoint.get(), cachedThreadPoolExecutor.get(), mainThreadExecutor.get());
    }
  }
}
