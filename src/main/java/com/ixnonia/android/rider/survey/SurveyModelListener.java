/*
 * Callbacks SurveyModel uses to report a question to show, a finished survey, or a dismissed one.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.dto.get.survey.Survey;

public interface SurveyModelListener {
    void onFinishSurvey();
    void onNewQuestion(Survey currentSurvey, Question question);
    void onDismissSurvey();
}
