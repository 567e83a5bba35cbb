package com.ixnonia.android.rider.clownfish.tripplanner;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.clownfish.ClownfishService;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity;
import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.IntentUtils;

import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Plans a trip from the rider's last known position to a destination typed by the rider: the
 * destination is geocoded, the plan is requested from the Clownfish trip planner, stored as the
 * one plan in TripPlannerDatabase and shown on the details screen.
 */
public class TripPlannerModel {

    private Context context;
    private ClownfishService clownfishService;
    private TripPlannerDatabase database;
    private Scheduler scheduler;
    private IntentUtils launcher;
    /**
     * The presenter replaces this through setListener. The injected listener only serves until
     * then.
     */
    private TripPlannerModelListener listener;

    /**
     * The latest position given through setUserLocation; null until the first fix arrives.
     */
    private UserLocation userLocation;

    @Inject
    public TripPlannerModel(@ForActivity Context context, ClownfishService clownfishService,
                            TripPlannerDatabase database, Scheduler scheduler, IntentUtils launcher,
                            TripPlannerModelListener listener) {
        this.context = context;
        this.clownfishService = clownfishService;
        this.database = database;
        this.scheduler = scheduler;
        this.launcher = launcher;
        this.listener = listener;
    }

    public void setListener(TripPlannerModelListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the UI thread with each fix. planTrip reads this field on the same thread.
     */
    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Tells the listener whether a stored plan can be shown again.
     */
    public void refresh() {
        // Called from onResume, so this database read runs on the UI thread.
        listener.onLastTripAvailable(database.getLastTripPlan() != null);
    }

    /**
     * Plans the trip from the last known position. Without a position the listener gets a
     * message and nothing is requested. On success the plan replaces the stored one and the
     * details screen opens; on failure the listener gets a message and the stored plan is kept.
     */
    public void planTrip(final String destination) {
        // Checked before any request starts, so in this case no loading state is shown.
        if (userLocation == null) {
            listener.onTripPlannerMessage(context.getString(R.string.trip_planner_no_location));
            return;
        }
        // Copied so that a position update arriving during the request does not change the origin
        // already chosen.
        final UserLocation origin = userLocation;
        // Cleared again by onLoading(false) in onNext or in onError.
        listener.onLoading(true);

        // subscribeOn below runs geocoding, the request and storing on the injected scheduler.
        // Only the Observer runs on the main thread.
        Observable.fromCallable(new Callable<Address>() {
            @Override
            public Address call() throws Exception {
                // The geocoder call blocks, which is why it is wrapped in fromCallable.
                return geocode(destination);
            }
        }).flatMap(new Func1<Address, Observable<TripPlan>>() {
            @Override
            public Observable<TripPlan> call(final Address address) {
                // The arguments are, in order: origin latitude, origin longitude, destination
                // latitude, destination longitude.
                return clownfishService.getTripPlan(origin.getLatitude(), origin.getLongitude(),
                        address.getLatitude(), address.getLongitude())
                        .map(new Func1<TripPlan, TripPlan>() {
                            @Override
                            public TripPlan call(TripPlan tripPlan) {
                                // Stored off the main thread. The origin is the rider's position,
                                // so it is named rather than given as an address.
                                database.replaceTripPlan(
                                        context.getString(R.string.trip_planner_current_location),
                                        destination, address.getAddressLine(0), tripPlan);
                                // A new plan has no tracked legs yet.
                                database.setRestartedFlag(false);
                                // Returned only after storing, so onNext runs when the plan is
                                // already in the database.
                                return tripPlan;
                            }
                        });
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<TripPlan>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                // Any failure in geocoding, the request or storing ends here. Only "not found"
                // gets its own message.
                listener.onLoading(false);
                if (e instanceof DestinationNotFoundException) {
                    listener.onTripPlannerMessage(context.getString(R.string.trip_planner_destination_not_found));
                } else {
                    listener.onTripPlannerMessage(context.getString(R.string.trip_planner_error));
                }
            }

            @Override
            public void onNext(TripPlan tripPlan) {
                listener.onLoading(false);
                // The stored plan is now this one, so the see-last-trip link can show.
                listener.onLastTripAvailable(true);
                // Opens the details screen, which shows the plan stored above.
                showLastTrip();
            }
        });
    }

    public void showLastTrip() {
        // No plan is passed along. The details screen shows whatever is stored.
        launcher.launchActivity(TripPlannerDetailsActivity.class);
    }

    /**
     * Blocking; runs on the scheduler. Throws DestinationNotFoundException when the geocoder knows
     * no place by that name, and an IOException when it cannot be reached.
     */
    private Address geocode(String destination) throws Exception {
        // A new Geocoder on each call, asking for at most one match. The result may be null or an
        // empty list when nothing matches.
        List<Address> addresses = new Geocoder(context).getFromLocationName(destination, 1);
        // A match without coordinates cannot be routed, so it also counts as not found.
        if (addresses == null || addresses.isEmpty()
                || !addresses.get(0).hasLatitude() || !addresses.get(0).hasLongitude()) {
            throw new DestinationNotFoundException();
        }
        return addresses.get(0);
    }

    /**
     * A private type, so onError can tell "not found" apart from I/O and server failures by its
     * class.
     */
    private static class DestinationNotFoundException extends Exception {
    }
}
