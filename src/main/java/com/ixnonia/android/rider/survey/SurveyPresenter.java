/*
 * Singleton that wires the survey pieces together in its constructor and afterwards only triggers
 * refreshes. It replaces the model's listener, so new questions go to the bottom drawer and
 * dismissals close it. The question view's close, answer and not-applicable taps are routed into
 * the model, and SurveyIntentService starts whenever survey responses change. A finished survey
 * plays the card's exit view first and closes the drawer only when that exit completes.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.map.bottom.BottomDrawerView;
import com.ixnonia.android.rider.util.IntentUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SurveyPresenter {

    private IntentUtils intentUtils;
    private DebouncedSurveyModelRefresher debouncedSurveyModelRefresher;

    @Inject
    public SurveyPresenter(final IntentUtils intentUtils,
                           final SurveyModel model,
                           SurveyState surveyState,
                           final BottomDrawerView bottomDrawerView,
                           final SurveyCardLayout surveyCardLayout,
                           final SurveyQuestionView surveyQuestionView,
                           DebouncedSurveyModelRefresher debouncedSurveyModelRefresher) {
        this.intentUtils = intentUtils;
        this.debouncedSurveyModelRefresher = debouncedSurveyModelRefresher;

        // This overrides the listener injected into SurveyModel, so the model's callbacks reach
        // these views only once this presenter has been constructed.
        model.setListener(new SurveyModelListener() {
            @Override
            public void onNewQuestion(Survey currentSurvey, Question question) {
                bottomDrawerView.showSurveyQuestion(currentSurvey, question);
            }

            @Override
            public void onFinishSurvey() {
                surveyCardLayout.showExitView();
            }

            @Override
            public void onDismissSurvey() {
                bottomDrawerView.dismissSurvey();
            }
        });

        surveyState.setListener(new SurveyStateListener() {
            @Override
            public void surveyResponsesChanged() {
                // The service is started on each change notification.
                intentUtils.launchService(SurveyIntentService.class);
            }
        });

        surveyQuestionView.setListener(new SurveyQuestionView.SurveyViewListener() {
            @Override
            public void onClose() {
                model.dismiss();
            }

            @Override
            public void onSelection(int selectionId) {
                model.selectAnswer(selectionId);
            }

            @Override
            public void onNotApplicable() {
                model.notApplicable();
            }
        });

        surveyCardLayout.setListener(new SurveyCardLayout.SurveyCardLayoutListener() {
            @Override
            public void onExitComplete() {
                // Closing only after the exit completes keeps the drawer open while the exit view
                // plays.
                bottomDrawerView.dismissSurvey();
            }
        });
    }

    public void refresh() {
        // The service starts at once, while the model refresh goes through the debouncer.
        intentUtils.launchService(SurveyIntentService.class);
        debouncedSurveyModelRefresher.refresh();

    }

}
