package com.ixnonia.android.rider.dto.get.survey;

/**
 * Response saying whether surveys should be shown.
 */
public class SurveyPreference {

    /** Determines whether the device should display a survey. */
    public boolean surveyEnabled;
}
