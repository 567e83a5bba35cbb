/*
 * Exposes the injected BaseActivity three ways: as an Activity, as a ForActivity Context, and
 * through getApplicationContext as a ForApplication Context. Because complete is false, another
 * module in the graph must bind BaseActivity.
 */
package com.ixnonia.android.rider.modules;

import android.app.Activity;
import android.content.Context;

import com.ixnonia.android.rider.base.BaseActivity;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        complete = false,
        library = true,
        includes = { RestModule.class, ListenerModule.class }
)
public class BaseModule {

    @Provides @Singleton Activity provideActivity(BaseActivity activity) {
        return activity;
    }

    @Provides @ForActivity @Singleton Context provideActivityContext(BaseActivity activity) {
        return activity;
    }

    @Provides @ForApplication @Singleton Context provideApplicationContext(BaseActivity activity) {
        return activity.getApplicationContext();
    }
}
