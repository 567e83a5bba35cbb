/*
 * Supplies a single activity's objects to a Dagger 1 graph. The activity given to the constructor
 * is exposed under four keys, and the other providers derive the display density, the short
 * animation duration and a status and navigation bar tint manager from it, and supply a
 * ClownfishListener. The density and animation providers take their Context from the @ForActivity
 * binding declared here, and the tint manager takes BaseActivity, so all three read from the same
 * held activity. As a library module that is not complete, it may rely on other modules in the
 * graph, and it may leave some of its bindings unused.
 */
package com.ixnonia.android.rider.modules;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixnonia.android.rider.account.RiderAccountActivity;
import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.clownfish.ClownfishListener;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity;
import com.ixnonia.android.rider.ui.activity.AboutActivity;
import com.ixnonia.android.rider.ui.activity.AnnouncementActivity;
import com.ixnonia.android.rider.ui.activity.AnnouncementDetailActivity;
import com.ixnonia.android.rider.ui.activity.FavoritesActivity;
import com.ixnonia.android.rider.ui.activity.FeedbackActivity;
import com.ixnonia.android.rider.ui.activity.GPFCheckActivity;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.ui.activity.OpenSourceActivity;
import com.ixnonia.android.rider.ui.activity.PrivacyPolicyActivity;
import com.ixnonia.android.rider.ui.activity.RouteChooserActivity;
import com.ixnonia.android.rider.ui.activity.RouteDetailActivity;
import com.ixnonia.android.rider.ui.activity.RouteStopListActivity;
import com.ixnonia.android.rider.ui.activity.SettingsActivity;
import com.ixnonia.android.rider.ui.activity.SinglePaneActivity;
import com.ixnonia.android.rider.ui.activity.StopListActivity;
import com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity;
import com.ixnonia.android.rider.ui.activity.TransitSystemChooserActivity;
import com.ixnonia.android.rider.ui.activity.TravelerDebugActivity;
import com.ixnonia.android.rider.ui.activity.UberAccountActivity;
import com.ixnonia.android.rider.ui.fragment.AboutFragment;
import com.ixnonia.android.rider.ui.fragment.AnnouncementDetailFragment;
import com.ixnonia.android.rider.ui.fragment.AnnouncementListFragment;
import com.ixnonia.android.rider.ui.fragment.FavoriteFragment;
import com.ixnonia.android.rider.ui.fragment.FeedbackFragment;
import com.ixnonia.android.rider.ui.fragment.OpenSourceFragment;
import com.ixnonia.android.rider.ui.fragment.PrivacyPolicyFragment;
import com.ixnonia.android.rider.ui.fragment.RouteListFragment;
import com.ixnonia.android.rider.ui.fragment.RouteStopListFragment;
import com.ixnonia.android.rider.ui.fragment.SettingsFragment;
import com.ixnonia.android.rider.ui.fragment.StopListFragment;
import com.ixnonia.android.rider.ui.fragment.TransitSystemFragment;
import com.ixnonia.android.rider.ui.fragment.TravelerDebugFragment;
import com.ixnonia.android.rider.util.EmptyObject;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The injects list names the activities and fragments whose fields may be injected from a graph
 * containing this module; it must agree with the INJECTS keys in LegacyBaseModule$$ModuleAdapter.
 */
@Module(
        injects = {
                AboutActivity.class,
                AnnouncementActivity.class,
                AnnouncementDetailActivity.class,
                BaseActivity.class,
                FavoritesActivity.class,
                FeedbackActivity.class,
                GPFCheckActivity.class,
                MapActivity.class,
                OpenSourceActivity.class,
                PrivacyPolicyActivity.class,
                RouteChooserActivity.class,
                RouteDetailActivity.class,
                RouteStopListActivity.class,
                SettingsActivity.class,
                SinglePaneActivity.class,
                StopListActivity.class,
                TransitSystemChooserActivity.class,
                TravelerDebugActivity.class,

                TravelerDebugFragment.class,
                AnnouncementListFragment.class,
                FavoriteFragment.class,
                FeedbackFragment.class,
                OpenSourceFragment.class,
                PrivacyPolicyFragment.class,
                RouteListFragment.class,
                RouteStopListFragment.class,
                SettingsFragment.class,
                StopListFragment.class,
                TransitSystemFragment.class,
                AboutFragment.class,

                SurveyPreferenceActivity.class,
                TripPlannerActivity.class,
                TripPlannerDetailsActivity.class,
                UberAccountActivity.class,
                RiderAccountActivity.class,

                AnnouncementDetailFragment.class
        },
        library = true,
        complete = false)
public class LegacyBaseModule {

    // Assigned only in the constructor, so all four activity providers return this same reference.
    private LegacyBaseActivity activity;

    // A null argument is not rejected here; it would be handed out by the activity providers and
    // would make the density and animation providers throw a NullPointerException.
    public LegacyBaseModule(LegacyBaseActivity context) {
        this.activity = context;
    }

    // The ForActivity qualifier keeps this Context apart from unqualified or application Context
    // bindings, such as those in LegacyServiceModule.
    @Singleton @Provides @ForActivity
    Context provideActivityContext() {
        return activity;
    }

    @Singleton @Provides
    BaseActivity provideBaseActivity() {
        return activity;
    }

    @Singleton @Provides
    LegacyBaseActivity provideLegacyBaseActivity() {
        return activity;
    }

    @Singleton @Provides
    Activity provideActivity() {
        return activity;
    }

    // Not a singleton, so the current display density is read on each injection; a density of
    // 2.0f, for example, is provided as 2.0.
    @Provides @Named("DPI_SCALE_FACTOR")
    Double provideDpiScaleFactor(@ForActivity Context context) {
        return (double) context.getResources().getDisplayMetrics().density;
    }

    // Below KitKat (API 19) this returns null, so fields of this type must tolerate null. On
    // KitKat and later, status bar and navigation bar tinting are both switched on before the
    // manager is handed out.
    @Provides
    SystemBarTintManager provideSystemTintManager(BaseActivity activity) {
        SystemBarTintManager systemBarTintManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemBarTintManager = new SystemBarTintManager(activity);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setNavigationBarTintEnabled(true);
        }
        return systemBarTintManager;
    }

    // Reads the platform's short animation duration in milliseconds from the activity's resources
    // and exposes it under the "shortAnimationTime" name.
    @Provides @Named("shortAnimationTime")
    int getAnimationTime(@ForActivity Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    // Singleton, so the graph keeps whatever EmptyObject returns on the first request and injects
    // that same listener everywhere.
    @Provides @Singleton
    ClownfishListener provideClownfishListener() {
        return EmptyObject.ofNullableType(ClownfishListener.class);
    }
}
