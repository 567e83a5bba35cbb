/*
 * Injects SurveyPreferenceActivity without reflection. attach looks up bindings for the presenter,
 * the view and LegacyBaseActivity's members; getDependencies reports all three; injectMembers sets
 * the presenter, then the view, then lets the superclass binding fill the inherited fields. get
 * constructs a new activity and runs injectMembers on it. All three fields are null until attach
 * runs, so attach has to come first.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.survey.preference.SurveyPreferencePresenter;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceView;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link SurveyPreferenceActivity}, in the form dagger-compiler 1.2.5
 * writes. Without it, reflection would walk up to LegacyBaseActivity's fields and spell their
 * qualifier keys as a newer JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class SurveyPreferenceActivity$$InjectAdapter extends Binding<SurveyPreferenceActivity> {
  private Binding<SurveyPreferencePresenter> presenter;
  private Binding<SurveyPreferenceView> view;
  private Binding<LegacyBaseActivity> supertype;

  public SurveyPreferenceActivity$$InjectAdapter() {
    // Not a singleton (false), so every get creates a new activity.
    super("com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity", "members/com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity", false, SurveyPreferenceActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The presenter and view keys are bare class names with no qualifier, so they match only
    // unqualified bindings of those types.
    presenter = (Binding<SurveyPreferencePresenter>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferencePresenter", SurveyPreferenceActivity.class, getClass().getClassLoader());
    view = (Binding<SurveyPreferenceView>) linker.requestBinding("com.ixnonia.android.rider.survey.preference.SurveyPreferenceView", SurveyPreferenceActivity.class, getClass().getClassLoader());
    // Links straight to LegacyBaseActivity's members, because this activity extends it directly
    // rather than through SinglePaneActivity.
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", SurveyPreferenceActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
    injectMembersBindings.add(view);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SurveyPreferenceActivity get() {
    SurveyPreferenceActivity result = new SurveyPreferenceActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SurveyPreferenceActivity object) {
    // The activity's own fields are set first, and the inherited ones last, through the supertype
    // binding.
    object.presenter = presenter.get();
    object.view = view.get();
    supertype.injectMembers(object);
  }
}
