/*
 * Base activity that builds a Dagger object graph for each activity by extending the application's
 * graph with the modules the subclass returns from getModules. It injects itself during onCreate.
 * It applies the action bar settings each time content is set. Because initializeActionBar uses
 * the injected actionBarUtil, setContentView has to come after super.onCreate has run inject.
 */
package com.ixnonia.android.rider.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonia.android.rider.util.ActionBarUtil;

import dagger.ObjectGraph;

import java.util.List;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity {

    private ObjectGraph activityGraph;

    @Inject
    ActionBarUtil actionBarUtil;

    /**
     * Both flags default to true and are read only inside setContentView, so the setters change
     * the bar only if they are called before content is set.
     */
    boolean showActionBar = true;
    private boolean showHomeAsUp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the graph lets its objects be released with the activity; a later inject call
        // would rebuild it.
        activityGraph = null;
        super.onDestroy();
    }

    public void inject(Object object) {
        // The graph is built on the first call only, so getModules is asked once until onDestroy
        // clears it, and later calls reuse the same graph for other objects.
        if (activityGraph == null) {
            // Extend the application graph with the modules for this activity.
            activityGraph = ((BaseApplication) getApplication()).getApplicationGraph().plus(
                getModules().toArray());

        }
        activityGraph.inject(object);
    }

    /**
     * Each BaseActivity must define the modules to be used in their
     * object graph.
     *
     * @return list of Dagger modules as plain objects.
     */
    protected abstract List<Object> getModules();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initializeActionBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initializeActionBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initializeActionBar();
    }

    private void initializeActionBar() {
        actionBarUtil.showActionBar(showActionBar, showHomeAsUp);
    }

    public void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
    }

    public void setShowHomeAsUp(boolean showHomeAsUp) {
        this.showHomeAsUp = showHomeAsUp;
    }
}
