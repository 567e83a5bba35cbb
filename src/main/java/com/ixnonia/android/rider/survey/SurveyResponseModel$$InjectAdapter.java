/*
 * Dagger 1 binding that builds a SurveyResponseModel from Locale, SurveyDatabase and SurveyService
 * bindings. attach resolves all three through the linker and must come before get; getDependencies
 * lists them so the graph can link them. get creates a new model on every call, since the binding
 * is not flagged singleton.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.locale.Locale;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyResponseModel$$InjectAdapter extends Binding<SurveyResponseModel> {
  private Binding<Locale> locale;
  private Binding<SurveyDatabase> surveyDatabase;
  private Binding<SurveyService> surveyService;

  public SurveyResponseModel$$InjectAdapter() {
    super("com.ixnonia.android.rider.survey.SurveyResponseModel", "members/com.ixnonia.android.rider.survey.SurveyResponseModel", false, SurveyResponseModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // SurveyResponseModel.class is passed as the requiring type for each of the three keys.
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", SurveyResponseModel.class, getClass().getClassLoader());
    surveyDatabase = (Binding<SurveyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.SurveyDatabase", SurveyResponseModel.class, getClass().getClassLoader());
    surveyService = (Binding<SurveyService>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyService", SurveyResponseModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(locale);
    getBindings.add(surveyDatabase);
    getBindings.add(surveyService);
  }

  @Override
  public SurveyResponseModel get() {
    // Argument order matches the constructor: locale, database, then service.
    SurveyResponseModel result = new SurveyResponseModel(locale.get(), surveyDatabase.get(), surveyService.get());
    return result;
  }
}
