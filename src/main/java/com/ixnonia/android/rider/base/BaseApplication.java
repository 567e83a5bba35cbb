package com.ixnonia.android.rider.base;

import android.app.Application;

import dagger.ObjectGraph;

/**
 * Allows for {@link dagger.ObjectGraph} to be retrieved to allow injection.
 */
public abstract class BaseApplication extends Application {
    /**
     * Root graph that each BaseActivity extends with its own modules.
     */
    public abstract ObjectGraph getApplicationGraph();
}
