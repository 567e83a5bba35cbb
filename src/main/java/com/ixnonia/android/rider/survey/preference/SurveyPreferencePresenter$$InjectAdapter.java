package com.ixnonia.android.rider.survey.preference;

import com.ixnonia.android.rider.util.AlertDialogUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a constructor or method with arguments.
 * It invokes the constructor to create an object,
 * injecting the dependencies passed in at construction time.
 */
public final class SurveyPreferencePresenter$$InjectAdapter extends Binding<SurveyPreferencePresenter> {
  private Binding<SurveyPreferenceModel> model;
  private Binding<SurveyPreferenceView> view;
  private Binding<AlertDialogUtil> alertDialog;

  public SurveyPreferencePresenter$$InjectAdapter() {
    // False here means a new presenter is built on each request, unlike the singleton model and
    // view.
    super("com.ixnonia.android.rider.survey.preference.SurveyPreferencePresenter", "members/com.ixnonia.android.rider.survey.preference.SurveyPreferencePresenter", false, SurveyPreferencePresenter.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The model binding resolves to the shared singleton instance.
    model = (Binding<SurveyPreferenceModel>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceModel", SurveyPreferencePresenter.class, getClass().getClassLoader());
    view = (Binding<SurveyPreferenceView>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceView", SurveyPreferencePresenter.class, getClass().getClassLoader());
    alertDialog = (Binding<AlertDialogUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AlertDialogUtil", SurveyPreferencePresenter.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information,
   * such as for cyclical graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Dependencies are listed so cycles among model, view and presenter can be detected at link
    // time.
    getBindings.add(model);
    getBindings.add(view);
    getBindings.add(alertDialog);
  }

  @Override
  public SurveyPreferencePresenter get() {
    // Constructing the presenter triggers model.refresh as a side effect.
    SurveyPreferencePresenter result = new SurveyPreferencePresenter(model.get(), view.get(), alertDialog.get());
    return result;
  }
}
