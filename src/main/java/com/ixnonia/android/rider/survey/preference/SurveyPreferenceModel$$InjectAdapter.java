/*
 * Dagger binding that builds SurveyPreferenceModel. attach asks the Linker for bindings of the
 * five constructor dependencies, getDependencies reports those same five for graph checks, and get
 * calls each binding's get and passes the results to the constructor. attach must run before get,
 * since the dependency fields stay null until then.
 */
package com.ixnonia.android.rider.survey.preference;

import com.ixnonia.android.rider.db.SurveyDatabase;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.survey.SurveyService;
import com.ixnonia.android.rider.util.DeviceId;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a constructor or method with arguments.
 * It invokes the constructor to create an object,
 * injecting the dependencies passed in at construction time.
 */
public final class SurveyPreferenceModel$$InjectAdapter extends Binding<SurveyPreferenceModel> {
  private Binding<SurveyService> surveyService;
  private Binding<Locale> locale;
  private Binding<DeviceId> deviceId;
  private Binding<SurveyDatabase> surveyDatabase;
  private Binding<SurveyPreferenceModelListener> listener;

  public SurveyPreferenceModel$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // requiring class. true matches the @Singleton on SurveyPreferenceModel, so the graph keeps
    // one shared instance.
    super("com.ixnonia.android.rider.survey.preference.SurveyPreferenceModel", "members/com.ixnonia.android.rider.survey.preference.SurveyPreferenceModel", true, SurveyPreferenceModel.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name. The requiring class and this
    // adapter's class loader go with it so the Linker can name who asked and can load that type's
    // own binding.
    surveyService = (Binding<SurveyService>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyService", SurveyPreferenceModel.class, getClass().getClassLoader());
    locale = (Binding<Locale>) linker.requestBinding("com.ixnonia.android.rider.locale.Locale", SurveyPreferenceModel.class, getClass().getClassLoader());
    deviceId = (Binding<DeviceId>) linker.requestBinding("com.ixnonia.android.rider.util.DeviceId", SurveyPreferenceModel.class, getClass().getClassLoader());
    surveyDatabase = (Binding<SurveyDatabase>) linker.requestBinding("com.ixnonia.android.rider.db.SurveyDatabase", SurveyPreferenceModel.class, getClass().getClassLoader());
    listener = (Binding<SurveyPreferenceModelListener>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceModelListener", SurveyPreferenceModel.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information,
   * such as for cyclical graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor arguments are listed, the same five as in attach. injectMembersBindings
    // gets nothing because the model has no injected fields.
    getBindings.add(surveyService);
    getBindings.add(locale);
    getBindings.add(deviceId);
    getBindings.add(surveyDatabase);
    getBindings.add(listener);
  }

  @Override
  public SurveyPreferenceModel get() {
    SurveyPreferenceModel result = new SurveyPreferenceModel(surveyService.get(), locale.get(), deviceId.get(), surveyDatabase.get(), listener.get());
    return result;
  }
}
