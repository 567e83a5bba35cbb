package com.ixnonia.android.rider.survey.preference;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a constructor or method with arguments.
 * It invokes the constructor to create an object,
 * injecting the dependencies passed in at construction time.
 */
public final class SurveyPreferenceView$$InjectAdapter extends Binding<SurveyPreferenceView> {
  private Binding<Context> context;
  private Binding<SurveyPreferenceViewListener> listener;

  public SurveyPreferenceView$$InjectAdapter() {
    super("com.ixnonia.android.rider.survey.preference.SurveyPreferenceView", "members/com.ixnonia.android.rider.survey.preference.SurveyPreferenceView", true, SurveyPreferenceView.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key carries the ForActivity qualifier, so only the activity-scoped Context satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", SurveyPreferenceView.class, getClass().getClassLoader());
    // The injected listener is replaced later by the presenter through setListener.
    listener = (Binding<SurveyPreferenceViewListener>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceViewListener", SurveyPreferenceView.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information,
   * such as for cyclical graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both constructor arguments are reported for cycle detection.
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override
  public SurveyPreferenceView get() {
    // Constructing the view inflates its layout and shows the progress dialog.
    SurveyPreferenceView result = new SurveyPreferenceView(context.get(), listener.get());
    return result;
  }
}
