/*
 * Exposes a Service to a Dagger 1 graph, both as an unqualified Context and, through its
 * application context, under @ForApplication, and creates TravelerUploadUtil objects. No provider
 * is a singleton, so every injection calls the method again.
 */
package com.ixnonia.android.rider.modules;

import android.app.Service;
import android.content.Context;

import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.rider.service.TravelerUploadJobService;
import com.ixnonia.android.rider.survey.SurveyIntentService;
import com.ixnonia.android.rider.util.TravelerUploadUtil;

import dagger.Module;
import dagger.Provides;

@Module(
        injects = {
                RiderService.class,
                SurveyIntentService.class,
                TravelerUploadJobService.class
        },
        library = true,
        complete = false
)
public class LegacyServiceModule {
    private Service service;

    public LegacyServiceModule(Service service) {
        this.service = service;
    }

    @Provides
    Context provideContext() {
        return service;
    }

    @Provides @ForApplication
    Context provideAppContext() {
        return service.getApplicationContext();
    }

    // Each injection receives its own instance, so injected services share no TravelerUploadUtil
    // state.
    @Provides
    TravelerUploadUtil provideTravelerUploadUtil() {
        return new TravelerUploadUtil();
    }
}
