/*
 * Binder that fills SurveyIntroView's textView and imageView from its inflated layout and clears
 * them again on unbind. The one-argument constructor uses the view itself as the place to search
 * for the child views.
 */
package com.ixnonia.android.rider.survey;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnonia.android.rider.R;

public class SurveyIntroView_ViewBinding implements Unbinder {
  private SurveyIntroView target;

  public SurveyIntroView_ViewBinding(SurveyIntroView target) {
    this(target, target);
  }

  public SurveyIntroView_ViewBinding(SurveyIntroView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the layout or the view has another type, so the
    // layout must contain both ids.
    target.textView = Utils.findRequiredViewAsType(source, R.id.survey_intro_text, "field 'textView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.survey_intro_image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SurveyIntroView target = this.target;
    // A second unbind throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.imageView = null;
  }
}
