package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.util.Debouncer;

import javax.inject.Inject;

/**
 * Refreshes the SurveyModel at most once per interval, so that quick returns to the map do not
 * fetch and present the survey again each time.
 */
public class DebouncedSurveyModelRefresher {

    /**
     * In seconds, matching the Unix-seconds clock the Debouncer reads.
     */
    static final long REFRESH_INTERVAL = 60;

    private final SurveyModel surveyModel;
    private final Debouncer debouncer;

    /**
     * The Debouncer is not a singleton, so each refresher keeps its own last-refresh time; the
     * singleton SurveyPresenter holds one refresher for its graph.
     */
    @Inject
    public DebouncedSurveyModelRefresher(SurveyModel surveyModel, Debouncer debouncer) {
        this.surveyModel = surveyModel;
        this.debouncer = debouncer;
    }

    public void refresh() {
        debouncer.debounce(new Runnable() {
            @Override
            public void run() {
                surveyModel.refresh();
            }
        }, REFRESH_INTERVAL);
    }
}
