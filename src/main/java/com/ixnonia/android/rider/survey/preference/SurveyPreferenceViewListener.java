/*
 * Reports the opt-in state the user picked by tapping the row.
 */
package com.ixnonia.android.rider.survey.preference;

public interface SurveyPreferenceViewListener {
    void onSurveyPreferenceChecked(boolean on);
}
