/*
 * View that shows one survey question as a row of tappable value circles above a row of labels,
 * plus an optional none-of-the-above button and a close button. setSurveyQuestion clears whatever
 * the previous question left and rebuilds both rows, with one circle and one label per column.
 * Taps go to the current SurveyViewListener as a close, a zero-based column index, or not
 * applicable. The listener is read at tap time, so replacing it through setListener also redirects
 * taps on views built earlier.
 */
package com.ixnonia.android.rider.survey;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.Column;
import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.FontUtil;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SurveyQuestionView extends LinearLayout {

    @BindView(R.id.survey_question)
    TextView questionTextView;

    @BindView(R.id.survey_close)
    ImageButton surveyCloseButton;

    @BindView(R.id.circle_container)
    LinearLayout circleContainer;

    @BindView(R.id.circle_labels_container)
    LinearLayout circleLabelsCountainer;

    @BindView(R.id.none_of_the_above)
    Button noneOfTheAbove;


    /**
     * Called once per column on every setSurveyQuestion, so each question takes its circle views
     * from the provider.
     */
    private final Provider<SurveyCircleView> circleViewProvider;
    private SurveyViewListener surveyViewListener;

    public interface SurveyViewListener {
        void onClose();

        void onSelection(int index);

        void onNotApplicable();
    }

    @Inject
    public SurveyQuestionView(@ForActivity Context context,
                              FontUtil fontUtil,
                              Provider<SurveyCircleView> circleViewProvider,
                              SurveyViewListener listener) {
        super(context);

        this.surveyViewListener = listener;
        this.circleViewProvider = circleViewProvider;

        inflate(context, R.layout.survey, this);
        ButterKnife.bind(this);

        // Only the question text gets the FontUtil typeface; the label TextViews created later
        // keep the default.
        questionTextView.setTypeface(fontUtil.getMuliFontFace());

        surveyCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set later through setListener
                // receives this tap.
                surveyViewListener.onClose();
            }
        });
    }

    public void setSurveyQuestion(Question question) {
        // reset view
        noneOfTheAbove.setVisibility(GONE);
        questionTextView.setText("");
        // Both containers are emptied so that views from an earlier question do not stay beside
        // the new ones.
        circleContainer.removeAllViews();
        circleLabelsCountainer.removeAllViews();

        // populate view
        questionTextView.setText(question.question);

        // Set the 'none of the above' option
        if (question.data.noneOfTheAbove != null && question.data.noneOfTheAbove.trim().length() > 0) {
            // Text that is null, empty or only whitespace leaves the button hidden; otherwise the
            // button shows the trimmed text, so "  Skip " becomes "Skip".
            noneOfTheAbove.setText(question.data.noneOfTheAbove.trim());
            noneOfTheAbove.setVisibility(VISIBLE);
            noneOfTheAbove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    surveyViewListener.onNotApplicable();
                }
            });
        }

        // Add the survey values and response labels
        int index = 0;
        // A null columns array throws NullPointerException; an empty one leaves both rows empty.
        for (final Column column : question.data.columns) {
            // The index is copied into a final local so each click listener keeps its own column
            // position: 0 for the first column, 1 for the second.
            final int currentIndex = index;
            index++;

            SurveyCircleView surveyCircleView = circleViewProvider.get();
            surveyCircleView.setText(column.value);
            surveyCircleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    surveyViewListener.onSelection(currentIndex);
                }
            });
            // Zero width with weight 1 splits the row equally, so with four columns each circle
            // gets a quarter of the width.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            buttonParams.weight = 1;
            circleContainer.addView(surveyCircleView, buttonParams);

            TextView textView = new TextView(getContext());
            // Labels are trimmed and upper-cased with the default locale; a null label still adds
            // an empty TextView, which keeps the label row lined up with the circles.
            textView.setText(column.label != null ? column.label.toUpperCase().trim() : "");
            textView.setTextColor(getResources().getColor(R.color.text_color_secondary));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            // The label's gravity depends on where its column sits in the array, so labels at the
            // ends hug the row's edges.
            textParams.gravity = calculateGravity(column, question.data.columns);
            circleLabelsCountainer.addView(textView, textParams);
        }

        requestLayout();
    }

    //Lame hack to get labels aligned
    private int calculateGravity(Column column, Column[] columnArray) {
        // indexOf compares with equals, so if Column's equals treats two columns as equal, the
        // later one gets the earlier one's position.
        int position = Arrays.asList(columnArray).indexOf(column);
        // Position 0 is checked first, so a single column gets LEFT; with three columns the labels
        // get LEFT, CENTER and RIGHT.
        if (position == 0) {
            return Gravity.LEFT;
        } else if (position == columnArray.length - 1) {
            return Gravity.RIGHT;
        } else {
            return Gravity.CENTER;
        }
    }

    /**
     * Replaces the listener given at construction.
     */
    public void setListener(SurveyViewListener listener) {
        this.surveyViewListener = listener;
    }

}
