/*
 * Callback that SurveyState calls after it stores a new survey response.
 */
package com.ixnonia.android.rider.survey;

public interface SurveyStateListener {
    void surveyResponsesChanged();
}
