/*
 * Dagger binding that builds the shared SurveyPresenter from seven bindings: the intent helper,
 * the survey model and state, the bottom drawer, the card layout, the question view and the
 * debounced refresher. attach resolves each key through the linker, getDependencies reports them
 * to the graph, and get passes their values to the constructor.
 */
package com.ixnonia.android.rider.survey;

import com.ixnonia.android.rider.map.bottom.BottomDrawerView;
import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SurveyPresenter$$InjectAdapter extends Binding<SurveyPresenter> {
  private Binding<IntentUtils> intentUtils;
  private Binding<SurveyModel> model;
  private Binding<SurveyState> surveyState;
  private Binding<BottomDrawerView> bottomDrawerView;
  private Binding<SurveyCardLayout> surveyCardLayout;
  private Binding<SurveyQuestionView> surveyQuestionView;
  private Binding<DebouncedSurveyModelRefresher> debouncedSurveyModelRefresher;

  public SurveyPresenter$$InjectAdapter() {
    // The true flag makes this binding a singleton, as SurveyPresenter is annotated @Singleton, so
    // its listener wiring runs once.
    super("com.ixnonia.android.rider.survey.SurveyPresenter", "members/com.ixnonia.android.rider.survey.SurveyPresenter", true, SurveyPresenter.class);
  }

  @Override
  public void attach(Linker linker) {
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", SurveyPresenter.class, getClass().getClassLoader());
    // SurveyModel is itself a singleton binding, so the model whose listener the presenter
    // replaces is the one other users receive.
    model = (Binding<SurveyModel>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyModel", SurveyPresenter.class, getClass().getClassLoader());
    surveyState = (Binding<SurveyState>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyState", SurveyPresenter.class, getClass().getClassLoader());
    bottomDrawerView = (Binding<BottomDrawerView>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.BottomDrawerView", SurveyPresenter.class, getClass().getClassLoader());
    surveyCardLayout = (Binding<SurveyCardLayout>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyCardLayout", SurveyPresenter.class, getClass().getClassLoader());
    // SurveyQuestionView is also a singleton binding, so the listener the presenter sets on it
    // applies to the view every user receives.
    surveyQuestionView = (Binding<SurveyQuestionView>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyQuestionView", SurveyPresenter.class, getClass().getClassLoader());
    debouncedSurveyModelRefresher = (Binding<DebouncedSurveyModelRefresher>) linker.requestBinding("com.ixnonia.android.rider.survey.DebouncedSurveyModelRefresher", SurveyPresenter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are listed, and injectMembersBindings stays empty.
    getBindings.add(intentUtils);
    getBindings.add(model);
    getBindings.add(surveyState);
    getBindings.add(bottomDrawerView);
    getBindings.add(surveyCardLayout);
    getBindings.add(surveyQuestionView);
    getBindings.add(debouncedSurveyModelRefresher);
  }

  @Override
  public SurveyPresenter get() {
    // The values must be passed in the SurveyPresenter constructor's parameter order.
    SurveyPresenter result = new SurveyPresenter(intentUtils.get(), model.get(), surveyState.get(), bottomDrawerView.get(), surveyCardLayout.get(), surveyQuestionView.get(), debouncedSurveyModelRefresher.get());
    return result;
  }
}
