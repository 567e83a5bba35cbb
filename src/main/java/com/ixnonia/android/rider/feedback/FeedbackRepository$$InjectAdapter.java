/*
 * Dagger 1 binding that builds FeedbackRepository. attach() requests the Context bound under
 * ForActivity, and it must run before get(), which passes that context to the constructor.
 */
package com.ixnonia.android.rider.feedback;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link FeedbackRepository}.
 */
public final class FeedbackRepository$$InjectAdapter extends Binding<FeedbackRepository> {
  private Binding<Context> context;

  public FeedbackRepository$$InjectAdapter() {
    super("com.ixnonia.android.rider.feedback.FeedbackRepository", "members/com.ixnonia.android.rider.feedback.FeedbackRepository", true, FeedbackRepository.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", FeedbackRepository.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public FeedbackRepository get() {
    // A new repository is built on each call. The true flag given to super marks the binding as a
    // singleton for the linker.
    FeedbackRepository result = new FeedbackRepository(context.get());
    return result;
  }

}
