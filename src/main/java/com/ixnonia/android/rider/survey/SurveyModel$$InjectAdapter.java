/*
 * Dagger binding that constructs the shared SurveyModel from seven other bindings. attach must run
 * before get: it asks the linker for each dependency by its key string. getDependencies then
 * reports all seven as constructor dependencies, and get reads each one's value and passes them to
 * the constructor in parameter order.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.location.LocationModel;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.TimeUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyModel$$InjectAdapter extends Binding<SurveyModel> {
  private Binding<Locale> locale;
  private Binding<DeviceId> deviceId;
  private Binding<SurveyService> surveyService;
  private Binding<SurveyState> surveyState;
  private Binding<SurveyModelListener> listener;
  private Binding<LocationModel> locationModel;
  private Binding<TimeUtil> dateUtil;

  public SurveyModel$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // SurveyModel, so every user shares one model.
    super("com.ixnonia.android.rider.survey.SurveyModel", "members/com.ixnonia.android.rider.survey.SurveyModel", true, SurveyModel.class);
  }

  @Override
  public void attach(Linker linker) {
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", SurveyModel.class, getClass().getClassLoader());
    deviceId = (Binding<DeviceId>) linker.requestBinding("com.ixnonia.android.rider.util.DeviceId", SurveyModel.class, getClass().getClassLoader());
    surveyService = (Binding<SurveyService>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyService", SurveyModel.class, getClass().getClassLoader());
    surveyState = (Binding<SurveyState>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyState", SurveyModel.class, getClass().getClassLoader());
    // The injected listener is only the first one; SurveyPresenter later replaces it through
    // setListener.
    listener = (Binding<SurveyModelListener>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyModelListener", SurveyModel.class, getClass().getClassLoader());
    locationModel = (Binding<LocationModel>) linker.requestBinding("com.ixnonia.android.rider.location.LocationModel", SurveyModel.class, getClass().getClassLoader());
    // The field is named dateUtil but holds the TimeUtil binding, matching the SurveyModel
    // constructor parameter name.
    dateUtil = (Binding<TimeUtil>) linker.requestBinding("com.ixnonia.android.rider.util.TimeUtil", SurveyModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to injectMembersBindings, as SurveyModel takes all its dependencies through
    // its constructor.
    getBindings.add(locale);
    getBindings.add(deviceId);
    getBindings.add(surveyService);
    getBindings.add(surveyState);
    getBindings.add(listener);
    getBindings.add(locationModel);
    getBindings.add(dateUtil);
  }

  @Override
  public SurveyModel get() {
    // Argument order must match the constructor: locale, deviceId, surveyService, surveyState,
    // listener, locationModel, then the TimeUtil value.
    SurveyModel result = new SurveyModel(locale.get(), deviceId.get(), surveyService.get(), surveyState.get(), listener.get(), locationModel.get(), dateUtil.get());
    return result;
  }
}
