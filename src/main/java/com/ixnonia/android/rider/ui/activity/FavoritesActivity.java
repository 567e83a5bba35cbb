package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.ui.fragment.FavoriteFragment;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 *          <p>
 *          This activity will display a list of all available agencies and also
 *          keep track of which agencies are prefered by user
 *          </p>
 */
public class FavoritesActivity extends SinglePaneActivity implements RiderServiceHelper.RiderServiceConnectionListener {
  /**
   * Created in onResume on the UI thread; the poll thread posts its retries through it.
   */
  protected Handler mUiThreadHandle;
  @Inject LocationPreference locationPreference;
  /**
   * Restored from saved state so onResume can redo the setup without a new connection callback.
   */
  boolean mServiceConnected = false;

  private ScheduledExecutorService mServicePollScheduler = null;
  /**
   * Runs a retry of the service connection on the UI thread; one that comes after onPause
   * shut the poll down is dropped.
   */
  private final Runnable mRetryServiceConnectionOnUi = new Runnable() {
    @Override
    public void run() {
      if (!mServicePollScheduler.isShutdown()) {
        setupServiceConnections();
      }
    }
  };

  // ---------Abstract Method Override
  // ---------------------------------------------------------------------

  @Override protected Fragment onCreatePane() {
    return new FavoriteFragment();
  }

  // ---------Activity Lifecycle
  // ---------------------------------------------------------------------

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initFromBundle(savedInstanceState);
    // set the action bar nav mode
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Transparent margins are applied only on API 19 exactly.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
      setTransparentUiMargins(R.id.saran_wrap);
    }

  }

  @Override protected void onResume() {
    super.onResume();
    mUiThreadHandle = new Handler();
    if (mServiceConnected) {
      setupServiceConnections();
    }

  }

  @Override protected void onPause() {
    super.onPause();
    // Checked first so pausing does not create a scheduler just to shut it down; shutdownNow also
    // cancels any pending retry.
    if (mServicePollScheduler != null) {
      getServicePoll().shutdownNow();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored under the RouteChooserActivity key; initFromBundle reads the same key, so the two
    // must stay in step.
    outState.putBoolean(
        BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
  }

  /**
   * init variables from bundle
   */
  protected void initFromBundle(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      if (savedInstanceState
          .containsKey(BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED)) {
        mServiceConnected = savedInstanceState
            .getBoolean(BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED);
      }
    }
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    initFromBundle(savedInstanceState);

  }

  @Override protected int getInflatableLayoutIdentifier() {
    return R.layout.single_pane_activity;
  }

  @Override protected boolean isUiColored() {
    return true;
  }

  @Override public void onServiceConnected() {
    setupServiceConnections();
    mServiceConnected = true;
  }

  protected void setupServiceConnections() {
    // remove all active threads
    getServicePoll().shutdownNow();
    // The poller was just shut down, so any new retry goes to a fresh scheduler; retries never
    // stack up.
    if (mServiceHelper.isServiceReady()) {
      Log.d(TAG, "favorites get prefered");
      // The cast requires getPreferredAgencies to return an ArrayList or null; null posts nothing.
      ArrayList<AgencyIdentifier> preferredAgency = ((ArrayList) mServiceHelper.getPreferredAgencies());
      if (preferredAgency != null) {
        // sort by nearest agency
        if (locationPreference.isEnabled()) {
          Collections.sort(preferredAgency, new Comparator<AgencyIdentifier>() {
            @Override public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs) {
              // Ascending distance, nearest first: distances 5, 2, 8 come out as 2, 5, 8.
              return (lhs.getDistanceFromUser() > rhs.getDistanceFromUser()) ?
                  1 :
                  ((lhs.getDistanceFromUser() == rhs.getDistanceFromUser()) ? 0 : -1);
            }
          });
        }
        // Final because the posted runnable captures it.
        final ArrayList<String> selectedAgency = new ArrayList<String>();
        for (AgencyIdentifier pa : preferredAgency) {
          selectedAgency.add(pa.getAgencySlug());
        }
        mUiThreadHandle.post(new Runnable() {

          @Override public void run() {
            // Found by its simple class name as tag; if it is not attached yet the agencies are
            // dropped.
            FavoriteFragment favoriteFragment = (FavoriteFragment) getSupportFragmentManager()
                .findFragmentByTag(FavoriteFragment.class.getSimpleName());
            if (favoriteFragment != null) {
              favoriteFragment.setPreferredAgencies(selectedAgency);
            }
          }
        });
      }
    } else {
      Log.d(TAG, "**** service not ready **** - should try again");
      // First retry after 1 second, then 3 seconds after each attempt ends, until a call finds the
      // service ready or onPause stops it.
      getServicePoll().scheduleWithFixedDelay(new Runnable() {
        @Override public void run() {
          mUiThreadHandle.post(mRetryServiceConnectionOnUi);
        }
      }, 1, 3, TimeUnit.SECONDS);
    }
  }

  /**
   * Get the service poll scheduler, creating a new one if it is missing or shut down.
   *
   * @return Scheduler
   */
  protected ScheduledExecutorService getServicePoll() {
    if (mServicePollScheduler == null) {
      mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
    } else {
      if (mServicePollScheduler.isShutdown()) {
        mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
      }
    }
    return mServicePollScheduler;
  }
}
