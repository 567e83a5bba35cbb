/*
 * ButterKnife binding that fills SurveyPreferenceView's optInSurvey and checkBox from a source
 * view and nulls them on unbind.
 */
package com.ixnonia.android.rider.survey.preference;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class SurveyPreferenceView_ViewBinding implements Unbinder {
  private SurveyPreferenceView target;

  public SurveyPreferenceView_ViewBinding(SurveyPreferenceView target) {
    this(target, target);
  }

  public SurveyPreferenceView_ViewBinding(SurveyPreferenceView target, View source) {
    this.target = target;

    // Both lookups are required: a missing id makes the lookup fail, and the error names the
    // quoted field.
    target.optInSurvey = Utils.findRequiredView(source, R.id.survey_opt_in, "field 'optInSurvey'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.survey_checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SurveyPreferenceView target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optInSurvey = null;
    target.checkBox = null;
  }
}
