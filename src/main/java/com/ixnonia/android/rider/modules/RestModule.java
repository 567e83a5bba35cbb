/*
 * Builds the networking stack that the app's REST service interfaces run on: two Gson
 * configurations that differ only in how many decimals doubles are written with, one disk-cached
 * OkHttp client that stamps a User-Agent on each request, an executor pair for background HTTP
 * work and main-thread callbacks, and a base URL per service. Each service provider feeds these
 * into its own Retrofit RestAdapter and returns the proxy for its interface. Every provider but
 * the scheduler is singleton, so the client, cache, pool and Gson instances are shared across all
 * eight services. The module declares itself incomplete because the OkClient needs a
 * ForApplication Context that another module must supply.
 */
package com.ixnonia.android.rider.modules;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixnonia.android.rider.util.ServerSetting;
import com.ixnonia.android.rider.account.RiderAccountService;
import com.ixnonia.android.rider.clownfish.ClownfishService;
import com.ixnonia.android.rider.feeds.FeedsService;
import com.ixnonia.android.rider.survey.SurveyService;
import com.ixnonia.android.rider.uber.UberLoginService;
import com.ixnonia.android.rider.uber.UberService;
import com.ixnonia.android.rider.usage.UsageService;
import com.ixnonia.android.rider.util.DateTypeAdapter;
import com.ixnonia.android.rider.util.LatLngAdapter;
import com.ixnonia.android.transdata.service.UpdateApi;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * library=true allows bindings nobody injects; complete=false allows the Context dependency that
 * this module does not provide.
 */
@Module(library = true, complete = false)
public class RestModule {

    @Provides @LowPrecision @Singleton
    Gson provideLowPrecisionGson() {
        // LOWER_CASE_WITH_UNDERSCORES maps Java field names to JSON keys, e.g. startTime becomes
        // start_time. LatLng and Date use the project's own adapters.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(LatLng.class, new LatLngAdapter())
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                // Doubles are written with 3 decimal places
                .registerTypeAdapter(Double.class, roundedDoubles(3))
                .create();
    }

    /**
     * Writes doubles rounded to the given number of decimals. ROUND_HALF_UP rounds to the nearest
     * value, with halves away from zero: at 3 decimals 1.2341 becomes 1.234 and 1.2345 becomes
     * 1.235. BigDecimal.valueOf uses the shortest decimal form of the double, so 0.1 becomes 0.100.
     * NaN or infinity has no JSON number form and is written as null.
     */
    private static JsonSerializer<Double> roundedDoubles(final int decimals) {
        // A new serializer is created for each call, so the two Gson instances do not share state.
        return new JsonSerializer<Double>() {
            @Override public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                // This check has to come first because BigDecimal.valueOf throws
                // NumberFormatException on NaN or infinite values.
                if (Double.isNaN(src) || Double.isInfinite(src)) {
                    return JsonNull.INSTANCE;
                }
                // setScale pads as well as rounds. At 3 decimals 2.5 is written as 2.500, and at
                // 14 it becomes 2.50000000000000. The JsonPrimitive holds the BigDecimal, so those
                // digits reach the JSON unchanged.
                return new JsonPrimitive(BigDecimal.valueOf(src).setScale(decimals, BigDecimal.ROUND_HALF_UP));
            }
        };
    }

    @Provides @HighPrecision @Singleton
    Gson provideHighPrecisionGson() {
        // Same settings as the low-precision builder except the scale; the choice between the two
        // is made per service through the qualifier on each provider's Gson parameter.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(LatLng.class, new LatLngAdapter())
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                // Doubles are written with 14 decimal places
                .registerTypeAdapter(Double.class, roundedDoubles(14))
                .create();
    }

    @Provides @Singleton
    OkClient provideOkClient(@ForApplication Context context) {
        // One client for all services, so they share its connection pool and the cache below.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The cache lives in an http subdirectory of the app cache directory and is capped at 5 ×
        // 1024 × 1024 = 5,242,880 bytes.
        Cache cache = new Cache(new File(context.getCacheDir(), "http"), 5 * 1024 * 1024);
        okHttpClient.setCache(cache);
        // Added as a network interceptor, so it runs only for requests that go to the network, and
        // it sees the response before OkHttp writes it to the cache.
        okHttpClient.networkInterceptors().add(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                // The header is built from a fixed app version and the OS release string, e.g.
                // Rider/1.7.6 Android/5.1 on a device whose release is 5.1; header() replaces any
                // User-Agent the caller set.
                Request request = chain.request().newBuilder()
                        .header("User-Agent", String.format("Rider/%s Android/%s", "1.7.6", Build.VERSION.RELEASE))
                        .build();
                Response response = chain.proceed(request);
                // A Cache-Control header set on the request overrides the one in the response
                String cacheControl = request.header("Cache-Control");
                if (cacheControl != null) {
                    // Because this runs before caching, a request sent with Cache-Control
                    // max-age=60 is stored as cacheable for 60 seconds whatever the server
                    // returned. Requests without the header keep the server's value.
                    response = response.newBuilder().header("Cache-Control", cacheControl).build();
                }
                return response;
            }
        });
        return new OkClient(okHttpClient);
    }

    @Provides @Named("mainThread") @Singleton
    Executor provideMainThreadExecutor() {
        // Posts runnables to the Android main looper; the RestAdapters use it to deliver Callback
        // results on the UI thread.
        return new MainThreadExecutor();
    }

    @Provides @Named("cachedThreadPool") @Singleton
    Executor provideCachedThreadPool() {
        // Unbounded pool that creates threads on demand and reuses idle ones, so concurrent
        // requests are never queued behind each other.
        return Executors.newCachedThreadPool();
    }

    @Provides @Named("https://traveler.ixnonia.com") @Singleton
    String provideSurveyEndpoint() {
        // The literal is passed through ServerSetting.endpoint and the result is cached as a
        // singleton, so it is computed once per graph.
        return ServerSetting.endpoint("https://survey.example");
    }

    @Provides @Named("https://cerebro.ixnonia.com") @Singleton
    String provideUsageEndpoint() {
        return ServerSetting.endpoint("https://usage.example");
    }

    @Provides @Named("https://feeds.ixnonia.com") @Singleton
    String provideFeedsEndpoint() {
        return ServerSetting.endpoint("https://content.example");
    }

    @Provides @Named("https://api.ixnonia.com") @Singleton
    String provideClownfishEndpoint() {
        return ServerSetting.endpoint("https://service.example");
    }

    @Provides @Named("https://api.uber.com") @Singleton
    String provideUberEndpoint() {
        return ServerSetting.endpoint("https://api.uber.com");
    }

    @Provides @Named("https://login.uber.com") @Singleton
    String provideUberLoginEndpoint() {
        return ServerSetting.endpoint("https://login.uber.com");
    }

    @Provides @Named("https://storage.googleapis.com/rider-classic") @Singleton
    String provideUpdateEndpoint() {
        return ServerSetting.endpoint("https://storage.googleapis.com/rider-classic");
    }

    @Provides @Singleton
    RestAdapter.LogLevel provideLogLevel() {
        // NONE means RestAdapter writes no request or response logs, so the AndroidLog tags set on
        // each service produce no output unless this is changed.
        return RestAdapter.LogLevel.NONE;
    }

    @Provides Scheduler provideScheduler() {
        // Not singleton, but Schedulers.io returns RxJava's shared IO scheduler, so repeated calls
        // hand out the same scheduler.
        return Schedulers.io();
    }

    @Provides @Singleton SurveyService provideSurveyService(
            @LowPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://traveler.ixnonia.com") String surveyEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        // setExecutors takes the HTTP executor first and the callback executor second: requests
        // run on the cached pool and results come back on the main thread.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(surveyEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("SurveyService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        // create returns a proxy that turns calls on the interface's annotated methods into
        // requests against the endpoint.
        return adapter.create(SurveyService.class);
    }

    @Provides @Singleton UsageService provideUsageService(
            @LowPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://cerebro.ixnonia.com") String usageEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(usageEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("UsageService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(UsageService.class);
    }

    @Provides @Singleton FeedsService provideFeedsService(
            @LowPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://feeds.ixnonia.com") String feedsEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(feedsEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("FeedsService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(FeedsService.class);
    }

    /**
     * High-precision Gson: doubles in request bodies keep 14 decimals instead of 3.
     */
    @Provides @Singleton ClownfishService provideClownfishService(
            @HighPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://api.ixnonia.com") String apiEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("ClownfishService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(ClownfishService.class);
    }

    @Provides @Singleton UberService provideUberService(
            @HighPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://api.uber.com") String uberEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(uberEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("UberService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(UberService.class);
    }

    @Provides @Singleton UberLoginService provideUberLoginService(
            @HighPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://login.uber.com") String uberLoginEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(uberLoginEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("UberLoginService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(UberLoginService.class);
    }

    /**
     * Uses the same endpoint key as provideClownfishService, so both interfaces talk to the same
     * base URL.
     */
    @Provides @Singleton RiderAccountService provideRiderAccountService(
            @HighPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://api.ixnonia.com") String apiEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("RiderAccountService"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(RiderAccountService.class);
    }

    @Provides @Singleton UpdateApi provideUpdateApi(
            @HighPrecision Gson gson,
            OkClient okClient,
            RestAdapter.LogLevel logLevel,
            @Named("https://storage.googleapis.com/rider-classic") String apiEndpoint,
            @Named("cachedThreadPool") Executor cachedThreadPoolExecutor,
            @Named("mainThread") Executor mainThreadExecutor) {
        // Built like the other services but pointed at the update endpoint and logged under the
        // UpdateApi tag.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setExecutors(cachedThreadPoolExecutor, mainThreadExecutor)
                .setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog("UpdateApi"))
                .setLogLevel(logLevel)
                .setClient(okClient)
                .build();
        return adapter.create(UpdateApi.class);
    }
}
