/*
 * Dagger 1 binding that creates SurveyResponseBuilder instances through their constructor. attach
 * must run first to resolve the AppStartTimestamp binding, getDependencies reports it to the
 * graph, and get then builds a builder from that dependency.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.util.AppStartTimestamp;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyResponseBuilder$$InjectAdapter extends Binding<SurveyResponseBuilder> {
  private Binding<AppStartTimestamp> appStartTimestamp;

  public SurveyResponseBuilder$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so each get yields a fresh builder with
    // an empty response.
    super("com.ixnonia.android.rider.survey.SurveyResponseBuilder", "members/com.ixnonia.android.rider.survey.SurveyResponseBuilder", false, SurveyResponseBuilder.class);
  }

  @Override
  public void attach(Linker linker) {
    appStartTimestamp = (Binding<AppStartTimestamp>) linker.requestBinding("com.ixnonia.android.rider.util.AppStartTimestamp", SurveyResponseBuilder.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appStartTimestamp);
  }

  @Override
  public SurveyResponseBuilder get() {
    SurveyResponseBuilder result = new SurveyResponseBuilder(appStartTimestamp.get());
    return result;
  }
}
