/*
 * Supplies default listener objects to the rider app's Dagger graph. Each of its twenty-one
 * provide methods returns the object EmptyObject.ofNullableType builds for one listener
 * interface's class. None of the methods takes arguments, so no binding here depends on another
 * binding. ListenerModule$$ModuleAdapter calls these methods by name from the same package, and
 * because each is @Singleton, the graph keeps one result per type and reuses it.
 */
package com.ixnonia.android.rider.modules;

import com.ixnonia.android.rider.account.RiderAccountCreateView;
import com.ixnonia.android.rider.account.RiderAccountDisplayView;
import com.ixnonia.android.rider.account.RiderAccountLoginView;
import com.ixnonia.android.rider.account.RiderAccountModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItemViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsModelListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsViewListener;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripStepsViewListener;
import com.ixnonia.android.rider.location.LocationModelListener;
import com.ixnonia.android.rider.survey.SurveyCardLayout;
import com.ixnonia.android.rider.survey.SurveyModelListener;
import com.ixnonia.android.rider.survey.SurveyQuestionView;
import com.ixnonia.android.rider.survey.SurveyStateListener;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceModelListener;
import com.ixnonia.android.rider.survey.preference.SurveyPreferenceViewListener;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresherListener;
import com.ixnonia.android.rider.uber.UberModelListener;
import com.ixnonia.android.rider.uber.UberRideStateRefresherListener;
import com.ixnonia.android.rider.uber.account.UberAccountViewListener;
import com.ixnonia.android.rider.util.EmptyObject;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * complete = false lets this module sit in a graph whose other needs are met elsewhere. library =
 * true stops Dagger from reporting these bindings when nothing injects them. The adapter passes
 * the same two flags to ModuleAdapter.
 */
@Module(
        complete = false,
        library = true
)
public class ListenerModule {

    /**
     * Package-private, so the adapter can call it only while both classes share this package.
     * Moving either class requires these methods to become visible to the adapter.
     */
    @Provides
    @Singleton
    TripPlannerModelListener provideTripPlannerModelListener() {
        // The interface's class is the only input. @Singleton means the graph calls this once and
        // hands the same object to every site injecting TripPlannerModelListener.
        return EmptyObject.ofNullableType(TripPlannerModelListener.class);
    }

    @Provides
    @Singleton
    TripPlannerViewListener provideTripPlannerViewListener() {
        return EmptyObject.ofNullableType(TripPlannerViewListener.class);
    }

    @Provides
    @Singleton
    TripLegItemViewListener provideTripLegItemViewListener() {
        return EmptyObject.ofNullableType(TripLegItemViewListener.class);
    }

    @Provides
    @Singleton
    TripPlannerDetailsViewListener provideTripPlannerDetailsViewListener() {
        return EmptyObject.ofNullableType(TripPlannerDetailsViewListener.class);
    }

    @Provides
    @Singleton
    TripPlannerDetailsModelListener provideTripPlannerDetailsModelListener() {
        return EmptyObject.ofNullableType(TripPlannerDetailsModelListener.class);
    }

    @Provides
    @Singleton
    UberRideStateRefresherListener provideUberRideStateRefresherListener() {
        return EmptyObject.ofNullableType(UberRideStateRefresherListener.class);
    }

    @Provides
    @Singleton
    UberModelListener provideUberModelListener() {
        return EmptyObject.ofNullableType(UberModelListener.class);
    }

    @Provides
    @Singleton
    SurveyModelListener provideSurveyModelListener() {
        return EmptyObject.ofNullableType(SurveyModelListener.class);
    }

    @Provides
    @Singleton
    SurveyStateListener provideSurveyStateListener() {
        return EmptyObject.ofNullableType(SurveyStateListener.class);
    }

    /**
     * The return type is a nested interface, so Dagger keys it by the binary name
     * SurveyCardLayout$SurveyCardLayoutListener.
     */
    @Provides
    @Singleton
    SurveyCardLayout.SurveyCardLayoutListener provideSurveyCardLayoutListener() {
        return EmptyObject.ofNullableType(SurveyCardLayout.SurveyCardLayoutListener.class);
    }

    @Provides
    @Singleton
    SurveyQuestionView.SurveyViewListener provideSurveyViewListener() {
        return EmptyObject.ofNullableType(SurveyQuestionView.SurveyViewListener.class);
    }

    @Provides
    @Singleton
    SurveyPreferenceModelListener provideSurveyPreferenceModelListener() {
        return EmptyObject.ofNullableType(SurveyPreferenceModelListener.class);
    }

    @Provides
    @Singleton
    SurveyPreferenceViewListener provideSurveyPreferenceViewListener() {
        return EmptyObject.ofNullableType(SurveyPreferenceViewListener.class);
    }

    @Provides
    @Singleton
    UberArrivalPredictionRefresherListener provideUberArrivalPredictionRefresherListener() {
        return EmptyObject.ofNullableType(UberArrivalPredictionRefresherListener.class);
    }

    @Provides
    @Singleton
    UberAccountViewListener provideUberAccountViewListener() {
        return EmptyObject.ofNullableType(UberAccountViewListener.class);
    }

    /**
     * The graph key comes from the return type TripStepsViewListener, not from this method's name.
     */
    @Provides
    @Singleton
    TripStepsViewListener provideTripLegItemStepViewListener() {
        return EmptyObject.ofNullableType(TripStepsViewListener.class);
    }

    @Provides
    @Singleton
    RiderAccountModelListener provideRiderAccountModelListener() {
        return EmptyObject.ofNullableType(RiderAccountModelListener.class);
    }

    @Provides
    @Singleton
    RiderAccountLoginView.RiderAccountLoginViewListener provideRiderAccountLoginViewListener() {
        return EmptyObject.ofNullableType(RiderAccountLoginView.RiderAccountLoginViewListener.class);
    }

    @Provides
    @Singleton
    RiderAccountCreateView.RiderAccountCreateViewListener provideRiderAccountCreateViewListener() {
        return EmptyObject.ofNullableType(RiderAccountCreateView.RiderAccountCreateViewListener.class);
    }

    @Provides
    @Singleton
    RiderAccountDisplayView.RiderAccountDisplayViewListener provideRiderAccountDisplayViewListener() {
        return EmptyObject.ofNullableType(RiderAccountDisplayView.RiderAccountDisplayViewListener.class);
    }

    /**
     * A new provide method here also needs a matching key and binding in the adapter's
     * getBindings; otherwise the graph never offers that type from this module.
     */
    @Provides
    @Singleton
    LocationModelListener provideLocationModelListener() {
        return EmptyObject.ofNullableType(LocationModelListener.class);
    }
}
