/*
 * Binds the five views of a survey question layout onto fields of a SurveyQuestionView and clears
 * them again. The constructor finds each view by id under a source view and casts it to the
 * expected widget type, failing if one is absent. unbind sets the same fields back to null and can
 * succeed only once per binding object.
 */
package com.ixnonia.android.rider.survey;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class SurveyQuestionView_ViewBinding implements Unbinder {
  private SurveyQuestionView target;

  /**
   * Uses the target itself as the lookup root, so the view must already hold its inflated
   * children.
   */
  public SurveyQuestionView_ViewBinding(SurveyQuestionView target) {
    this(target, target);
  }

  public SurveyQuestionView_ViewBinding(SurveyQuestionView target, View source) {
    this.target = target;

    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.survey_question, "field 'questionTextView'", TextView.class);
    target.surveyCloseButton = Utils.findRequiredViewAsType(source, R.id.survey_close, "field 'surveyCloseButton'", ImageButton.class);
    target.circleContainer = Utils.findRequiredViewAsType(source, R.id.circle_container, "field 'circleContainer'", LinearLayout.class);
    target.circleLabelsCountainer = Utils.findRequiredViewAsType(source, R.id.circle_labels_container, "field 'circleLabelsCountainer'", LinearLayout.class);
    target.noneOfTheAbove = Utils.findRequiredViewAsType(source, R.id.none_of_the_above, "field 'noneOfTheAbove'", Button.class);
  }

  @Override
  public void unbind() {
    SurveyQuestionView target = this.target;
    // The first unbind clears target, so any later call fails here instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTextView = null;
    target.surveyCloseButton = null;
    target.circleContainer = null;
    target.circleLabelsCountainer = null;
    target.noneOfTheAbove = null;
  }
}
