/*
 * Screen for the survey opt-in. It shows a loading dialog as soon as it is built, holds a checkbox
 * that the presenter sets from the fetched preference, and reports each tap on the opt-in row to
 * its listener. setPreference dismisses the dialog on success and stopProgress dismisses it on
 * failure.
 */
package com.ixnonia.android.rider.survey.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.SurveyPreference;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton public class SurveyPreferenceView extends LinearLayout {

    private final ProgressDialog progressDialog;

    @Inject public SurveyPreferenceView(@ForActivity Context context,
            SurveyPreferenceViewListener listener) {
        super(context);
        inflate(context, R.layout.single_pane_activity, this);

        this.listener = listener;

        // Inflated without a parent so ButterKnife can bind optInSurvey and checkBox from it
        // before it joins the body. The click listener below needs those fields already set.
        View surveyPreferences = inflate(context, R.layout.survey_preferences, null);
        ButterKnife.bind(this, surveyPreferences);

        ViewGroup body = (ViewGroup) findViewById(R.id.body);
        body.addView(surveyPreferences);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        optInSurvey.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A tap on the row flips the checkbox and reports the new state. For example, an
                // unchecked box becomes checked and the listener gets true.
                checkBox.setChecked(!checkBox.isChecked());
                // the field, so a listener set later through setListener is used
                SurveyPreferenceView.this.listener.onSurveyPreferenceChecked(checkBox.isChecked());
            }
        });
    }

    @BindView(R.id.survey_opt_in) View optInSurvey;
    @BindView(R.id.survey_checkbox) CheckBox checkBox;

    private SurveyPreferenceViewListener listener;

    public void setListener(SurveyPreferenceViewListener listener) {
        this.listener = listener;
    }

    public void setPreference(SurveyPreference surveyPreference) {
        // Setting the box here does not post back, because the only handler is the row's click
        // listener, not a checked-change listener.
        checkBox.setChecked(surveyPreference.surveyEnabled);
        stopProgress();
        requestLayout();
    }

    public void stopProgress() {
        progressDialog.dismiss();
    }
}
