/*
 * Dagger 1 binding that constructs the singleton SurveyState from five dependencies. attach
 * resolves the listener, a Provider of SurveyResponseBuilder, the presentation time, the survey
 * database and the time utility. getDependencies hands these to the graph, and get passes them to
 * the constructor in that order. Requesting a Provider instead of a builder lets SurveyState
 * obtain a fresh builder for each response it records.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SurveyState$$InjectAdapter extends Binding<SurveyState> {
  private Binding<SurveyStateListener> surveyStateListener;
  private Binding<Provider<SurveyResponseBuilder>> surveyResponseBuilder;
  private Binding<SurveyPresentationTime> surveyPresentationTime;
  private Binding<SurveyDatabase> surveyDatabase;
  private Binding<TimeUtil> timeUtil;

  public SurveyState$$InjectAdapter() {
    // The true flag marks this binding as singleton, matching the @Singleton annotation on
    // SurveyState, so the graph keeps one instance.
    super("com.ixnonia.android.rider.survey.SurveyState", "members/com.ixnonia.android.rider.survey.SurveyState", true, SurveyState.class);
  }

  @Override
  public void attach(Linker linker) {
    surveyStateListener = (Binding<SurveyStateListener>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyStateListener", SurveyState.class, getClass().getClassLoader());
    // The key is the Provider type itself; each Provider.get later goes through the non-singleton
    // builder binding and yields a new builder.
    surveyResponseBuilder = (Binding<Provider<SurveyResponseBuilder>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.survey.SurveyResponseBuilder>", SurveyState.class, getClass().getClassLoader());
    surveyPresentationTime = (Binding<SurveyPresentationTime>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyPresentationTime", SurveyState.class, getClass().getClassLoader());
    surveyDatabase = (Binding<SurveyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.SurveyDatabase", SurveyState.class, getClass().getClassLoader());
    timeUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", SurveyState.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(surveyStateListener);
    getBindings.add(surveyResponseBuilder);
    getBindings.add(surveyPresentationTime);
    getBindings.add(surveyDatabase);
    getBindings.add(timeUtil);
  }

  @Override
  public SurveyState get() {
    // surveyResponseBuilder.get() here returns the Provider, not a builder.
    SurveyState result = new SurveyState(surveyStateListener.get(), surveyResponseBuilder.get(), surveyPresentationTime.get(), surveyDatabase.get(), timeUtil.get());
    return result;
  }
}
