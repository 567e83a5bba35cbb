/*
 * Dagger 1 binding that builds FeedbackDialogModel. attach() must run first, because it fetches
 * the FeedbackRepository binding from the linker. getDependencies reports that binding to the
 * graph. get() then calls the @Inject constructor with a repository taken from it. Calling get()
 * before attach() would find the field null.
 */
package com.ixnonia.android.rider.feedback;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link FeedbackDialogModel}.
 */
public final class FeedbackDialogModel$$InjectAdapter extends Binding<FeedbackDialogModel> {
  private Binding<FeedbackRepository> feedbackRepository;

  public FeedbackDialogModel$$InjectAdapter() {
    // The true argument marks this binding as a singleton, which matches @Singleton on the class.
    super("com.ixnonia.android.rider.feedback.FeedbackDialogModel", "members/com.ixnonia.android.rider.feedback.FeedbackDialogModel", true, FeedbackDialogModel.class);
  }

  @Override
  public void attach(Linker linker) {
    feedbackRepository = (Binding<FeedbackRepository>) linker.requestBinding("com.ixnonia.android.rider.feedback.FeedbackRepository", FeedbackDialogModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(feedbackRepository);
  }

  @Override
  public FeedbackDialogModel get() {
    FeedbackDialogModel result = new FeedbackDialogModel(feedbackRepository.get());
    return result;
  }

}
