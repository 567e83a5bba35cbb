/*
 * Uploads stored survey responses to the server and records their progress in the local survey
 * database. run reads the reportable response and status pairs and posts each one with the default
 * locale as its language. On an HTTP 200 it replaces the stored response with its status advanced
 * by next(). Failures are logged per item, so one failed post does not stop the rest.
 */
package com.ixnonia.android.rider.survey;

import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.db.SurveyStatus;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;
import com.ixnonia.android.rider.locale.Locale;

import java.util.List;

import javax.inject.Inject;

import retrofit.client.Response;

public class SurveyResponseModel  {

    private Locale locale;
    private final SurveyDatabase surveyDatabase;
    private final SurveyService surveyService;

    @Inject
    public SurveyResponseModel(Locale locale, SurveyDatabase surveyDatabase, SurveyService surveyService) {
        this.locale = locale;
        this.surveyDatabase = surveyDatabase;
        this.surveyService = surveyService;
    }

    // Posts each reportable response and advances its status once the server accepts it
    public void run() {
        List<Pair<SurveyResponse, SurveyStatus>> surveyResponses = surveyDatabase.getReportableDatabaseResponses();
        for(Pair<SurveyResponse, SurveyStatus> surveyStatusPair : surveyResponses) {
            SurveyResponse surveyResponse = surveyStatusPair.first;
            SurveyStatus status = surveyStatusPair.second;
            try {
                Response response = surveyService.postSurveyResponse(locale.getDefault(), surveyResponse);
                // Any other status, including other 2xx codes or a null response, leaves the
                // stored status as it was.
                if (response != null && response.getStatus() == 200) {
                    surveyDatabase.replaceSurveyResponse(surveyResponse, status.next());
                }
            } catch (Exception e) {
                // Retrofit 1 synchronous calls throw on network and HTTP errors; catching per item
                // lets the loop reach the remaining responses.
                Crashlytics.logException(e);
            }
        }
    }
}
