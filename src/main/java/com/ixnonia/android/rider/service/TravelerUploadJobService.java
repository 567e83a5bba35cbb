/*
 * Starts the traveler upload when the job runs and reports the job finished from the upload
 * callback. Returning true from onStartJob keeps the job open until that callback arrives.
 */
package com.ixnonia.android.rider.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.ixnonia.android.rider.util.TravelerUploadUtil;
import com.ixnonia.android.transdata.service.SendTravelerLocationAndEventsTask;

import javax.inject.Inject;

/**
 * Uploads the logged traveler locations and events when the job scheduler runs it.
 */
public class TravelerUploadJobService extends JobService {

    @Inject
    TravelerUploadUtil travelerUploadUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        // JobService can't extend BaseService, so its fields are injected here, before onStartJob
        // uses travelerUploadUtil.
        BaseService.inject(this);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        travelerUploadUtil.uploadTravelerData(this, new SendTravelerLocationAndEventsTask.TravelerUploadCompleteCallback() {
            @Override
            public void onFinished(int uploadCount) {
                // false asks for no reschedule; the upload count is not used.
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the scheduler to retry a job stopped early.
        return true;
    }
}
