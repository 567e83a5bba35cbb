/*
 * Singleton that fetches surveys, keeps them in SurveyState, and reports the outcome of each fetch
 * or answer to a SurveyModelListener. refresh asks for the last known location, then requests
 * surveys for the device id and default locale. Success and failure both end in present, which
 * either hands the current survey and question to the listener or asks it to dismiss. The answer
 * methods record the user's choice in SurveyState before notifying the listener.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.dto.get.survey.Surveys;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.location.LocationModel;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.TimeUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class SurveyModel {
    /**
     * Seconds added to the current Unix time to set when fetched surveys expire, so a fetch at
     * time 1,000 gives an expiry of 1,300.
     */
    public static final long EXPIRATION_DELTA = 5 * 60; // Five minutes

    private final Locale locale;
    private final DeviceId deviceId;
    private final SurveyService surveyService;
    private final LocationModel locationModel;
    private final TimeUtil timeUtil;
    private SurveyState surveyState;
    private SurveyModelListener listener;


    @Inject
    public SurveyModel(Locale locale,
                       DeviceId deviceId,
                       SurveyService surveyService,
                       SurveyState surveyState,
                       SurveyModelListener listener,
                       LocationModel locationModel,
                       TimeUtil dateUtil) {
        this.locale = locale;
        this.deviceId = deviceId;
        this.surveyService = surveyService;
        this.surveyState = surveyState;
        this.listener = listener;
        this.locationModel = locationModel;
        this.timeUtil = dateUtil;
    }

    public void setListener(SurveyModelListener listener) {
        this.listener = listener;
    }

    public void refresh() {

        // The location is saved into SurveyState whenever this callback fires; the survey request
        // below is issued without waiting for it.
        locationModel.getLastKnownLocation(new LocationModel.OnLastLocationCallback() {
            @Override
            public void onLastLocation(UserLocation location) {
                surveyState.setUserLocation(location);
            }
        });


        surveyService.getSurveys(locale.getDefault(), deviceId.getId(), new Callback<Surveys>() {
            @Override
            public void success(Surveys surveys, Response response) {
                // Fresh surveys replace the stored ones before present reads them, so the question
                // shown comes from this response.
                surveyState.updateSurveys(surveys.surveys, timeUtil.getCurrentUnixTimeAsLong() + EXPIRATION_DELTA);
                present();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is updated, so present works from whatever surveys
                // SurveyState already held.
                present();
            }
        });
    }



    public void selectAnswer(int selectionId) {
        surveyState.answerQuestion(selectionId);
        // The listener hears that the survey finished only after the answer is stored.
        listener.onFinishSurvey();
    }

    public void notApplicable() {
        surveyState.answerQuestionNotApplicable();
        listener.onFinishSurvey();
    }

    public void dismiss() {
        surveyState.dismissQuestion();
        listener.onDismissSurvey();
    }

    private void present() {
        // A missing survey or a missing question dismisses the survey.
        if (surveyState.getSurvey() == null || surveyState.getQuestion() == null) {
            listener.onDismissSurvey();
        } else {
            listener.onNewQuestion(surveyState.getSurvey(), surveyState.getQuestion());
            // The listener sees the question before SurveyState marks the survey as presented.
            surveyState.presentSurvey();
        }
    }
}
