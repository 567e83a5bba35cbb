/*
 * Dagger binding that builds SurveyIntroView. attach looks up the activity-qualified Context
 * binding, getDependencies reports it, and get passes its value into the view's constructor. The
 * false flag in the constructor call means the binding is not a singleton, so each get builds a
 * new view.
 */
package com.ixnonia.android.rider.survey;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyIntroView$$InjectAdapter extends Binding<SurveyIntroView> {
  private Binding<Context> context;

  public SurveyIntroView$$InjectAdapter() {
    super("com.ixnonia.android.rider.survey.SurveyIntroView", "members/com.ixnonia.android.rider.survey.SurveyIntroView", false, SurveyIntroView.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", SurveyIntroView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public SurveyIntroView get() {
    SurveyIntroView result = new SurveyIntroView(context.get());
    return result;
  }
}
