/*
 * Gives the time a survey sample was presented. It returns the presentedAt stored with the
 * sample's saved response when there is one, and otherwise the current Unix time.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;
import com.ixnonia.android.rider.util.TimeUtil;

import javax.inject.Inject;

public class SurveyPresentationTime {

    private TimeUtil timeUtil;
    private SurveyDatabase surveyDatabase;

    @Inject
    public SurveyPresentationTime(TimeUtil timeUtil, SurveyDatabase surveyDatabase) {
        this.timeUtil = timeUtil;
        this.surveyDatabase = surveyDatabase;
    }

    public long getPresentationTime(long sampleId) {
        SurveyResponse response = surveyDatabase.getSurveyResponse(sampleId);
        // A missing response and a response with no presentedAt both fall back to the current
        // time, so a sample with no recorded presentation is stamped now.
        if (response != null && response.presentedAt != null) {
            return response.presentedAt.longValue();
        } else {
            return timeUtil.getCurrentUnixTimeAsLong();
        }
    }
}
