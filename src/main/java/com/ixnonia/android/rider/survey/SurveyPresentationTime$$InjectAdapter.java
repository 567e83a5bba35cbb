/*
 * Dagger binding that builds SurveyPresentationTime from the TimeUtil and SurveyDatabase bindings.
 * attach fetches both from the linker by key, getDependencies lists them for the graph, and get
 * reads them in constructor order.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyPresentationTime$$InjectAdapter extends Binding<SurveyPresentationTime> {
  private Binding<TimeUtil> timeUtil;
  private Binding<SurveyDatabase> surveyDatabase;

  public SurveyPresentationTime$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so each get returns a new instance.
    super("com.ixnonia.android.rider.survey.SurveyPresentationTime", "members/com.ixnonia.android.rider.survey.SurveyPresentationTime", false, SurveyPresentationTime.class);
  }

  @Override
  public void attach(Linker linker) {
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", SurveyPresentationTime.class, getClass().getClassLoader());
    surveyDatabase = (Binding<SurveyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.SurveyDatabase", SurveyPresentationTime.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(timeUtil);
    getBindings.add(surveyDatabase);
  }

  @Override
  public SurveyPresentationTime get() {
    // Order matters: the TimeUtil value comes first and the SurveyDatabase value second, as the
    // constructor expects.
    SurveyPresentationTime result = new SurveyPresentationTime(timeUtil.get(), surveyDatabase.get());
    return result;
  }
}
