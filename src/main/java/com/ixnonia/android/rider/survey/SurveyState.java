/*
 * Tracks the current survey and records each user interaction with it as a response in the survey
 * database. Surveys enter through updateSurveys; the current survey is the first one the database
 * returns, and its question is that survey's first question. presentSurvey, answerQuestion,
 * answerQuestionNotApplicable and dismissQuestion each build a fresh SurveyResponse, store it with
 * a status, then notify the listener. The location last set through setUserLocation is attached to
 * answered and dismissed responses.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.db.SurveyStatus;
import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.dto.post.survey.SurveyResponse;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.util.TimeUtil;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SurveyState {

    /**
     * Null until setUserLocation runs; withLocation then adds no location to the response.
     */
    private UserLocation userLocation;
    private SurveyStateListener surveyStateListener;
    /**
     * Each builder fills one SurveyResponse, so a new one is taken per response to keep earlier
     * fields from carrying over.
     */
    private Provider<SurveyResponseBuilder> responseBuilder;
    private SurveyPresentationTime surveyPresentationTime;
    private SurveyDatabase surveyDatabase;
    private TimeUtil timeUtil;

    /**
     * Only the first question of a survey is ever read.
     */
    private static final int questionIndex = 0;

    @Inject
    public SurveyState(
            SurveyStateListener surveyStateListener,
            Provider<SurveyResponseBuilder> surveyResponseBuilder,
            SurveyPresentationTime surveyPresentationTime,
            SurveyDatabase surveyDatabase,
            TimeUtil timeUtil) {
        this.surveyStateListener = surveyStateListener;
        this.responseBuilder = surveyResponseBuilder;
        this.surveyPresentationTime = surveyPresentationTime;
        this.surveyDatabase = surveyDatabase;
        this.timeUtil = timeUtil;
    }

    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Replaces the listener that was injected through the constructor.
     */
    public void setListener(SurveyStateListener listener) {
        this.surveyStateListener = listener;
    }

    /**
     * Each kept survey is stored with the same expiry value.
     */
    public void updateSurveys(Survey[] surveys, long expiry) {
        for(Survey s : surveys) {

            // Only store surveys that have an image
            if(s.imageUrl != null) {
                surveyDatabase.replaceSurvey(s, expiry);
            }
        }
    }

    /**
     * With no stored survey nothing is recorded and the listener is not called; the response holds
     * only the sample id, presented time and app resume time.
     */
    public void presentSurvey() {
        Survey survey = getSurvey();

        if(survey != null) {
            // Store a unix time stamp for when the survey was shown
            SurveyResponse response = responseBuilder.get().withSampleId(survey.sampleId).presentedAt(timeUtil.getCurrentUnixTimeAsLong()).create();
            surveyDatabase.replaceSurveyResponse(response, SurveyStatus.PRESENTED);
            surveyStateListener.surveyResponsesChanged();
        }
    }


    /**
     * answerIndex selects a column of the first question, for example 2 stores
     * question.data.columns[2].value; an index outside the columns array throws. presentedAt is
     * read from SurveyPresentationTime, not from the stored presented response.
     */
    public void answerQuestion(int answerIndex) {

        Survey survey = getSurvey();
        Question question = getQuestion();

        if (survey != null && question != null) {

            SurveyResponse surveyResponse = responseBuilder.get()
                    .withSampleId(survey.sampleId)
                    .presentedAt(getPresentedTime())
                    .completedAt(timeUtil.getCurrentUnixTimeAsLong())
                    .withLocation(userLocation)
                    .withAnswer(question.questionId, question.data.columns[answerIndex].value)
                    .create();

            surveyDatabase.replaceSurveyResponse(surveyResponse, SurveyStatus.COMPLETED);
            surveyStateListener.surveyResponsesChanged();
        }
    }


    /**
     * Same flow as answerQuestion, but stores the fixed value "none_of_the_above" for the
     * question.
     */
    public void answerQuestionNotApplicable() {
        Survey survey = getSurvey();
        Question question = getQuestion();

        if (survey != null && question != null) {
            SurveyResponse surveyResponse = responseBuilder.get().
                    withSampleId(survey.sampleId).presentedAt(getPresentedTime())
                    .completedAt(timeUtil.getCurrentUnixTimeAsLong())
                    .withLocation(userLocation)
                    .withAnswer(question.questionId, "none_of_the_above")
                    .create();

            surveyDatabase.replaceSurveyResponse(surveyResponse, SurveyStatus.COMPLETED);
            surveyStateListener.surveyResponsesChanged();
        }
    }

    /**
     * Records no answer and sets dismissedAt instead of completedAt; the stored status is
     * COMPLETED, as for answers.
     */
    public void dismissQuestion() {
        Survey survey = getSurvey();
        Question question = getQuestion();

        if (survey != null && question != null) {

            SurveyResponse surveyResponse = responseBuilder.get().
                    withSampleId(survey.sampleId).presentedAt(getPresentedTime())
                    .dismissedAt(timeUtil.getCurrentUnixTimeAsLong())
                    .withLocation(userLocation)
                    .create();

            surveyDatabase.replaceSurveyResponse(surveyResponse, SurveyStatus.COMPLETED);
            surveyStateListener.surveyResponsesChanged();
        }
    }

    /**
     * Queries the database on each call and returns the first survey, or null when the list is
     * null or empty.
     */
    public Survey getSurvey() {
        List<Survey> surveys = getSurveys();

        if (surveys != null && surveys.size() > 0) {
            return surveys.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no survey or its questions array is empty.
     */
    public Question getQuestion() {
        Survey survey = getSurvey();
        if (survey != null && survey.questions.length > 0) {
            return survey.questions[questionIndex];
        } else {
            return null;
        }
    }

    /**
     * Looks up the time by the current survey's sample id; with no survey, 0 is used.
     */
    private long getPresentedTime() {
        Survey survey = getSurvey();
        return survey != null ? surveyPresentationTime.getPresentationTime(getSurvey().sampleId) : 0;
    }

    private List<Survey> getSurveys() {
        return surveyDatabase.getSurveys();
    }
}
