/*
 * Fetches and posts the rider's survey opt-in through SurveyService, keyed by the default locale
 * and the device id, and reports results to one listener. refresh loads the stored preference and
 * hands it to the listener; when surveys are off, it also clears local surveys from
 * SurveyDatabase. postPreference sends a new value and reports only failures. The listener can be
 * replaced after construction, and because the model is a singleton it reports to whichever
 * listener was set last.
 */
package com.ixnonia.android.rider.survey.preference;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.dto.get.survey.SurveyPreference;
import com.ixnonia.android.rider.dto.post.survey.SurveyPreferenceResponse;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.survey.SurveyService;
import com.ixnonia.android.rider.util.DeviceId;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class SurveyPreferenceModel {

    private SurveyService surveyService;
    private Locale locale;
    private DeviceId deviceId;
    private SurveyDatabase surveyDatabase;
    private SurveyPreferenceModelListener listener;

    @Inject
    public SurveyPreferenceModel(SurveyService surveyService, Locale locale,
            DeviceId deviceId, SurveyDatabase surveyDatabase, SurveyPreferenceModelListener listener) {
        this.surveyService = surveyService;
        this.locale = locale;
        this.deviceId = deviceId;
        this.surveyDatabase = surveyDatabase;
        this.listener = listener;
    }

    /**
     * Replaces the constructor's listener. The callbacks read this field when they run, so even
     * responses to requests already in flight go to the new listener.
     */
    public void setListener(SurveyPreferenceModelListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        surveyService.getSurveyPreference(locale.getDefault(), deviceId.getId(),
                new Callback<SurveyPreference>() {
                    @Override public void success(SurveyPreference surveyPreference,
                            Response response) {
                        // The listener hears the preference before local surveys are cleared, so
                        // an opt-out both updates the screen and drops the stored surveys.
                        listener.onPreference(surveyPreference);
                        if (!surveyPreference.surveyEnabled) {
                            surveyDatabase.clearSurveys();
                        }
                    }

                    @Override public void failure(RetrofitError error) {
                        listener.onFailure();
                    }
                });
    }

    public void postPreference(boolean on) {
        SurveyPreferenceResponse response = new SurveyPreferenceResponse();
        response.deviceId = deviceId.getId();
        response.surveyEnabled = on;
        surveyService.postSurveyPreference(locale.getDefault(), response,
                new Callback<Void>() {
                    @Override public void success(Void aVoid,
                            Response response) {
                        // yay! no need to do anything here
                    }

                    @Override public void failure(RetrofitError error) {
                        // A failed post reaches the same onFailure as a failed refresh, so the
                        // listener cannot tell the two apart.
                        listener.onFailure();
                    }
                });

    }
}
