package com.ixnonia.android.rider.ui.activity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The binding of {@link FeedbackActivity}, in the form dagger-compiler 1.2.5 writes. It has no
 * injected fields of its own and hands on to SinglePaneActivity's adapter; without it Dagger
 * would reflect over LegacyBaseActivity's fields and spell the DPI scale factor's key as a newer
 * JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class FeedbackActivity$$InjectAdapter extends Binding<FeedbackActivity> {
  private Binding<SinglePaneActivity> supertype;

  public FeedbackActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.FeedbackActivity", "members/com.ixnonia.android.rider.ui.activity.FeedbackActivity", false, FeedbackActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Resolved once in attach; supertype is null until then, so injectMembers assumes attach has
    // run.
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", FeedbackActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  @Override
  public FeedbackActivity get() {
    // get() runs the no-argument constructor, then the same member injection that a
    // framework-created instance gets through injectMembers.
    FeedbackActivity result = new FeedbackActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedbackActivity object) {
    // All injected state lives in the superclasses, so this delegation is the whole injection.
    supertype.injectMembers(object);
  }
}
