/*
 * Connects the model and the view in its constructor. Fetched preferences go to the view, and the
 * view's toggles go to the model as posts. Failures dismiss the progress dialog and show an error
 * alert.
 */
package com.ixnonia.android.rider.survey.preference;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.SurveyPreference;
import com.ixnonia.android.rider.util.AlertDialogUtil;

import javax.inject.Inject;

public class SurveyPreferencePresenter {

    @Inject
    public SurveyPreferencePresenter(final SurveyPreferenceModel model,
            final SurveyPreferenceView view, final AlertDialogUtil alertDialog) {
        model.setListener(new SurveyPreferenceModelListener() {
            @Override
            public void onPreference(SurveyPreference surveyPreference) {
                view.setPreference(surveyPreference);
            }

            @Override
            public void onFailure() {
                view.stopProgress();
                alertDialog.show(R.string.error, R.string.survey_preference_failure, R.string.ok,
                        null, null);
            }
        });

        view.setListener(new SurveyPreferenceViewListener() {
            @Override
            public void onSurveyPreferenceChecked(boolean on) {
                model.postPreference(on);
            }
        });
        // Called last, after both listeners are in place, so the response reaches this presenter's
        // view.
        model.refresh();
    }
}
