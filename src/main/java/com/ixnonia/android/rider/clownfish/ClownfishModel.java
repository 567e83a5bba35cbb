/*
 * Fetches the agency list for the default locale on the injected scheduler and handles the result
 * on the Android main thread. It then tells the listener whether any preferred agency offers trip
 * planning. Each emitted agency list yields one status, and an error yields NoTripPlanning. The
 * first HasTripPlanning report also stores a key in the rider database, so only that report
 * carries firstRunWithClownfish as true. launchClownfish opens the trip planner screen.
 */
package com.ixnonia.android.rider.clownfish;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity;
import com.ixnonia.android.rider.db.PreferredAgencyDatabase;
import com.ixnonia.android.rider.db.RiderDatabase;
import com.ixnonia.android.rider.dto.get.Agencies;
import com.ixnonia.android.rider.dto.get.Agency;
import com.ixnonia.android.rider.feeds.FeedsService;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.util.IntentUtils;
import com.ixnonia.android.transdata.model.PreferredAgency;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ClownfishModel {

    private Locale locale;
    private final FeedsService feedsService;
    private Scheduler scheduler;
    private final PreferredAgencyDatabase preferredAgencyDatabase;
    /**
     * Not final because ClownfishPresenter replaces it through setListener after construction.
     */
    private ClownfishListener listener;
    private IntentUtils launcher;
    private RiderDatabase database;

    @Inject
    public ClownfishModel(
        Locale locale,
        FeedsService feedsService,
        Scheduler scheduler,
        PreferredAgencyDatabase preferredAgencyDatabase,
        ClownfishListener listener,
        IntentUtils launcher,
        RiderDatabase database
    ) {
        this.locale = locale;
        this.feedsService = feedsService;
        this.scheduler = scheduler;
        this.preferredAgencyDatabase = preferredAgencyDatabase;
        this.listener = listener;
        this.launcher = launcher;
        this.database = database;
    }

    /**
     * Returns at once; the status arrives later through the listener, on the main thread.
     */
    public void refresh() {
        feedsService.getAgencies(locale.getDefault())
            .subscribeOn(scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Action1<Agencies>() {
                    @Override
                    public void call(Agencies feedAgencies) {

                        // create set of preferred agency slugs for fast access
                        Set<String> preferredAgencies = new HashSet<>(Collections2.transform(
                            preferredAgencyDatabase.getPreferredAgencies(),
                            new Function<PreferredAgency, String>() {
                                @Override
                                public String apply(PreferredAgency agency) {
                                    return agency.getAgencySlug();
                                }
                            }
                        ));

                        // report trip planning only for preferred agencies that provide it
                        for (Agency agency : feedAgencies.agencies) {
                            // Feed agency names are compared with preferred agency slugs. For
                            // example, with preferred {a, b} and a feed listing a without trip
                            // planning and then b with it, b matches and HasTripPlanning is
                            // reported.
                            if (agency.hasTripPlanning && preferredAgencies.contains(agency.name)) {
                                boolean showClownfishShowcase = false;

                                // The showcase flag is true only while the stored key is unset.
                                // Writing it here makes every later refresh report false.
                                if (!database.getKeyValueAsBoolean("has_seen_clownfish_showcase")) {
                                    showClownfishShowcase = true;
                                }

                                if (showClownfishShowcase) {
                                    database.setKeyValue("has_seen_clownfish_showcase", true);
                                }

                                listener.onStatusChanged(ClownfishStatus.HasTripPlanning, showClownfishShowcase);
                                // Stops at the first match, so the NoTripPlanning fallback below
                                // is skipped and only one status is sent.
                                return;
                            }
                        }
                        // Reached when nothing matched, including an empty feed or an empty
                        // preferred list.
                        listener.onStatusChanged(ClownfishStatus.NoTripPlanning, false);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure, report that no trip planning is available.
                        listener.onStatusChanged(ClownfishStatus.NoTripPlanning, false);
                    }
                });
    }

    /**
     * Callbacks read this field when their result arrives, so a refresh already in flight reports
     * to the listener set at that moment.
     */
    public void setListener(ClownfishListener listener) {
        this.listener = listener;
    }

    public void launchClownfish() {
         launcher.launchActivity(TripPlannerActivity.class);
    }
}
