/*
 * Dagger 1 binding that builds FeedbackDialogView. attach() must run before get(). It requests the
 * Context bound with the ForActivity qualifier, and get() passes that context to the constructor.
 */
package com.ixnonia.android.rider.feedback;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link FeedbackDialogView}.
 */
public final class FeedbackDialogView$$InjectAdapter extends Binding<FeedbackDialogView> {
  private Binding<Context> context;

  public FeedbackDialogView$$InjectAdapter() {
    super("com.ixnonia.android.rider.feedback.FeedbackDialogView", "members/com.ixnonia.android.rider.feedback.FeedbackDialogView", true, FeedbackDialogView.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key joins the qualifier annotation and the type, so only a Context bound under
    // ForActivity satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", FeedbackDialogView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public FeedbackDialogView get() {
    FeedbackDialogView result = new FeedbackDialogView(context.get());
    return result;
  }

}
