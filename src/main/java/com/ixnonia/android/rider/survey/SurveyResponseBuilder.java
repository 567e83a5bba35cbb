package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.dto.post.survey.AnswerResponse;
import com.ixnonia.android.rider.dto.post.survey.DataResponse;
import com.ixnonia.android.rider.dto.post.survey.LocationResponse;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.util.AppStartTimestamp;

import javax.inject.Inject;

/**
 * Accumulates one SurveyResponse; each builder instance owns a single response object, so take a
 * fresh builder per response.
 */
public class SurveyResponseBuilder {

    private AppStartTimestamp appStartTimestamp;
    private SurveyResponse surveyResponse;

    @Inject
    public SurveyResponseBuilder(AppStartTimestamp appStartTimestamp) {
        this.appStartTimestamp = appStartTimestamp;
        surveyResponse = new SurveyResponse();
    }

    public SurveyResponseBuilder withSampleId(long id) {
        surveyResponse.sampleId  = id;
        return this;
    }

    /**
     * Store a unix time stamp for when the question was shown
     *
     */
    public SurveyResponseBuilder presentedAt(long time) {
        surveyResponse.presentedAt = time;
        return this;
    }

    /**
     * Store a unix time stamp for when the question was dismissed
     *
     */
    public SurveyResponseBuilder dismissedAt(long time) {
        surveyResponse.dismissedAt = time;
        return this;
    }

    /**
     * Store a unix time stamp for when the question was completed
     *
     */
    public SurveyResponseBuilder completedAt(long time) {
        surveyResponse.completedAt = time;
        return this;
    }

    /**
     * Survey responses can hold more than one answer, but only a single
     * answer is stored
     *
     */
    public SurveyResponseBuilder withAnswer(long questionId, String value) {
        // Calling this again replaces the earlier answer rather than appending a second one.
        surveyResponse.answers = new AnswerResponse[1];
        surveyResponse.answers[0] = new AnswerResponse();
        surveyResponse.answers[0].questionId = questionId;
        surveyResponse.answers[0].data = new DataResponse();
        surveyResponse.answers[0].data.value = value;
        return this;
    }

    public SurveyResponseBuilder withLocation(UserLocation location) {
        // A zero latitude or longitude is treated as no fix, so a null or unset location leaves
        // the response without a location.
        if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            surveyResponse.location = new LocationResponse();
            surveyResponse.location.latitude = location.getLatitude();
            surveyResponse.location.longitude = location.getLongitude();
            // Fix timestamp is in milliseconds and is stored in seconds, for example 1500000000000
            // becomes 1500000000; the division keeps full precision at this magnitude.
            surveyResponse.location.timestamp = location.getFixTimestamp() / 1000L;
            // Accuracy is truncated to whole units, so 12.9 is sent as 12.
            surveyResponse.location.accuracy = (long) location.getAccuracy();
        }
        return this;
    }

    /**
     * The app resume time is stamped at creation, so it reflects the moment create is called, not
     * when the builder was made.
     */
    public SurveyResponse create() {
        surveyResponse.appResumedAt = appStartTimestamp.getTimeStampAsLong();
        return surveyResponse;
    }
}
