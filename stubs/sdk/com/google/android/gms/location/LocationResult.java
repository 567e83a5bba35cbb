/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. A batch of fixes, oldest first. The stand-in FusedLocationApi delivers
 * it to a PendingIntent as a parcelable array list extra under EXTRA_LOCATIONS, which hasResult and
 * extractResult read back (tests may build such an Intent themselves). Not Parcelable itself.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    /** Intent extra holding the delivered fixes as an ArrayList of Location. */
    public static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<Location>(locations));
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations != null ? locations : Collections.<Location>emptyList());
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATIONS);
    }

    /** The result carried by the intent, or null if it has none. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        // The real library stores a parcelled LocationResult under this key, so intents built for
        // one are not read by the other.
        ArrayList<Location> list = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return list != null ? create(list) : null;
    }

    /** Adds the fixes to the intent the way extractResult reads them. */
    static Intent putInto(Intent intent, List<Location> locations) {
        return intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<Location>(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Override
    public String toString() {
        return "LocationResult{locations=" + locations + "}";
    }
}
