/*
 * Content observer that, when notified of a change, posts its task to the given handler to run 550
 * ms later. When runOnce is set, only the first notification posts the task, until taskHasRun is
 * set back to false.
 */
package com.ixnonia.android.rider.util;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

public class TaskRunningContentObserver extends ContentObserver {

    Handler handler;
    Runnable task;

    /**
     * Set when the task is posted, not when it has finished running.
     */
    Boolean taskHasRun = false;

    Boolean runOnce = false;

    public TaskRunningContentObserver(Handler handler, Runnable task) {
        super(handler);
        this.handler = handler;
        this.task = task;
    }

    @Override
    public boolean deliverSelfNotifications() {
       return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        runTask();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        runTask();
    }

    protected void runTask() {
        // With runOnce false, every call posts, and posts are not merged, so the task can run
        // several times. The Boolean fields are boxed: passing null to a setter makes this check
        // throw NullPointerException.
        if (!runOnce || !taskHasRun) {
            // Run the task shortly after the change is reported.
            handler.postDelayed(task, 550L);
            taskHasRun = true;
        }
    }

    public Boolean getTaskHasRun() {
        return taskHasRun;
    }

    public void setTaskHasRun(Boolean taskHasRun) {
        this.taskHasRun = taskHasRun;
    }

    public Boolean getRunOnce() {
        return runOnce;
    }

    public void setRunOnce(Boolean runOnce) {
        this.runOnce = runOnce;
    }
}
