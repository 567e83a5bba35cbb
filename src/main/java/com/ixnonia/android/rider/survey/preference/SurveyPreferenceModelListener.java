/*
 * Callbacks the model uses to report a fetched preference or a request failure.
 */
package com.ixnonia.android.rider.survey.preference;

import com.ixnonia.android.rider.dto.get.survey.SurveyPreference;

public interface SurveyPreferenceModelListener {
    void onPreference(SurveyPreference surveyPreference);
    void onFailure();
}
