/*
 * Fills MapActivity's fourteen injected fields and then hands the same instance to
 * SinglePaneActivity's members binding, which continues up the class chain. attach resolves every
 * key against the Linker, and getDependencies lists the same fifteen bindings so the graph can
 * check them before use. injectMembers then copies one value out of each. Nine fields receive a
 * ready object, and five receive a javax.inject.Provider, so the presenters and the map view
 * behind those are not built during injection. get builds an instance with the no-argument
 * constructor and injects it.
 */
package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.clownfish.ClownfishPresenter;
import com.ixnonia.android.rider.feedback.FeedbackDialogPresenter;
import com.ixnonia.android.rider.ondemand.OnDemandPresenter;
import com.ixnonia.android.rider.survey.SurveyPresenter;
import com.ixnonia.android.rider.ui.view.MapView;
import com.ixnonia.android.rider.usage.UsageModel;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.AgencyUpdateCheckUtil;
import com.ixnonia.android.rider.util.AlertDialogUtil;
import com.ixnonia.android.rider.util.AnimationUtil;
import com.ixnonia.android.rider.util.DisplayUtil;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferredAgencyUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The members binding of {@link MapActivity}, in the form dagger-compiler 1.2.5 writes. Without
 * it, reflection would walk up to LegacyBaseActivity's fields and spell their qualifier keys as a
 * newer JDK does, which LegacyBaseModule's adapter does not bind. The superclass members come
 * through SinglePaneActivity's adapter.
 */
public final class MapActivity$$InjectAdapter extends Binding<MapActivity> {
  private Binding<DisplayUtil> displayUtil;
  private Binding<ActivityHelper> activityHelper;
  private Binding<AnimationUtil> animationUtil;
  private Binding<LocationPreference> locationPreference;
  private Binding<AlertDialogUtil> alertDialogUtil;
  private Binding<FontUtil> fontUtil;
  private Binding<AgencyUpdateCheckUtil> agencyUpdateCheckUtil;
  private Binding<UsageModel> usageModel;
  private Binding<PreferredAgencyUtil> preferredAgencyUtil;
  /**
   * These five bindings hold a javax.inject.Provider rather than the object, so no presenter or
   * view is created while this adapter injects.
   */
  private Binding<Provider<SurveyPresenter>> surveyPresenter;
  private Binding<Provider<MapView>> mapViewProvider;
  private Binding<Provider<ClownfishPresenter>> clownfishPresenterProvider;
  private Binding<Provider<OnDemandPresenter>> onDemandModelPresenter;
  private Binding<Provider<FeedbackDialogPresenter>> feedbackDialogPresenter;
  /**
   * Points at SinglePaneActivity's members binding; injecting through it sets the inherited fields
   * that this adapter does not name.
   */
  private Binding<SinglePaneActivity> supertype;

  public MapActivity$$InjectAdapter() {
    // Both keys are bound: the first lets the graph supply a new MapActivity through get, and the
    // second injects one that already exists. The false means the binding is not a singleton.
    super("com.ixnonia.android.rider.ui.activity.MapActivity", "members/com.ixnonia.android.rider.ui.activity.MapActivity", false, MapActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    displayUtil = (Binding<DisplayUtil>) linker.requestBinding("com.ixnonia.android.rider.util.DisplayUtil", MapActivity.class, getClass().getClassLoader());
    // ActivityHelper is requested under the plain type key, the same key LegacyBaseActivity's
    // adapter requests for its own field.
    activityHelper = (Binding<ActivityHelper>) linker.requestBinding("com.ixnonia.android.rider.util.ActivityHelper", MapActivity.class, getClass().getClassLoader());
    animationUtil = (Binding<AnimationUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AnimationUtil", MapActivity.class, getClass().getClassLoader());
    locationPreference = (Binding<LocationPreference>) linker.requestBinding("com.ixnonia.android.rider.util.LocationPreference", MapActivity.class, getClass().getClassLoader());
    alertDialogUtil = (Binding<AlertDialogUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AlertDialogUtil", MapActivity.class, getClass().getClassLoader());
    fontUtil = (Binding<FontUtil>) linker.requestBinding("com.ixnonia.android.rider.util.FontUtil", MapActivity.class, getClass().getClassLoader());
    agencyUpdateCheckUtil = (Binding<AgencyUpdateCheckUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AgencyUpdateCheckUtil", MapActivity.class, getClass().getClassLoader());
    usageModel = (Binding<UsageModel>) linker.requestBinding("com.ixnonia.android.rider.usage.UsageModel", MapActivity.class, getClass().getClassLoader());
    preferredAgencyUtil = (Binding<PreferredAgencyUtil>) linker.requestBinding("com.ixnonia.android.rider.util.PreferredAgencyUtil", MapActivity.class, getClass().getClassLoader());
    // A key of the form javax.inject.Provider<T> makes the Linker wrap T's binding in one whose
    // value is a Provider, so T itself must still be bound in the graph.
    surveyPresenter = (Binding<Provider<SurveyPresenter>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.survey.SurveyPresenter>", MapActivity.class, getClass().getClassLoader());
    mapViewProvider = (Binding<Provider<MapView>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.ui.view.MapView>", MapActivity.class, getClass().getClassLoader());
    clownfishPresenterProvider = (Binding<Provider<ClownfishPresenter>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.clownfish.ClownfishPresenter>", MapActivity.class, getClass().getClassLoader());
    onDemandModelPresenter = (Binding<Provider<OnDemandPresenter>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.ondemand.OnDemandPresenter>", MapActivity.class, getClass().getClassLoader());
    feedbackDialogPresenter = (Binding<Provider<FeedbackDialogPresenter>>) linker.requestBinding("javax.inject.Provider<com.ixnonia.android.rider.feedback.FeedbackDialogPresenter>", MapActivity.class, getClass().getClassLoader());
    // The trailing false lets the superclass have no injected fields of its own, and the true
    // marks the request as a library binding.
    supertype = (Binding<SinglePaneActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.SinglePaneActivity", MapActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into injectMembersBindings rather than getBindings because they fill fields, not
    // constructor arguments. Their order does not matter, since the target is a set.
    injectMembersBindings.add(displayUtil);
    injectMembersBindings.add(activityHelper);
    injectMembersBindings.add(animationUtil);
    injectMembersBindings.add(locationPreference);
    injectMembersBindings.add(alertDialogUtil);
    injectMembersBindings.add(fontUtil);
    injectMembersBindings.add(agencyUpdateCheckUtil);
    injectMembersBindings.add(usageModel);
    injectMembersBindings.add(preferredAgencyUtil);
    injectMembersBindings.add(surveyPresenter);
    injectMembersBindings.add(mapViewProvider);
    injectMembersBindings.add(clownfishPresenterProvider);
    injectMembersBindings.add(onDemandModelPresenter);
    injectMembersBindings.add(feedbackDialogPresenter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MapActivity get() {
    MapActivity result = new MapActivity();
    // A freshly built instance still goes through injectMembers, so get and members injection fill
    // the same fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MapActivity object) {
    // Each get here depends on attach having resolved the binding first; an adapter whose attach
    // has not run still holds null in these fields.
    object.displayUtil = displayUtil.get();
    object.activityHelper = activityHelper.get();
    object.animationUtil = animationUtil.get();
    object.locationPreference = locationPreference.get();
    object.alertDialogUtil = alertDialogUtil.get();
    object.fontUtil = fontUtil.get();
    object.agencyUpdateCheckUtil = agencyUpdateCheckUtil.get();
    object.usageModel = usageModel.get();
    object.preferredAgencyUtil = preferredAgencyUtil.get();
    // These five assignments store the Provider itself; the presenter or view it yields is created
    // only when the activity later calls get on it.
    object.surveyPresenter = surveyPresenter.get();
    object.mapViewProvider = mapViewProvider.get();
    object.clownfishPresenterProvider = clownfishPresenterProvider.get();
    object.onDemandModelPresenter = onDemandModelPresenter.get();
    object.feedbackDialogPresenter = feedbackDialogPresenter.get();
    // Runs last, so the SinglePaneActivity chain fills its fields after MapActivity's own.
    supertype.injectMembers(object);
  }
}
