package com.ixnonia.android.rider.dto.get.survey;

/**
 * Response wrapper for the list of surveys.
 */
public class Surveys {

    /** A list of {@link com.ixnonia.android.rider.dto.get.survey.Survey}s */
    public Survey[] surveys;
}
