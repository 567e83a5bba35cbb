package com.ixnonia.android.rider.service;

import android.app.Service;

import com.ixnonia.android.rider.base.BaseApplication;
import com.ixnonia.android.rider.modules.LegacyServiceModule;

/**
 * Subclasses get members injected in onCreate from the application graph plus a
 * LegacyServiceModule for the service, as BaseActivity does for activities.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection follows super.onCreate, so @Inject fields are set before onStartCommand is
        // delivered.
        inject(this);
    }

    /**
     * Injects a service that can't extend BaseService, such as a JobService or an IntentService.
     */
    public static void inject(Service service) {
        ((BaseApplication) service.getApplication()).getApplicationGraph()
                .plus(new LegacyServiceModule(service)).inject(service);
    }
}
