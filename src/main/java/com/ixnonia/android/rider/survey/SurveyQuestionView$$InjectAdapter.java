/*
 * Dagger binding that builds the shared SurveyQuestionView from four bindings: an
 * activity-qualified Context, FontUtil, a provider of SurveyCircleView, and an initial
 * SurveyViewListener. attach looks each one up by key, getDependencies reports them, and get
 * passes their current values to the constructor.
 */
package com.ixnonia.android.rider.survey;

import android.content.Context;

import com.ixnonia.android.rider.util.FontUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SurveyQuestionView$$InjectAdapter extends Binding<SurveyQuestionView> {
  private Binding<Context> context;
  private Binding<FontUtil> fontUtil;
  private Binding<Provider<SurveyCircleView>> circleViewProvider;
  private Binding<SurveyQuestionView.SurveyViewListener> listener;

  public SurveyQuestionView$$InjectAdapter() {
    // The true flag makes this a singleton binding, matching @Singleton on the view class.
    super("com.ixnonia.android.rider.survey.SurveyQuestionView", "members/com.ixnonia.android.rider.survey.SurveyQuestionView", true, SurveyQuestionView.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", SurveyQuestionView.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", SurveyQuestionView.class, getClass().getClassLoader());
    // The key asks for a Provider rather than a single SurveyCircleView, so the view can call it
    // once per answer column.
    circleViewProvider = (Binding<Provider<SurveyCircleView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.survey.SurveyCircleView>", SurveyQuestionView.class, getClass().getClassLoader());
    // This listener is only the starting one; SurveyPresenter swaps in its own through
    // setListener.
    listener = (Binding<SurveyQuestionView.SurveyViewListener>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyQuestionView$SurveyViewListener", SurveyQuestionView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(fontUtil);
    getBindings.add(circleViewProvider);
    getBindings.add(listener);
  }

  @Override
  public SurveyQuestionView get() {
    // The Provider itself is passed, not a circle view, so circles are obtained later while
    // questions are built.
    SurveyQuestionView result = new SurveyQuestionView(context.get(), fontUtil.get(), circleViewProvider.get(), listener.get());
    return result;
  }
}
