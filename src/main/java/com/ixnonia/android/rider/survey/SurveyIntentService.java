/*
 * Injects SurveyResponseModel in onCreate and runs it once for each intent on the worker thread.
 */
package com.ixnonia.android.rider.survey;

import android.app.IntentService;
import android.content.Intent;

import com.ixnonia.android.rider.service.BaseService;

import javax.inject.Inject;

/**
 * Sends the stored survey responses in the background.
 */
public class SurveyIntentService extends IntentService {

    @Inject
    SurveyResponseModel surveyResponseModel;

    public SurveyIntentService() {
        // The class name becomes the worker thread's name.
        super(SurveyIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseService.inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's contents are ignored.
        surveyResponseModel.run();
    }
}
