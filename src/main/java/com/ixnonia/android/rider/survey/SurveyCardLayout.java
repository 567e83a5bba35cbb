package com.ixnonia.android.rider.survey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.CardLayout;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The survey card in the bottom drawer. It holds three cards and shows one at a time: the intro
 * (survey image and invitation), the question, and a thank-you card shown after an answer.
 *
 * A singleton so that BottomDrawerView, which displays it, and SurveyPresenter, which drives it,
 * share one instance.
 */
@Singleton
public class SurveyCardLayout extends CardLayout {

    static final int INTRO_INDEX = 0;
    static final int QUESTION_INDEX = 1;
    static final int EXIT_INDEX = 2;

    /** How long the thank-you card stays fully visible before it fades. */
    static final long EXIT_DISPLAY_MILLIS = 1500;
    static final long EXIT_FADE_MILLIS = 300;

    private final SurveyIntroView introView;
    private final SurveyQuestionView questionView;
    private final View exitView;
    private SurveyCardLayoutListener listener;

    /**
     * Callbacks from the survey card to its owner.
     */
    public interface SurveyCardLayoutListener {
        /**
         * The thank-you card has finished showing, so the survey can be removed from view.
         */
        void onExitComplete();
    }

    /**
     * The injected listener is only the initial one; SurveyPresenter replaces it through
     * setListener.
     */
    @Inject
    public SurveyCardLayout(@ForActivity Context context,
                            SurveyIntroView introView,
                            SurveyQuestionView questionView,
                            SurveyCardLayoutListener listener) {
        super(context);
        this.introView = introView;
        this.questionView = questionView;
        this.listener = listener;
        // False takes the layout params from this parent without attaching the view here. The view
        // joins the cards through setViews below.
        this.exitView = LayoutInflater.from(context).inflate(R.layout.survey_exit, this, false);

        // The intro is an invitation: tapping it opens the question.
        introView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewAtIndex(QUESTION_INDEX);
            }
        });

        // Order must match the index constants above.
        setViews(Arrays.<View>asList(introView, questionView, exitView));
    }

    /**
     * Replaces the listener. Whichever one is set when a fade ends receives onExitComplete.
     */
    public void setListener(SurveyCardLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a new question, starting from the intro card when the survey has an image to show
     * there, otherwise straight from the question card. Any thank-you card still fading from the
     * previous survey is stopped without reporting an exit.
     */
    public void setSurvey(Survey survey, Question question) {
        // Cancel first, so a fade pending from the previous survey cannot call onExitComplete
        // after the new question is shown.
        cancelExit();
        questionView.setSurveyQuestion(question);

        // A blank or whitespace-only URL counts as no image.
        if (survey.imageUrl != null && survey.imageUrl.trim().length() > 0) {
            introView.setSurvey(survey, new SurveyIntroView.OnFinishLoading() {
                @Override
                public void onFinishedLoading() {
                    // The image changes the intro's height; the card sits in a list header, which
                    // has to be measured again to show it.
                    requestLayout();
                }
            });
            showViewAtIndex(INTRO_INDEX);
        } else {
            // Picasso rejects an empty path and never calls back for a null one, so an intro
            // without an image is skipped.
            showViewAtIndex(QUESTION_INDEX);
        }
    }

    /**
     * Shows the thank-you card, fades it out after a moment, then tells the listener that the
     * exit is complete.
     */
    public void showExitView() {
        cancelExit();
        showViewAtIndex(EXIT_INDEX);

        // A 1500 ms hold plus a 300 ms fade means the exit completes about 1.8 s after
        // showExitView is called.
        exitView.animate()
                .alpha(0f)
                .setStartDelay(EXIT_DISPLAY_MILLIS)
                .setDuration(EXIT_FADE_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    // A new listener is made for each showExitView, so a cancel marks only the
                    // fade it belonged to.
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A cancelled fade also ends here; only a finished one completes the exit.
                        if (!cancelled) {
                            // ViewPropertyAnimator keeps its listener for later animate() calls on
                            // the view, so the listener is cleared before reporting.
                            exitView.animate().setListener(null);
                            listener.onExitComplete();
                            // Opaque again, so the card is visible the next time it is shown.
                            exitView.setAlpha(1f);
                        }
                    }
                });
    }

    private void cancelExit() {
        // Stops a running fade without completing the exit. The current listener either sees the
        // cancel or is removed, and the card is made opaque.
        exitView.animate().cancel();
        exitView.animate().setListener(null);
        exitView.setAlpha(1f);
    }
}
