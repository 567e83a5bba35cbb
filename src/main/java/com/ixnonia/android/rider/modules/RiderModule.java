package com.ixnonia.android.rider.modules;

import android.content.Context;

import com.ixnonia.android.rider.Rider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The root module of the application graph: the application Context, through RestModule the
 * app-wide REST clients, so every activity and service graph shares one HTTP cache, and through
 * ListenerModule the listeners that activity and service classes alike are built with.
 */
@Module(
        injects = Rider.class,
        includes = {RestModule.class, ListenerModule.class},
        library = true
)
public class RiderModule {
    private final Rider application;

    public RiderModule(Rider application) {
        this.application = application;
    }

    @Provides @Singleton @ForApplication
    Context provideApplicationContext() {
        // This is the application itself, never an activity, so long-lived singletons can hold it.
        return application;
    }
}
