/*
 * Dagger 1 binding that builds FeedbackDialogPresenter from three other bindings. attach()
 * requests the model, view and IntentUtils bindings from the linker. getDependencies reports all
 * three so the graph can link them. get() passes their instances to the @Inject constructor, so it
 * depends on attach() having run first.
 */
package com.ixnonia.android.rider.feedback;

import com.ixnonia.android.rider.util.IntentUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link FeedbackDialogPresenter}.
 */
public final class FeedbackDialogPresenter$$InjectAdapter extends Binding<FeedbackDialogPresenter> {
  private Binding<FeedbackDialogModel> model;
  private Binding<FeedbackDialogView> view;
  private Binding<IntentUtils> intentUtils;

  public FeedbackDialogPresenter$$InjectAdapter() {
    // The true argument registers this as a singleton binding, which matches @Singleton on the
    // class.
    super("com.ixnonia.android.rider.feedback.FeedbackDialogPresenter", "members/com.ixnonia.android.rider.feedback.FeedbackDialogPresenter", true, FeedbackDialogPresenter.class);
  }

  @Override
  public void attach(Linker linker) {
    // The view's own binding in turn needs the Context qualified with ForActivity.
    model = (Binding<FeedbackDialogModel>) linker.requestBinding("com.ixnonia.android.rider.feedback.FeedbackDialogModel", FeedbackDialogPresenter.class, getClass().getClassLoader());
    view = (Binding<FeedbackDialogView>) linker.requestBinding("com.ixnonia.android.rider.feedback.FeedbackDialogView", FeedbackDialogPresenter.class, getClass().getClassLoader());
    intentUtils = (Binding<IntentUtils>) linker.requestBinding("com.ixnonia.android.rider.util.IntentUtils", FeedbackDialogPresenter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(model);
    getBindings.add(view);
    getBindings.add(intentUtils);
  }

  @Override
  public FeedbackDialogPresenter get() {
    FeedbackDialogPresenter result = new FeedbackDialogPresenter(model.get(), view.get(), intentUtils.get());
    return result;
  }

}
