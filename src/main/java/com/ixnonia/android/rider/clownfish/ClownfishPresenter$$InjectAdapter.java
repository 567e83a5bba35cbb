package com.ixnonia.android.rider.clownfish;

import com.ixnonia.android.rider.ui.view.MapView;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * Injections for <a href="com.ixnonia.android.rider.clownfish.ClownfishPresenter">ClownfishPresenter</a>
 * DO NOT EDIT. This code was generated automatically by Dagger.
 */
public final class ClownfishPresenter$$InjectAdapter extends Binding<ClownfishPresenter> {
  private Binding<ClownfishModel> model;
  private Binding<MapView> mapView;

  public ClownfishPresenter$$InjectAdapter() {
    super("com.ixnonia.android.rider.clownfish.ClownfishPresenter", "members/com.ixnonia.android.rider.clownfish.ClownfishPresenter", false, ClownfishPresenter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    model = (Binding<ClownfishModel>) linker.requestBinding("com.ixnonia.android.rider.clownfish.ClownfishModel", ClownfishPresenter.class, getClass().getClassLoader());
    mapView = (Binding<MapView>) linker.requestBinding("com.ixnonia.android.rider.ui.view.MapView", ClownfishPresenter.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(model);
    getBindings.add(mapView);
  }

  @Override public ClownfishPresenter get() {
    ClownfishPresenter result = new ClownfishPresenter(model.get(), mapView.get());
    return result;
  }

}
