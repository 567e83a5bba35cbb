/*
 * Dagger binding for BottomDrawerView that resolves seven constructor dependencies through the
 * Linker and passes them to the view's constructor. Dependencies are looked up by key in attach,
 * reported in getDependencies so the graph can be validated and linked, and only read in get.
 * Calling get before attach fails because the binding fields are still null. The true flag passed
 * to the super constructor marks the binding as singleton-scoped.
 */
package com.ixnonia.android.rider.map.bottom;

import android.content.Context;

import com.ixnonia.android.rider.map.bottom.stops.AlertOnClickListener;
import com.ixnonia.android.rider.map.bottom.stops.StopInfoBoxAdapter;
import com.ixnonia.android.rider.map.bottom.stops.StopListGestureListener;
import com.ixnonia.android.rider.map.bottom.stops.StopOnItemClickListener;
import com.ixnonia.android.rider.survey.SurveyCardLayout;
import com.ixnonia.android.rider.util.AnimationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A <a href="https://github.com/square/dagger/wiki/Beyond-Basic-Injection">Dagger Adapter</a> for {@link com.ixnonia.android.rider.map.bottom.BottomDrawerView}.
 *
 */
public final class BottomDrawerView$$InjectAdapter extends Binding<BottomDrawerView> {
  /**
   * Each field holds the resolved binding for one constructor parameter; they stay null until
   * attach runs.
   */
  private Binding<Context> context;
  private Binding<SurveyCardLayout> surveyCardLayout;
  private Binding<StopInfoBoxAdapter> stopInfoBoxAdapter;
  private Binding<StopOnItemClickListener> stopOnItemClickListener;
  private Binding<StopListGestureListener> stopListGestureListener;
  private Binding<AlertOnClickListener> alertOnClickListener;
  private Binding<AnimationUtil> animationUtil;

  public BottomDrawerView$$InjectAdapter() {
    super("com.ixnonia.android.rider.map.bottom.BottomDrawerView", "members/com.ixnonia.android.rider.map.bottom.BottomDrawerView", true, BottomDrawerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The Context key includes the ForApplication qualifier, so it resolves to the
    // application-scoped Context binding and not to any other Context.
    context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForApplication()/android.content.Context", BottomDrawerView.class, getClass().getClassLoader());
    surveyCardLayout = (Binding<SurveyCardLayout>) linker.requestBinding("com.ixnonia.android.rider.survey.SurveyCardLayout", BottomDrawerView.class, getClass().getClassLoader());
    stopInfoBoxAdapter = (Binding<StopInfoBoxAdapter>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.stops.StopInfoBoxAdapter", BottomDrawerView.class, getClass().getClassLoader());
    stopOnItemClickListener = (Binding<StopOnItemClickListener>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.stops.StopOnItemClickListener", BottomDrawerView.class, getClass().getClassLoader());
    stopListGestureListener = (Binding<StopListGestureListener>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.stops.StopListGestureListener", BottomDrawerView.class, getClass().getClassLoader());
    alertOnClickListener = (Binding<AlertOnClickListener>) linker.requestBinding("com.ixnonia.android.rider.map.bottom.stops.AlertOnClickListener", BottomDrawerView.class, getClass().getClassLoader());
    animationUtil = (Binding<AnimationUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AnimationUtil", BottomDrawerView.class, getClass().getClassLoader());
  }

  /**
   * All seven bindings are constructor dependencies; none are member-injection dependencies,
   * because the view has no injected fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(surveyCardLayout);
    getBindings.add(stopInfoBoxAdapter);
    getBindings.add(stopOnItemClickListener);
    getBindings.add(stopListGestureListener);
    getBindings.add(alertOnClickListener);
    getBindings.add(animationUtil);
  }

  @Override
  public BottomDrawerView get() {
    // The order of the get calls must match the constructor's parameter order exactly; reordering
    // the parameters means changing this call as well.
    BottomDrawerView result = new BottomDrawerView(context.get(), surveyCardLayout.get(), stopInfoBoxAdapter.get(), stopOnItemClickListener.get(), stopListGestureListener.get(), alertOnClickListener.get(), animationUtil.get());
    return result;
  }
}
