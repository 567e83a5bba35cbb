package com.ixnonia.android.rider.ui.activity;

import android.os.Bundle;

import com.ixnonia.android.rider.survey.preference.SurveyPreferencePresenter;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceView;

import javax.inject.Inject;

/**
 * The survey opt-in screen, opened from Settings. The presenter wires the view to the model and
 * starts the preference fetch when it is injected; the view brings its own single pane layout.
 */
public class SurveyPreferenceActivity extends LegacyBaseActivity {

    @Inject
    SurveyPreferencePresenter presenter;

    @Inject
    SurveyPreferenceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // view must already be injected here; nothing is inflated from a layout, since
        // getInflatableLayoutIdentifier returns 0.
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        // The view's progress dialog belongs to this activity's window, so it must not outlive it.
        view.stopProgress();
        super.onDestroy();
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        // The injected view is the content, set in onCreate.
        return 0;
    }
}
