package com.ixnonia.android.rider.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings({"unchecked", "unused"})
public class PreferenceHelper {

    public static final String PREFERENCE_NS = "rider_preferences";

    /*
     * Boolean Keys
     */
    public static final String BOOL_HAS_MIGRATED_V2_STOPS = "has_migrated_stopsv2";
    public static final String BOOL_HAS_SETTINGS_EXTRA = "has_extra_settings";
    public static final String BOOL_USE_NOTIFICATIONS = "notify_user";
    public static final String BOOL_CEREBRO_OPT_IN = "transit_opt_in";
    public static final String BOOL_HAS_TRAVELER_DEBUG_ACCESS = "has_traveler_debug_access";
    public static final String BOOL_HAS_SHOWN_LOCATION_ALERT = "has_shown_location_alert";

    /*
     * Integer Keys
     */
    public static final String INT_FIND_NEAREST_RADIUS = "find_nearest_radius";
    public static final String INT_TRAVELER_DEBUG_REPORT_COUNT = "traveler_debug_sync_count";
    public static final String INT_TRAVELER_POOR_ACCURACY_COUNT = "traveler_poor_accuracy_count";
    public static final String INT_TRAVELER_DEBUG_RECEIVER_COUNT = "traveler_debug_receiver_count";
    public static final String INT_TRAVELER_DEBUG_LOG_COUNT = "traveler_debug_log_count";
    public static final String INT_ROUTE_LIST_LINE_HEIGHT = "route_list_line_height";
    public static final String INT_DISTANCE_UNIT = "distance_unit";
    public static final String INT_PREFERRED_SORT_STOP_LIST   = "preferred_sort_stop_list";
    public static final String INT_PREFERRED_SORT_ANNOUNCEMENT_LIST   = "preferred_sort_announcement_list";


    /*
     * Long keys
     */
    public static final String LONG_INITIAL_LAUNCH_DATE_MS = "initial_launch_date";
    public static final String LONG_LAST_REFRESHED_ROUTE_SEGMENTS_TIMESTAMP = "last_refreshed_route_segments_timestamp";
    public static final String LONG_LAST_SYNCED_AGENCY_TIMESTAMP = "last_synced_agency_timestamp";
    public static final String LONG_LAST_SYNCED_NEARBY_AGENCY_TIMESTAMP = "last_synced_nearby_agency_timestamp";
    public static final String LONG_PERSISTED_MAP_POS_TIMESTAMP = "persisted_map_pos_timestamp";
    public static final String LONG_LAST_REPORTED_TRAVELER_TIMESTAMP = "last_reported_traveler_timestamp";
    public static final String LONG_LAST_LOGGED_TRAVELER_TIMESTAMP = "last_seen_traveler_timestamp";
    public static final String LONG_LAST_SEEN_LOCATION_TIMESTAMP = "last_seen_location_timestamp";
    public static final String LONG_LAST_CLEARED_EXPIRED_ALERTS_TIMESTAMP = "last_seen_cleared_expired_timestamp";

    /*
     * Float Keys
     */
    public static final String FLOAT_LAST_LOGGED_LOCATION_LAT = "last_logged_location_lat";
    public static final String FLOAT_LAST_LOGGED_LOCATION_LNG = "last_logged_location_lng";
    public static final String FLOAT_PERSISTED_MAP_ZOOM = "persisted_map_zoom";
    public static final String FLOAT_LAST_SEEN_LOCATION_LAT = "last_seen_location_lat";
    public static final String FLOAT_LAST_SEEN_LOCATION_LNG = "last_seen_location_lng";
    public static final String FLOAT_LAST_SEEN_LOCATION_ACCURACY = "last_seen_location_accuracy";

    /*
     * String Keys
     */
    public static final String STRING_PERSISTED_MAP_POSITION = "persisted_map_position";
    public static final String STRING_RELEVANT_MAP_POSITION = "relevant_map_position";

    /*
     * List keys
     */
    public static final String LIST_FAVORITE_ROUTE_STOPS = "favorite_route_stops";

    /*
     * Nearest Agency list keys
     */
    public static final String LIST_NEAREST_AGENCY = "nearest_agency";

    /* Values */
    public static final String APP_LAUNCH_COUNT = "app_launch_count";
    public static final String BOOL_APP_INITIALIZED = "app_initialized";
    public static final int DISTANCE_UNIT_AUTOMATIC = 0;
    public static final int DISTANCE_UNIT_IMPERIAL = 1;
    public static final int DISTANCE_UNIT_METRIC = 2;

    // Automatic means the unit is chosen from the locale in getDistanceUnit.
    public static final int DEFAULT_DISTANCE_UNIT = DISTANCE_UNIT_AUTOMATIC;
    public static final int DEFAULT_FIND_NEAREST_RADIUS = 50;

    public static final int MILLISECONDS_PER_MINUTE = 60 * 1000;
    public static final int MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;

    private static final int AGENCY_SYNC_INTERVAL_IN_HOURS = 12;
    // 12 hours is 12 * 3,600,000 = 43,200,000 ms; the product is computed in int and fits well
    // below the int limit.
    public static final long AGENCY_SYNC_INTERVAL = AGENCY_SYNC_INTERVAL_IN_HOURS * MILLISECONDS_PER_HOUR;

    private static final int NEARBY_AGENCY_SYNC_INTERVAL_IN_HOURS = 12;
    public static final long NEAR_BY_AGENCY_SYNC_INTERVAL = NEARBY_AGENCY_SYNC_INTERVAL_IN_HOURS * MILLISECONDS_PER_HOUR;

    private static final int PERIODIC_REFRESH_INTERVAL_IN_MINUTES = 10;
    // 10 minutes is 600,000 ms.
    public static final long PERIODIC_REFRESH_INTERVAL = PERIODIC_REFRESH_INTERVAL_IN_MINUTES * MILLISECONDS_PER_MINUTE;

    private static final int PERSIST_LOCATION_INTERVAL_IN_MINITUES = 15;
    // 15 minutes is 900,000 ms.
    public static final long PERSIST_LOCATION_INTERVAL = PERSIST_LOCATION_INTERVAL_IN_MINITUES * MILLISECONDS_PER_MINUTE;

    private static final int STOP_ALERT_PURGE_INTERVAL_IN_HOURS = 6;
    // 6 hours is 21,600,000 ms.
    public static final long STOP_ALERT_PURGE_INTERVAL = STOP_ALERT_PURGE_INTERVAL_IN_HOURS * MILLISECONDS_PER_HOUR;

    private static final int ONGOING_REQUEST_PURGE_INTERVAL_IN_MINUTES = 1;
    public static final long ONGOING_REQUEST_PURGE_INTERVAL = ONGOING_REQUEST_PURGE_INTERVAL_IN_MINUTES * MILLISECONDS_PER_MINUTE;

    public static ArrayList<AgencyIdentifier> getNearestAgencies(Context context) {
        ArrayList<AgencyIdentifier> nearestAgencies = new ArrayList<>();

        ArrayList<String> agencyStringList = getHSVStringList(context, LIST_NEAREST_AGENCY);

        if (agencyStringList != null) {
            int stringListSize = agencyStringList.size();

            if (stringListSize > 0) {
                for (String agencyStringData : agencyStringList) {
                    // The split is on "|" and the entries are joined by "#", so a slug, name or
                    // location containing either character corrupts the round trip written by
                    // updateNearestAgencies.
                    String[] agencySplit = agencyStringData.split("\\|");
                    // Each stored entry must hold slug, name, location and distance separated by
                    // "|"; fewer than four parts throws, and a non-numeric fourth part makes
                    // Float.valueOf throw.
                    nearestAgencies.add(new AgencyIdentifier(agencySplit[0], agencySplit[1], agencySplit[2], Float.valueOf(agencySplit[3])));
                }
            }
        }

        return nearestAgencies;
    }

    public static void addRouteStopPairToFavoriteList(Context context, int routeId, int stopId) {
        // Pairs with a zero or negative id are silently ignored.
        if (routeId > 0 && stopId > 0)
            {
                Set<String> routeStopPairList = getStringSetPreference(context, LIST_FAVORITE_ROUTE_STOPS);
                // The pair is stored as "route:stop", for example route 12 and stop 345 give
                // "12:345"; removal must format the pair the same way to match.
                String routeStopPair = String.format("%d:%d", routeId, stopId);

                // The set returned by SharedPreferences must not be modified in place
                if (routeStopPairList == null) routeStopPairList = new HashSet<>();
                else routeStopPairList = new HashSet<>(routeStopPairList);

                // Remove-then-add leaves a set unchanged, so a duplicate favorite is stored once.
                if (routeStopPairList.contains(routeStopPair)) routeStopPairList.remove(routeStopPair);

                routeStopPairList.add(routeStopPair);

                applyFavoriteList(context, routeStopPairList);
            }
    }

    public static void removeRouteStopPairFromFavoriteList(Context context, int routeId, int stopId) {
        Set<String> routeStopPairList = getStringSetPreference(context, LIST_FAVORITE_ROUTE_STOPS);

        String routeStopPair = String.format("%d:%d", routeId, stopId);
        // The set returned by SharedPreferences must not be modified in place
        if (routeStopPairList == null) routeStopPairList = new HashSet<>();
        else routeStopPairList = new HashSet<>(routeStopPairList);
        // Removing a pair that is not present still writes the set back, which creates the key as
        // an empty set when it was absent.
        if (routeStopPairList.contains(routeStopPair)) routeStopPairList.remove(routeStopPair);

        applyFavoriteList(context, routeStopPairList);
    }

    // apply updates the in-memory preferences at once, so the next read sees this set.
    @TargetApi(11)
    private static void applyFavoriteList(Context context, Set<String> value) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) prefs.edit().putStringSet(LIST_FAVORITE_ROUTE_STOPS, value).apply();
    }

    public static void updateNearestAgencies(Context context, ArrayList<AgencyIdentifier> agencyIdentifierList) {
        // The old list is removed synchronously with commit, but the new list is written later on
        // a background task, so a reader in between sees an empty list.
        clearNearestAgencies(context); // Clear existing data
        // A null or empty list leaves the key removed, so later reads return an empty list.
        if (agencyIdentifierList == null || agencyIdentifierList.size() == 0) return;

        ArrayList<String> agencyList = new ArrayList<>();

        for (AgencyIdentifier agencyIdentifier : agencyIdentifierList) {
            // Builds "slug|name|location|distance", the format getNearestAgencies splits back
            // apart; the distance goes through float-to-string and is parsed with Float.valueOf.
            agencyList.add(agencyIdentifier.getAgencySlug() + "|" +
                agencyIdentifier.getAgencyName() + "|" +
                agencyIdentifier.getAgencyLocation() + "|" +
                agencyIdentifier.getDistanceFromUser());
        }

        updateHSVStringList(context, LIST_NEAREST_AGENCY, agencyList);
    }

    public static void clearNearestAgencies(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        if (prefs != null) prefs.edit().remove(LIST_NEAREST_AGENCY).commit();
    }

    public static void setAllPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getSharedPreferences(context);

        if (prefs != null) prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeAllPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getSharedPreferences(context);

        if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Retrieves the preferred integer value of the passed key, defaulting to -1
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @return The preferred value, or default as -1
     */
    public static int getIntegerPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        // With no context the result is also -1.
        int preference = -1;
        // Because -1 is the missing-key result, a stored -1 cannot be told apart from no value.
        if (prefs != null && prefs.contains(key)) preference = prefs.getInt(key, -1);

        return preference;
    }

    /**
     * Retrieves the preferred integer value of the passed key, defaulting to the given value
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @param defaultVal The default value to be returned if not found
     * @return The preferred value, or default
     */
    public static int getIntegerPreference(Context context, String key, int defaultVal) {
        SharedPreferences prefs = getSharedPreferences(context);

        int preference = defaultVal;
        if (prefs != null && prefs.contains(key)) preference = prefs.getInt(key, defaultVal);

        return preference;
    }


    /**
     * Retrieves the preferred long value of the passed key, defaulting to -1
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @return The preferred value, or default as -1
     */
    public static long getLongPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Timestamps read through this overload come back as -1 when unset, so callers comparing
        // elapsed time must handle a negative start.
        long preference = -1;
        if (prefs != null && prefs.contains(key)) preference = prefs.getLong(key, -1);

        return preference;
    }

    /**
     * Retrieves the preferred long value of the passed key, defaulting to the given value
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @param defaultVal The default value to be returned if not found
     * @return The preferred value, or default
     */
    public static long getLongPreference(Context context, String key, long defaultVal) {
        SharedPreferences prefs = getSharedPreferences(context);

        long preference = defaultVal;
        if (prefs != null && prefs.contains(key)) preference = prefs.getLong(key, defaultVal);

        return preference;
    }

    /**
     * Retrieves the preferred float value of the passed key, defaulting to -1
     *
     * @param context The context if the operation
     * @param key The preference to be retrieved
     * @return The preferred value, or default as -1
     */
    public static float getFloatPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        float preference = -1;
        if (prefs != null && prefs.contains(key)) preference = prefs.getFloat(key, -1);

        return preference;
    }

    /**
     * Retrieves the preferred string value of the passed key
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     *
     * @return The preferred String Value, or null if none set
     */
    public static String getStringPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        String preference = null;
        if (prefs != null && prefs.contains(key)) preference = prefs.getString(key, null);

        return preference;
    }

    /**
     * Retrieves the preferred string set value of the passed key
     * @param context The context of the operation
     * @param key The preference to be retrieved
     * @return The preferred set, or null if none set
     */
    @TargetApi(11)
    public static Set<String> getStringSetPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        @SuppressWarnings("UnusedDeclaration")
        Set<String> preference = null;
        if (prefs != null && prefs.contains(key)) {
            // The returned set belongs to SharedPreferences and must be copied before it is
            // changed, as the favorite-list methods do.
            preference = prefs.getStringSet(key, null);
        }

        return preference;
    }

    /**
     * Retrieves the preferred boolean value of the passed key, defaulting to false
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @return The preferred value, or default as false
     */
    public static Boolean getBooleanPreference(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Missing key and missing context both give false.
        Boolean preference = false;
        if (prefs != null && prefs.contains(key)) preference = prefs.getBoolean(key, false);

        return preference;
    }

    /**
     * Retrieves the preferred boolean value of the passed key, defaulting to the value passed
     *
     * @param context The context of the operation
     * @param key The preferenced to be retrieved
     * @param defaultVal The default value to be returned if not found
     * @return The preferred value
     */
    public static Boolean getBooleanPreference(Context context, String key, boolean defaultVal) {
        SharedPreferences prefs = getSharedPreferences(context);

        Boolean preference = defaultVal;
        if (prefs != null && prefs.contains(key)) preference = prefs.getBoolean(key, defaultVal);

        return preference;
    }

    // Writes happen on an AsyncTask, so a read right after this call may still see the old value.
    public static void updateStringPreference(final Context context, final String key, final String value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);
                    // Unlike the other setters there is no null check on prefs, though prefs is
                    // non-null whenever context is.
                    prefs.edit().putString(key, value).commit();
                }

                return null;
            }
        }.execute();
    }

    public static void updateBooleanPreference(final Context context, final String key, final boolean value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);
                    if (prefs != null) {
                        // apply queues the disk write, while commit in the string, long and float
                        // setters blocks this background thread until written.
                        prefs.edit().putBoolean(key, value).apply();
                    }
                }

                return null;
            }
        }.execute();
    }

    public static void updateIntegerPreference(final Context context, final String key, final int value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);

                    // This setter also skips the null check on prefs, relying on context being
                    // non-null.
                    prefs.edit().putInt(key, value).apply();
                }

                return null;
            }
        }.execute();
    }

    public static void updateLongPreference(final Context context, final String key, final long value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);
                    if (prefs != null) {
                        prefs.edit().putLong(key, value).commit();
                    }
                }

                return null;
            }
        }.execute();
    }

    public static void updateFloatPreference(final Context context, final String key, final float value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);
                    if (prefs != null) {
                        prefs.edit().putFloat(key, value).commit();
                    }
                }

                return null;
            }
        }.execute();
    }

    @TargetApi(11)
    public static void updateStringSetPreference(final Context context, final String key, final Set<String> value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            @TargetApi(11)
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    SharedPreferences prefs = getSharedPreferences(context);
                    if (prefs != null) {
                        // The set is passed straight to the editor, so the caller must not modify
                        // it afterwards.
                        prefs.edit().putStringSet(key, value).apply();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     *
     * Retrieves a String array list from the value of the passed key
     *
     * @param context Context of the operation
     * @param key Preference key to retrieve
     *
     * @return The list of values found from the passed key
     */
    public static ArrayList<String> getHSVStringList(Context context, String key) {
        ArrayList<String> array = new ArrayList<>();

        String stringList = getStringPreference(context, key);

        if (stringList != null) {
            // Entries are separated by "#"; an entry that itself contains "#" is split into
            // several.
            String[] arrayData = stringList.split("#");
            // A stored empty string yields a list with one empty entry rather than an empty list.
            array.addAll(Arrays.asList(arrayData));
        }

        return array;
    }

    /**
     * Updates the array of string values associated with the key
     *
     * @param context Context of the operation
     * @param key Preference key to retrieve
     * @param stringList List of string values to be associcated with the key
     */
    public static void updateHSVStringList(Context context, String key, ArrayList<String> stringList) {
        // An empty or null list deletes the key rather than storing an empty string.
        if (stringList == null || stringList.size() == 0) {
            SharedPreferences prefs = getSharedPreferences(context);

            // The delete is synchronous, but the non-empty branch writes asynchronously through
            // updateStringPreference.
            if (prefs != null) prefs.edit().remove(key).commit();
        } else {
            String csvString = "";
            for (String string : stringList) {
                // Joins with "#" only between entries, for example ["a", "b", "c"] gives "a#b#c".
                csvString += (csvString.length() > 0 ? "#" : "") + string;
            }

            updateStringPreference(context, key, csvString);
        }
    }


    protected static SharedPreferences getSharedPreferences(Context context) {
        // MODE_MULTI_PROCESS makes the preferences reload from disk when fetched, so other
        // processes' writes are picked up; a null context yields null and each getter treats that
        // as missing.
        return context != null ? context.getSharedPreferences(PREFERENCE_NS, Context.MODE_MULTI_PROCESS) : null;
    }

    public static String getDistanceUnitAbbreviation(Context context) {
        int distanceUnit = getDistanceUnit(context);
        String distanceUnitAbbreviation = null;

        // For any value other than imperial or metric the result stays null.
        switch (distanceUnit) {
            case PreferenceHelper.DISTANCE_UNIT_IMPERIAL:
                distanceUnitAbbreviation = context.getString(R.string.unit_abbreviation_miles);
                break;

            case PreferenceHelper.DISTANCE_UNIT_METRIC:
                distanceUnitAbbreviation = context.getString(R.string.unit_abbreviation_kilometers);
                break;
        }

        return distanceUnitAbbreviation;
    }

    /**
     * Retrieves the user's distance unit preference.
     *
     * @param context Context for the operation.
     * @return Distance unit preference as determined by the user in settings. If the user has not
     *   yet set a value for this preference, a default value is determined.  In the case of the
     *   default, the user's current locale is used.
     *
     */
    public static int getDistanceUnit(Context context) {
        int distanceUnit = PreferenceHelper.getIntegerPreference(context, PreferenceHelper.INT_DISTANCE_UNIT,
                PreferenceHelper.DEFAULT_DISTANCE_UNIT);

        if (distanceUnit == PreferenceHelper.DISTANCE_UNIT_AUTOMATIC) {
            // If distance unit hasn't been explicitly set, base the default on the user's locale
            String defaultCountry = Locale.getDefault().getCountry();
            // United States, Liberia and Myanmar get imperial; every other country, including an
            // empty country code, gets metric.
            distanceUnit = Locale.US.getCountry().equals(defaultCountry) ||
                "LR".equals(defaultCountry) || "MM".equals(defaultCountry) ?
                PreferenceHelper.DISTANCE_UNIT_IMPERIAL : PreferenceHelper.DISTANCE_UNIT_METRIC;
        }

        return distanceUnit;
    }

}
