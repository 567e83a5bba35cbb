package com.ixnonia.android.rider.modules;

import android.content.Context;

import com.ixnonia.android.rider.Rider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The root module of the application graph: the application Context, and through RestModule the
 * app-wide REST clients, so every activity and service graph shares one HTTP cache.
 */
@Module(
        injects = Rider.class,
        includes = RestModule.class,
        library = true
)
public class RiderModule {
    private final Rider application;

    public RiderModule(Rider application) {
        this.application = application;
    }

    @Provides @Singleton @ForApplication
    Context provideApplicationContext() {
        return application;
    }
}
