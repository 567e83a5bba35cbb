/*
 * Connects activities to the rider background service in two ways. Static builders create explicit
 * intents for RiderService, each tagged with an int under "service_action" plus any extras that
 * action needs. A shared singleton instance binds a registered activity to the service and
 * forwards calls over the IRiderService binder it receives. An activity first registers through
 * setRideServiceConnectionListener and then calls bindRiderService; once Android reports the
 * connection, the helper stores the binder, marks itself bound and calls the activity back. Every
 * remote call checks both the stored binder and the bound flag, and returns a default when either
 * is missing or the call fails.
 */
package com.ixnonia.android.rider.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.IRiderService;
import com.ixnonia.android.rider.Rider;
import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.model.PreferredRoute;
import com.ixnonia.android.transdata.model.StopAlert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RiderServiceHelper implements ServiceConnection {

    /**
     * Log tag, taken from the simple class name.
     */
    public static final String TAG = RiderServiceHelper.class.getSimpleName();

    /**
     * Holds the registered activity weakly, so the long-lived helper does not keep it from being
     * garbage collected. It starts out wrapping null, so bind and unbind do nothing until an
     * activity is registered.
     */
    protected WeakReference<BaseActivity> mActivity = new WeakReference<BaseActivity>(null);

    /**
     * Binder set in onServiceConnected and cleared only in onServiceDisconnected. Unbinding leaves
     * it set, which is why every remote call below also checks isBound.
     */
    protected IRiderService mRiderService = null;
    /**
     * True from a reported connection until an unbind or a disconnect; setBound can also change it
     * directly.
     */
    protected boolean isBound = false;
    /**
     * Records that bindService was issued through this helper, so unBindRiderService calls
     * unbindService only for a bind this helper made.
     */
    private boolean mBindRequested = false;

    //==============================================
    //Constructor
    //==============================================

    @Inject
    public RiderServiceHelper() { }

    //==============================================
    //Interfaces
    //==============================================
    //Interface that lets activities know they
    //are ready when the service is connected
    public interface RiderServiceConnectionListener {

        /**
         * Invoked from the helper's onServiceConnected after the binder has been stored and
         * isBound set, so the helper's remote calls already work inside it.
         */
        public void onServiceConnected();
    }

    public void setRideServiceConnectionListener(BaseActivity activity) {
        // Only listener activities are stored, which lets onServiceConnected cast the stored
        // activity to the listener type. Any other activity is ignored, and the previously
        // registered one stays in place.
        if(activity instanceof RiderServiceConnectionListener) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }
    }

    //=========================================
    // Intent Helper Methods
    //=========================================
    public static Intent getRefreshAnnouncementIntent(Context context) {
        // The intent names RiderService explicitly, so it reaches only that component; the service
        // reads the requested work from the "service_action" int. The builders below follow the
        // same pattern.
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_ANNOUNCEMENT);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * @param context
     *      Context from which we can create a new {@link Intent}, usually pass in 'this'.
     *
     * @return service request intent
     *
     */
    public static Intent getRefreshAgencyIntent(Context context) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_AGENCY);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * @param context
     *      Context from which we can create a new {@link Intent}, usually pass in 'this'.
     *
     * @return service request intent, or null if context is null
     *
     */
    public static Intent getRefreshActiveRouteIntent(Context context) {
        // Unlike the other builders, a null context yields a null intent instead of one being
        // constructed, so callers must check the result before starting the service.
        Intent serviceRequest = null;

        if (context != null) {
            serviceRequest = new Intent(context, RiderService.class);
            Bundle args = new Bundle();
            args.putInt("service_action", RiderService.ACTION_REFRESH_ACTIVE_ROUTE);
            serviceRequest.putExtras(args);
        }

        return serviceRequest;
    }

    /**
     * @param routeIds
     *      Added to the request only when not null.
     */
    public static Intent getRefreshVehicleStatusIntent(Context context, ArrayList<Integer> routeIds) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_VEHICLE_STATUS);
        // When routeIds is null, the "routeid_list" key is left out entirely rather than stored as
        // an empty list.
        if (routeIds != null) {
            args.putIntegerArrayList("routeid_list", routeIds);
        }
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * @param context
     *      Context from which we can create a new {@link Intent}, usually pass in 'this'.
     *
     * @return service request intent
     *
     */
    public static Intent getPeriodicRefreshIntent(Context context) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_PERIODIC_REFRESH);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    public static Intent updatePreferredAgencyIntent(Context context, ArrayList<PreferredAgency> preferredAgency){
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_PREFERRED_AGENCY);
        args.putParcelableArrayList("preferred_agency_list", preferredAgency);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    public static Intent updatePreferredRouteIntent(Context context, ArrayList<PreferredRoute> preferredRoute, ArrayList<String> agencySlug){
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_PREFERRED_ROUTES);
        args.putParcelableArrayList("preferred_route_list", preferredRoute);
        // The agency slugs go under "preferred_agency_list", the same key
        // updatePreferredAgencyIntent uses for a parcelable list. The value's type therefore
        // depends on the action, and the reader must choose how to read it from "service_action".
        args.putStringArrayList("preferred_agency_list", agencySlug);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    public static Intent getRefreshFavoriteArrivalPrediction(Context context, ArrayList<Favorite> favorites){
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_FAVORITE_ARRIVALS);
        args.putParcelableArrayList("favorites", favorites);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * The route and stop arrival builders differ only in their action and in the single int key
     * they use, "route_id" or "stop_id".
     */
    public static Intent getRefreshRouteArrivalPredictionIntent(Context context, int routeId) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_ROUTE_ARRIVALS);
        args.putInt("route_id", routeId);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    public static Intent getRefreshStopArrivalPredictionIntent(Context context, int stopId) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REFRESH_STOP_ARRIVALS);
        args.putInt("stop_id", stopId);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * Creating and removing a stop alert both use the "stop_alert" key, so only the action value
     * tells the service which to do.
     */
    public static Intent getSetStopAlertIntent(Context context, StopAlert stopAlert) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_CREATE_STOP_ALERT);
        args.putParcelable("stop_alert", stopAlert);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    public static Intent getRemoveStopAlertIntent(Context context, StopAlert stopAlert) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_REMOVE_STOP_ALERT);
        args.putParcelable("stop_alert", stopAlert);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    /**
     * Carries only the action, with no further extras.
     */
    public static Intent getClearExpiredStopAlertIntent(Context context) {
        Intent serviceRequest = new Intent(context, RiderService.class);
        Bundle args = new Bundle();
        args.putInt("service_action", RiderService.ACTION_CLEAR_EXPIRED_ALERTS);
        serviceRequest.putExtras(args);
        return serviceRequest;
    }

    //=======================================
    //End Intent Helpers
    //=======================================

	/**
	 * Binds the registered activity to the service.
     * Only activities that want to be notified on the connect event are registered.
     *
	 */
    public void bindRiderService() {
        BaseActivity activityRef = mActivity.get();
        Log.d(TAG, "Rider service helper on bind");
        // Without a registered activity there is no context to bind from, so the call does nothing
        // and mBindRequested stays false.
        if (activityRef != null){
            Rider rider = (Rider) activityRef.getApplication();
            // Starts a profiling span named "BindRiderService", which onServiceConnected ends
            // under the same name. The cast assumes the application object is a Rider.
            rider.startProfiling("BindRiderService");
            Intent intent = new Intent(activityRef, RiderService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. This helper is the
            // ServiceConnection, so the connect and disconnect callbacks below arrive here.
            activityRef.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // Set once the request is issued, whatever bindService returns and before any
            // connection is reported.
            mBindRequested = true;
        }
    }

	/**
	 * Release connection to service.
	 */
    public void unBindRiderService() {
        BaseActivity activityRef = mActivity.get();
        Log.d(TAG, "Rider service helper on unbind");
        if (activityRef != null) {
            // Unbinding only when a bind was requested avoids unbinding a connection that was
            // already released.
            if (mBindRequested) {
                // unbindService must receive the same connection object that was passed to
                // bindService, which is this helper.
                activityRef.unbindService(this);
                mBindRequested = false;
                // isBound is cleared here but mRiderService is not, because Android does not call
                // onServiceDisconnected for an ordinary unbind. The remote calls therefore depend
                // on this flag to stop.
                isBound = false;
            }
        }
    }

    /**
     * Notifies the registered activity once the service is connected.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the raw binder as IRiderService, either as the local object or as a
        // proxy that carries calls across processes.
        mRiderService = IRiderService.Stub.asInterface(service);
        // Set before the activity callback, so the activity can make remote calls from inside
        // onServiceConnected.
        isBound = true;

        //Call back to the activity so it can do it's thing
        BaseActivity activityRef = mActivity.get();
        // If the activity has been collected in the meantime, the binder stays stored and the
        // profiling span is left open.
        if (activityRef != null) {
            Rider rider = (Rider) activityRef.getApplication();
            rider.endProfiling("BindRiderService");
            ((RiderServiceConnectionListener) activityRef).onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's process goes away, not on unbind. Clearing both
        // fields makes every later call fall back to its default until a new connection arrives.
        mRiderService = null;
        isBound = false;
    }

    public void subscribeToRiderLocationUpdates(ILocationUpdateListener client) {
        // Skipped silently when not connected, so a subscription attempted before
        // onServiceConnected is lost; subscribing from the connection callback avoids this.
        if ((mRiderService != null) && (isBound)){
            try {
                mRiderService.subscribeToLocationUpdates(client);
            } catch (RemoteException e) {
                // A remote failure is only logged, and the caller is not told that the
                // subscription failed.
                Log.d(TAG, "died trying to subscribe to rider service about location");
            }
        }
    }

    public void unSubscribeToRiderLocationUpdates() {
        // Checked the same way as subscribe, but takes no client argument.
        if ((mRiderService != null) && (isBound)){
            try {
                mRiderService.unSubscribeToLocationUpdates();
            } catch (RemoteException e) {
                Log.d(TAG, "died trying to unSubscribe to rider service about location");
            }
        }
    }

    /**
     *
     * @return true if the service is ready, false otherwise.
     */
    public boolean isServiceReady() {
        // Returns false both when not connected and when the remote call fails, so a false result
        // does not separate an unready service from an unreachable one.
        boolean ready = false;
        if ((mRiderService != null) && (isBound)) {
            try {
                ready = mRiderService.isServiceReady();
            } catch (RemoteException e) {
                Log.d(TAG, "died trying to unSubscribe to rider service about agencies");
            }
        }
        return ready;
    }

    /**
     * Fetches preferred agency from the remote service.
     *
     * @return List of preferred agencies; null if service is not bound.
     */
    public List<AgencyIdentifier> getPreferredAgencies() {
        // Returns null, not an empty list, when the service is unbound or the call throws
        // RemoteException, so callers must check for null.
        List<AgencyIdentifier> preferredAgencies = null;
        if ((mRiderService != null) && (isBound)) {
            try {
                preferredAgencies = mRiderService.getPreferredAgencies();
            } catch (RemoteException e) {
                Log.d(TAG, "died trying to get preferred agencies");
            }
        }
        return preferredAgencies;
    }

    public List<AgencyIdentifier> getNearbyAgencies() {
        List<AgencyIdentifier> nearbyAgencies = null;
        if ((mRiderService != null) && (isBound)) {
            try {
                // Calls the remote getNearestAgencies and returns null under the same conditions
                // as getPreferredAgencies.
                nearbyAgencies = mRiderService.getNearestAgencies();
            } catch (RemoteException e) {
                Log.d(TAG, "died trying to get nearby agencies");
            }
        }
        return nearbyAgencies;
    }

    public boolean isBound() {
        return isBound;
    }

    /**
     * Changes the flag without touching mRiderService. Setting it false blocks every remote call;
     * setting it true has an effect only if a binder is already stored.
     */
    public void setBound(boolean isBound) {
        this.isBound = isBound;
    }



}
