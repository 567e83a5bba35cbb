/*
 * View that shows a fixed intro text and a survey image, and tells its caller when the image load
 * has ended. The constructor inflates the survey_intro layout into itself and binds the text and
 * image fields. setSurvey needs those fields, and it signals the end of loading through
 * OnFinishLoading.
 */
package com.ixnonia.android.rider.survey;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

public class SurveyIntroView extends LinearLayout {

    @BindView(R.id.survey_intro_text)
    TextView textView;
    @BindView(R.id.survey_intro_image)
    ImageView imageView;

    public interface OnFinishLoading {
        void onFinishedLoading();
    }

    @Inject
    public SurveyIntroView(@ForActivity Context context) {
        super(context);
        inflate(context, R.layout.survey_intro, this);
        // Binding must come after inflate, because the text and image views only exist once the
        // layout has been added as children.
        ButterKnife.bind(this);
    }

    public void setSurvey(Survey survey, final OnFinishLoading callback) {
        textView.setText(getResources().getString(R.string.quick_survey_intro));
        // Only the image URL comes from the survey, and the text above is a string resource; a
        // null survey throws NullPointerException here.
        Picasso.with(getContext())
                .load(survey.imageUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onFinishedLoading();
                    }

                    @Override
                    public void onError() {
                        // Failure also reports finished, so the caller hears back whether or not
                        // the image arrived; callback must be non-null, as it is called without a
                        // check.
                        callback.onFinishedLoading();
                    }
                });
    }
}
