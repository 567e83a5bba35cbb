/*
 * Settings screen that shows location, opt-in, distance-unit and account rows and opens the
 * matching activities. Its state lives in fields. onCreate fills them from the saved bundle or, on
 * a fresh start, from shared preferences. onResume builds the UI-thread Handler, reopens any
 * chooser that was open, registers the preference listener and calls updateLayout, which copies
 * the fields into the views and wires the row listeners. Chooser dialogs report back through a
 * Messenger on that Handler and hold a pending value until a selected message stores it. onPause
 * dismisses the dialog and drops the listener, and OPT_IN_CLICK_COUNT taps on the version line or
 * extras header unlock hidden rows for good.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.Rider;
import com.ixnonia.android.rider.account.RiderAccountActivity;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.ui.activity.AboutActivity;
import com.ixnonia.android.rider.ui.activity.FeedbackActivity;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.OpenSourceActivity;
import com.ixnonia.android.rider.ui.activity.PrivacyPolicyActivity;
import com.ixnonia.android.rider.ui.activity.SurveyPreferenceActivity;
import com.ixnonia.android.rider.ui.activity.TravelerDebugActivity;
import com.ixnonia.android.rider.ui.activity.UberAccountActivity;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.IntentUtils;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.rider.util.receiver.LocationReceiver;
import com.ixnonia.android.transdata.model.Feedback;

import javax.inject.Inject;

/**
 * updateMembersFromSharedPreference uses locationPreference during onCreate on a fresh start, so
 * the injected fields must already be set by then.
 */
public class SettingsFragment extends BaseFragment {

    @Inject
    FontUtil fontUtil;

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Shared tap target for the version-line and extras-header counters. The test is ==, so with
     * 20 the unlock fires on exactly the 20th tap. After that each handler returns early because
     * its unlock flag is set. The field is not final, so changing it affects both counters.
     */
    protected static int OPT_IN_CLICK_COUNT = 20;

    @Inject
    ToastUtil toastUtil;

    @Inject
    IntentUtils intentUtils;

    @Inject
    UberDatabase uberDatabase;

    @Inject
    LocationPreference locationPreference;

    @Inject
    DeviceId deviceId;

    //System-based preferences
    protected boolean mUseGPSPref = false;

    //Internally managed preferences
    protected int mFindNearByAgencyRadiusPref = 250;
    /**
     * Mirror of the "transit_opt_in" boolean preference, which the location_tracking_pref checkbox
     * shows.
     */
    protected boolean mCerebroOptIn = false;

    /**
     * Holds one of PreferenceHelper's DISTANCE_UNIT_* values, which updateLayout turns into a
     * label.
     */
    protected int mDistanceUnitPref = 0;

    //State Tracking
    protected boolean mHasExtras = false;
    /**
     * Set by the header-tap unlock or read from "has_traveler_debug_access". showExtraSettings
     * shows the traveler debug row only when this is true.
     */
    protected boolean mHasExtrasTraveler = false;
    /**
     * Stays true while a chooser should be on screen. It survives onPause and the saved bundle, so
     * onResume can show the chooser again.
     */
    protected boolean mDistanceUnitChooserOpen = false;
    protected boolean mNearByRadiusChooserOpen = false;
    /**
     * Pending choice from an open chooser, where -1 means none. It is copied into the real setting
     * only when the chooser reports a selection.
     */
    protected int mDirtyNearByRadius = -1;
    protected int mDirtyDistanceUnit = -1;
    /**
     * Taps counted toward OPT_IN_CLICK_COUNT. They are saved in the bundle, so a rotation partway
     * through keeps the progress.
     */
    protected int mVersionClickCount = 0;
    protected int mExtraHeaderClickCount = 0;
    /**
     * Scroll offset taken in onSaveInstanceState and applied once in onResume. -1 means there is
     * nothing to restore.
     */
    protected int mLastSeenScrollPos = -1;
    /**
     * The chooser shown last, kept so that onPause can dismiss it.
     */
    protected RiderDialogFragment mCurrentDialog = null;
    /**
     * Rebuilt in each onResume. Each dialog gets a Messenger that wraps the instance current at
     * the time the dialog is shown.
     */
    Handler mUiThreadHandle;

    /////////////////////////////// InstanceState Tracking ///////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a bundle, each field whose key is present is restored and the rest keep their
        // initial values. Preferences are not read again in this branch, so the fields reflect the
        // last saved screen state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_SCROLL_POS)) {
                mLastSeenScrollPos = savedInstanceState.getInt(BundleKeys.SettingsFragment.LAST_SEEN_SCROLL_POS);
            }

            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_USE_GPS_PREF)) {
                mUseGPSPref = savedInstanceState.getBoolean(BundleKeys.SettingsFragment.LAST_SEEN_USE_GPS_PREF);
            }
            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_FIND_NEARBY_RADIUS_PREF)) {
                mFindNearByAgencyRadiusPref = savedInstanceState.getInt(
                        BundleKeys.SettingsFragment.LAST_SEEN_FIND_NEARBY_RADIUS_PREF);
            }

            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_CEREBRO_PREF)) {
                mCerebroOptIn = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_CEREBRO_PREF);
            }

            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_PREF)) {
                mDistanceUnitPref = savedInstanceState.getInt(BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_PREF);
            }

            //Dialog Boxes
            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_CHOOSER_OPEN)) {
                mDistanceUnitChooserOpen = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_CHOOSER_OPEN);
            }
            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_NEARBY_RADIUS_CHOOSER_OPEN)) {
                mNearByRadiusChooserOpen = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_NEARBY_RADIUS_CHOOSER_OPEN);
            }

            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_DISTANCE_UNIT)) {
                mDirtyDistanceUnit = savedInstanceState.getInt(BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_DISTANCE_UNIT);
            }
            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_NEAR_BY_RADIUS)) {
                mDirtyNearByRadius = savedInstanceState.getInt(
                        BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_NEAR_BY_RADIUS);
            }

            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS_TRAVELER)) {
                mHasExtrasTraveler = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS_TRAVELER);
            }
            if (savedInstanceState.containsKey(BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS)) {
                mHasExtras = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS);
            }

            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_VERSION_CLICK_COUNT)) {
                mVersionClickCount = savedInstanceState.getInt(
                        BundleKeys.SettingsFragment.LAST_SEEN_VERSION_CLICK_COUNT);
            }
            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_HEADER_CLICK_COUNT)) {
                mExtraHeaderClickCount = savedInstanceState.getInt(
                        BundleKeys.SettingsFragment.LAST_SEEN_HEADER_CLICK_COUNT);
            }

            if (savedInstanceState.containsKey(
                    BundleKeys.SettingsFragment.LAST_SEEN_UBER_ENABLED)) {
                mUberEnabled = savedInstanceState.getBoolean(
                        BundleKeys.SettingsFragment.LAST_SEEN_UBER_ENABLED);
            }

        } else {
            // On a fresh start there is no saved screen state, so the stored settings are loaded
            // instead.
            updateMembersFromSharedPreference();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only static text and click listeners are set here. The views driven by preferences are
        // filled later by updateLayout in onResume, which finds them through the activity.
        ViewGroup root =
                (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        //Typeface ICS Setting Text
        ((SwitchCompat) root.findViewById(R.id.gps_enabled_pref))
                .setTypeface(fontUtil.getCondensedBoldFontFace());

        //Typeface labels up to ICS
        if (Build.VERSION.SDK_INT <= 15) {
            ((TextView) root.findViewById(android.R.id.text1))
                    .setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) root.findViewById(android.R.id.text2))
                    .setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) root.findViewById(R.id.header3))
                    .setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) root.findViewById(R.id.header4))
                    .setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) root.findViewById(R.id.settings_extra_header))
                    .setTypeface(fontUtil.getCondensedBoldFontFace());

            //Typeface setting labels primary
            ((TextView) root.findViewById(R.id.use_gps_label))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.location_tracking_label))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.distance_unit_label))
                    .setTypeface(fontUtil.getRegularBoldFontFace());

            ((TextView) root.findViewById(R.id.how_was_your_ride))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.gps_setting_link))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.about_us))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.app_comment))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.privacy_policy))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.open_source))
                    .setTypeface(fontUtil.getRegularBoldFontFace());
            ((TextView) root.findViewById(R.id.traveler_debug))
                    .setTypeface(fontUtil.getRegularBoldFontFace());

            //Typeface setting labels secondary
            ((TextView) root.findViewById(R.id.location_tracking_details))
                    .setTypeface(fontUtil.getRegularFontFace());
            ((TextView) root.findViewById(R.id.how_was_your_ride_details))
                    .setTypeface(fontUtil.getRegularFontFace());
            ((TextView) root.findViewById(R.id.distance_unit_pref))
                    .setTypeface(fontUtil.getRegularFontFace());
            ((TextView) root.findViewById(R.id.version_display))
                    .setTypeface(fontUtil.getRegularFontFace());
        }

        //Repeated clicks on the version line enable extras
        String versionDisplay = getString(R.string.version) + " " + ((Rider) getActivity().getApplication()).getVersionName()
                + " b. " + ((Rider) getActivity().getApplication()).getVersionCode();
        ((TextView) root.findViewById(R.id.version_display)).setText(versionDisplay);
        root.findViewById(R.id.version_display).setOnClickListener(mVersionLineClickListener);

        // The device id is inserted into the device_id format string, and tapping the line copies
        // the same id to the clipboard.
        String deviceIdString = getString(R.string.device_id, deviceId.getId());
        TextView deviceIdLine = (TextView) root.findViewById(R.id.device_id_display);
        deviceIdLine.setText(deviceIdString);
        deviceIdLine.setOnClickListener(mDeviceIdLineClickListener);
        // Taps on the extras header count toward traveler debug access.
        root.findViewById(R.id.settings_extra_header).setOnClickListener(mHeaderLineClickListener);

        // Forces match_parent in both directions, whatever params the layout file gives.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    protected void showExtraSettings() {
        // Finds views through the activity, so it only works once the fragment's view is attached.
        // It is called from onResume and from the two unlock tap handlers.
        getActivity().findViewById(R.id.settings_extra_header).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.settings_extra_divider).setVisibility(View.VISIBLE);

        // The traveler debug row's click listener is attached only here.
        if (mHasExtrasTraveler) {
            getActivity().findViewById(R.id.traveler_debug_row).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.traveler_debug_row)
                    .setOnClickListener(mTravelerDebugOnClickListener);
            getActivity().findViewById(R.id.settings_traveler_extra_divider)
                    .setVisibility(View.VISIBLE);
        }
    }

    /////////////////////////////// UI Manipulation ///////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // Receives selection, cancel and close messages from the chooser dialogs
        mUiThreadHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each chooser sends three kinds of message: CHOICE records the value in arg1
                // without saving it, CANCELED drops the pending value, and SELECTED commits it.
                // Both closing kinds clear the open flag.
                switch (msg.what) {
                    case DialogHelper.NEARBY_RADIUS_CHOOSER_CHOICE:
                        mDirtyNearByRadius = msg.arg1;
                        break;
                    case DialogHelper.NEARBY_RADIUS_CHOOSER_CANCELED:
                        mDirtyNearByRadius = -1;
                        mNearByRadiusChooserOpen = false;
                        break;
                    case DialogHelper.NEARBY_RADIUS_CHOOSER_SELECTED:
                        // Example: picking 500 sends CHOICE with arg1 500, so mDirtyNearByRadius
                        // becomes 500. SELECTED then copies 500 into mFindNearByAgencyRadiusPref,
                        // stores it under find_nearest_radius and resets the pending value to -1.
                        // A SELECTED with no earlier CHOICE keeps the old radius.
                        if (mDirtyNearByRadius > -1) {
                            mFindNearByAgencyRadiusPref = mDirtyNearByRadius;

                            // With no activity, the new radius stays in the field but is not
                            // stored, and the pending value is kept.
                            if (getActivity() != null) {
                                PreferenceHelper.updateIntegerPreference(getActivity(),
                                                                         "find_nearest_radius",
                                                                         mFindNearByAgencyRadiusPref);
                                mDirtyNearByRadius = -1;

                                // The refresh runs 100 ms later and checks the activity again,
                                // since the fragment may be detached by then.
                                mUiThreadHandle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            updateLayout();
                                        }
                                    }
                                }, 100);
                            }
                        }
                        // The chooser counts as closed after SELECTED, whether or not anything was
                        // stored.
                        mNearByRadiusChooserOpen = false;
                        break;
                    case DialogHelper.DISTANCE_UNIT_CHOOSER_CHOICE:
                        mDirtyDistanceUnit = msg.arg1;
                        break;
                    case DialogHelper.DISTANCE_UNIT_CHOOSER_CANCELED:
                        mDirtyDistanceUnit = -1;
                        mDistanceUnitChooserOpen = false;
                        break;
                    case DialogHelper.DISTANCE_UNIT_CHOOSER_SELECTED:
                        // Same commit rule as the radius: only a value from an earlier CHOICE is
                        // stored, here under distance_unit.
                        if (mDirtyDistanceUnit > -1) {
                            mDistanceUnitPref = mDirtyDistanceUnit;

                            if (getActivity() != null) {
                                PreferenceHelper.updateIntegerPreference(getActivity(),
                                                                         "distance_unit",
                                                                         mDistanceUnitPref);
                                mDirtyDistanceUnit = -1;

                                mUiThreadHandle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            updateLayout();
                                        }
                                    }
                                }, 100);
                            }
                        }
                        mDistanceUnitChooserOpen = false;
                        break;
                }
            }
        };
        // Posted rather than run now, so the scroll happens after onResume returns. The offset is
        // then reset so a later resume without a new save does not jump back.
        if (mLastSeenScrollPos > -1) {
            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().findViewById(R.id.settings_scroll)
                            .scrollTo(0, mLastSeenScrollPos);
                    mLastSeenScrollPos = -1;
                }
            });
        }
        // Reopens a chooser left open by onPause or a recreation, starting on the pending choice
        // if there is one and on the stored value otherwise. Both calls wrap mUiThreadHandle in a
        // Messenger, which is why the Handler is built first.
        if (mDistanceUnitChooserOpen) {
            showDistanceUnitSelectionDialog((LegacyBaseActivity) getActivity(),
                                            (mDirtyDistanceUnit > -1)
                                            ? mDirtyDistanceUnit
                                            : mDistanceUnitPref);
        }
        if (mNearByRadiusChooserOpen) {
            showNearByRadiusSelectionDialog((LegacyBaseActivity) getActivity(),
                                            (mDirtyNearByRadius > -1)
                                            ? mDirtyNearByRadius
                                            : mFindNearByAgencyRadiusPref);
        }

        // Paired with removeAllPreferenceListener in onPause.
        PreferenceHelper.setAllPreferenceListener(getActivity(), mGPSPrefChange);
        if (mHasExtras) {
            showExtraSettings();
        }
        // Copies the fields, which the bundle, preferences or handler may have changed, into the
        // views and wires the row listeners again.
        updateLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The offset is read at save time instead of being tracked, so it is current, and it is
        // also kept in the field.
        mLastSeenScrollPos = getActivity().findViewById(R.id.settings_scroll).getScrollY();

        //Maintain scroll position and settings state
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos);
        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_USE_GPS_PREF, mUseGPSPref);
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_FIND_NEARBY_RADIUS_PREF, mFindNearByAgencyRadiusPref);
        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_CEREBRO_PREF, mCerebroOptIn);
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_PREF, mDistanceUnitPref);

        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_DISTANCE_UNIT_CHOOSER_OPEN,
                            mDistanceUnitChooserOpen);
        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_NEARBY_RADIUS_CHOOSER_OPEN,
                            mNearByRadiusChooserOpen);
        // Pending values and open flags are saved so a reopened chooser keeps the user's
        // unconfirmed pick.
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_DISTANCE_UNIT, mDirtyDistanceUnit);
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_DIRTY_NEAR_BY_RADIUS, mDirtyNearByRadius);

        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS_TRAVELER, mHasExtrasTraveler);
        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_HAS_EXTRAS, mHasExtras);
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_VERSION_CLICK_COUNT, mVersionClickCount);
        outState.putInt(BundleKeys.SettingsFragment.LAST_SEEN_HEADER_CLICK_COUNT, mExtraHeaderClickCount);
        outState.putBoolean(BundleKeys.SettingsFragment.LAST_SEEN_UBER_ENABLED, mUberEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a dialog that is still added and resumed is dismissed. The open flags stay set, so
        // onResume shows the chooser again.
        if ((mCurrentDialog != null) && (mCurrentDialog.isAdded()) && (mCurrentDialog.isResumed())) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }

        PreferenceHelper.removeAllPreferenceListener(getActivity(), mGPSPrefChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /////////////////////////////// Listeners ///////////////////////////////
    protected View.OnClickListener mGpsRowOnClickListener = new View.OnClickListener() {
        // Flips the switch to the opposite of the stored flag. setChecked calls
        // mLocationChangedListener when the checked state really changes, and that listener does
        // the work.
        @Override
        public void onClick(View view) {
            ((SwitchCompat) getActivity().findViewById(R.id.gps_enabled_pref))
                    .setChecked(!mUseGPSPref);
            view.clearFocus();
        }
    };
    protected View.OnClickListener mCerebroRowOnClickListener = new View.OnClickListener() {
        // Same pattern for the opt-in checkbox, whose change goes to mSwitchPreferenceChange.
        @Override
        public void onClick(View view) {
            ((CheckBox) getActivity().findViewById(R.id.location_tracking_pref))
                    .setChecked(!mCerebroOptIn);
            view.clearFocus();
        }
    };

    /**
     * Registered in onResume and removed in onPause. When either location-related key changes,
     * from any source, it reloads both fields from storage.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener mGPSPrefChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any other key is ignored. Here compareTo == 0 is simply a string equality test.
            if ((locationPreference.isLocationPreferenceKey(key)) ||
                    (key.compareTo("transit_opt_in") == 0)) {

                mUseGPSPref = locationPreference.isEnabled();
                // The current field value is used as the fallback when the key is missing.
                mCerebroOptIn = sharedPreferences.getBoolean("transit_opt_in",
                                                             mCerebroOptIn);

                // The switch and checkbox are reset with their listeners detached, so this refresh
                // does not write the preferences again.
                setGpsPrefSwitch();
                toggleGPSRelatedPrefs();
                updateLayout();
                // Told once the new opt-in is stored (it is written in the background), so
                // LocationReceiver reads the new value.
                if (key.compareTo("transit_opt_in") == 0) {
                    notifyTravelerOptInChanged();
                }
            }
        }
    };

    protected View.OnClickListener mDistanceUnitRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDistanceUnitSelectionDialog((LegacyBaseActivity) getActivity(), mDistanceUnitPref);
            view.clearFocus();
        }
    };

    protected CompoundButton.OnCheckedChangeListener mSwitchPreferenceChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The preference key is the button's tag, which updateLayout sets to transit_opt_in
            // for the checkbox.
            String prefName = (String) compoundButton.getTag();
            PreferenceHelper.updateBooleanPreference(getActivity(), prefName, b);

            // Copies the opt-in into the field at once, so the next row tap toggles from the new
            // value.
            if (prefName.compareTo("transit_opt_in") == 0) {
                mCerebroOptIn = b;
            }
        }
    };
    protected CompoundButton.OnCheckedChangeListener mLocationChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The field is read back from locationPreference rather than taken from b, so it holds
            // whatever the preference really kept.
            locationPreference.setEnabled(b);
            mUseGPSPref = locationPreference.isEnabled();

            // Turning location off replaces the last seen coordinates with -1.0.
            if (!b) {
                PreferenceHelper.updateFloatPreference(getActivity(), "last_seen_location_lat",
                                                       -1.0F);
                PreferenceHelper.updateFloatPreference(getActivity(), "last_seen_location_lng",
                                                       -1.0F);
            }

            toggleGPSRelatedPrefs();
            updateLayout();
        }
    };

    protected View.OnClickListener mVersionLineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once extras are unlocked, taps only show a toast and no longer count.
            if (mHasExtras) {
                toastUtil.showPrettyToast("Extras already enabled",
                                          Toast.LENGTH_SHORT);
                return;
            }

            // Example: with OPT_IN_CLICK_COUNT at 20, taps 1 to 19 only raise the count. The 20th
            // stores has_extra_settings, sets mHasExtras and shows the extra rows.
            mVersionClickCount++;
            if (mVersionClickCount == OPT_IN_CLICK_COUNT) {
                PreferenceHelper.updateBooleanPreference(getActivity(), "has_extra_settings",
                                                         true);

                mHasExtras = true;
                showExtraSettings();
                toastUtil.showPrettyToast("Extras enabled",
                                          Toast.LENGTH_SHORT);
            }
        }
    };

    protected View.OnClickListener mDeviceIdLineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the raw id as plain text labeled device_id, not the formatted display line.
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData deviceIdClip = ClipData.newPlainText("device_id", deviceId.getId());
            clipboard.setPrimaryClip(deviceIdClip);

            toastUtil.showPrettyToast(getString(R.string.toast_copied_to_clipboard),
                                      Toast.LENGTH_SHORT);
        }
    };

    protected View.OnClickListener mHeaderLineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Works like the version-line unlock but for traveler debug access, with its own
            // counter and the has_traveler_debug_access preference.
            if (mHasExtrasTraveler) {
                toastUtil.showPrettyToast("Traveler debug enabled",
                                          Toast.LENGTH_SHORT);
                return;
            }

            mExtraHeaderClickCount++;
            if (mExtraHeaderClickCount == OPT_IN_CLICK_COUNT) {
                PreferenceHelper.updateBooleanPreference(getActivity(), "has_traveler_debug_access",
                                                         true);

                mHasExtrasTraveler = true;
                showExtraSettings();
                toastUtil.showPrettyToast("Traveler debug enabled",
                                          Toast.LENGTH_SHORT);
            }
        }
    };

    protected View.OnClickListener mHowWasYourRideRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
            // Both feedback rows open FeedbackActivity, and only this extra differs: agency
            // feedback here, app feedback in the app comment row.
            feedbackIntent.putExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE,
                                    Feedback.TYPE_AGENCY_FEEDBACK);

            openIntent(feedbackIntent);
            view.clearFocus();
        }
    };

    protected View.OnClickListener mSurveyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The survey and account rows start their activities through IntentUtils rather than
            // openIntent.
            intentUtils.launchActivity(SurveyPreferenceActivity.class);
        }
    };


    /**
     * Carried across recreation through the saved bundle.
     */
    protected boolean mUberEnabled = false;

    protected View.OnClickListener mUberAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            intentUtils.launchActivity(UberAccountActivity.class);
        }
    };

    protected View.OnClickListener mRiderAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            intentUtils.launchActivity(RiderAccountActivity.class);
        }
    };

    protected View.OnClickListener mTravelerDebugOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openIntent(new Intent(getActivity(), TravelerDebugActivity.class));
            view.clearFocus();
        }
    };

    protected View.OnClickListener mGPSSettingsLinkRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent settingsIntent = new Intent(
                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            // Opens the system location-source screen as a new task, marked to be cleared when its
            // task is reset.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            openIntent(settingsIntent);
            view.clearFocus();
        }
    };

    protected View.OnClickListener mAboutUsRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openIntent(new Intent(getActivity(), AboutActivity.class));
            view.clearFocus();
        }
    };

    protected View.OnClickListener mAppCommentRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
            feedbackIntent.putExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE,
                                    Feedback.TYPE_APP_FEEDBACK);

            openIntent(feedbackIntent);
            view.clearFocus();
        }
    };

    protected View.OnClickListener mPrivacyPolicyRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openIntent(new Intent(getActivity(), PrivacyPolicyActivity.class));
            view.clearFocus();
        }
    };

    protected View.OnClickListener mOpenSourceRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openIntent(new Intent(getActivity(), OpenSourceActivity.class));
            view.clearFocus();
        }
    };

    /**
     * UI Helper functions
     */
    protected void updateLayout() {
        // Copies the fields into the views and attaches the row listeners. It finds views through
        // the activity, so the fragment must be attached with its view in place, which is why the
        // posted calls check getActivity first.
        setGpsPrefSwitch();
        getActivity().findViewById(R.id.gps_pref_row).setOnClickListener(mGpsRowOnClickListener);

        CheckBox cerebroOptIn = (CheckBox) getActivity().findViewById(R.id.location_tracking_pref);
        // Detached before setChecked so that matching the box to the field does not call
        // mSwitchPreferenceChange and write the preference. toggleGPSRelatedPrefs attaches it
        // again.
        cerebroOptIn.setOnCheckedChangeListener(null);
        cerebroOptIn.setChecked(mCerebroOptIn);
        // The tag is the preference key that mSwitchPreferenceChange writes to.
        cerebroOptIn.setTag("transit_opt_in");
        toggleGPSRelatedPrefs();

        TextView distanceUnit = (TextView) getActivity().findViewById(R.id.distance_unit_pref);
        String displayUnitString = null;
        // Any other value leaves the text null.
        switch (mDistanceUnitPref) {
            case PreferenceHelper.DISTANCE_UNIT_AUTOMATIC:
                displayUnitString = getString(R.string.fragment_distance_unit_automatic);
                break;
            case PreferenceHelper.DISTANCE_UNIT_IMPERIAL:
                displayUnitString = getString(R.string.fragment_distance_unit_imperial);
                break;
            case PreferenceHelper.DISTANCE_UNIT_METRIC:
                displayUnitString = getString(R.string.fragment_distance_unit_metric);
                break;
        }
        distanceUnit.setText(displayUnitString);
        getActivity().findViewById(R.id.distance_unit_row)
                .setOnClickListener(mDistanceUnitRowOnClickListener);

        getActivity().findViewById(R.id.how_was_your_ride_row)
                .setOnClickListener(mHowWasYourRideRowOnClickListener);

        getActivity().findViewById(R.id.survey_row)
                .setOnClickListener(mSurveyOnClickListener);

        View uberAccountRow = getActivity().findViewById(R.id.uber_account_row);
        // The account row gets a listener only when the database holds a non-empty access token.
        // Otherwise the row and its divider are set to GONE.
        if (!Strings.isNullOrEmpty(uberDatabase.getUberAccessToken())) {
            uberAccountRow.setOnClickListener(mUberAccountOnClickListener);
        } else {
            getActivity().findViewById(R.id.uber_account_divider).setVisibility(View.GONE);
            uberAccountRow.setVisibility(View.GONE);
        }

        getActivity().findViewById(R.id.rider_account_row)
                .setOnClickListener(mRiderAccountOnClickListener);

        getActivity().findViewById(R.id.gps_setting_link_row)
                .setOnClickListener(mGPSSettingsLinkRowOnClickListener);

        getActivity().findViewById(R.id.about_us_row)
                .setOnClickListener(mAboutUsRowOnClickListener);

        getActivity().findViewById(R.id.app_comment_row)
                .setOnClickListener(mAppCommentRowOnClickListener);

        getActivity().findViewById(R.id.privacy_policy_row)
                .setOnClickListener(mPrivacyPolicyRowOnClickListener);

        getActivity().findViewById(R.id.open_source_row)
                .setOnClickListener(mOpenSourceRowOnClickListener);
    }

    /**
     * Loads each stored setting into its field. onCreate calls it when there is no saved bundle,
     * so getActivity must already return the host.
     */
    public void updateMembersFromSharedPreference() {
        mUseGPSPref = locationPreference.isEnabled();
        // No default is passed here, so the 250 initializer is replaced by whatever
        // PreferenceHelper returns for a missing key.
        mFindNearByAgencyRadiusPref =
                PreferenceHelper.getIntegerPreference(getActivity(),
                                                      "find_nearest_radius");
        mCerebroOptIn =
                PreferenceHelper.getBooleanPreference(getActivity(),
                                                      "transit_opt_in");
        // Uses DEFAULT_DISTANCE_UNIT when distance_unit is missing.
        mDistanceUnitPref =
                PreferenceHelper.getIntegerPreference(getActivity(),
                                                      "distance_unit",
                                                      PreferenceHelper.DEFAULT_DISTANCE_UNIT);

        // The unlock flags are stored, so extras stay visible in later sessions once unlocked.
        mHasExtrasTraveler = PreferenceHelper.getBooleanPreference(getActivity(), "has_traveler_debug_access");
        mHasExtras = PreferenceHelper.getBooleanPreference(getActivity(), "has_extra_settings");
    }

    /**
     * Does not depend on mUseGPSPref. It sets the opt-in text colors, enables the checkbox and its
     * row, and attaches both the row and checkbox listeners.
     */
    protected void toggleGPSRelatedPrefs() {
        ColorStateList textColor =
                getResources().getColorStateList(R.color.text_color_text_state);

        ((TextView) getActivity().findViewById(R.id.location_tracking_pref))
                .setTextColor(textColor);
        ((TextView) getActivity().findViewById(R.id.location_tracking_details))
                .setTextColor(getResources().getColor(R.color.text_color));
        ((TextView) getActivity().findViewById(R.id.location_tracking_label))
                .setTextColor(textColor);

        getActivity().findViewById(R.id.location_tracking_pref).setEnabled(true);
        getActivity().findViewById(R.id.cerebro_opt_in_row)
                .setOnClickListener(mCerebroRowOnClickListener);
        getActivity().findViewById(R.id.cerebro_opt_in_row).setFocusable(true);
        getActivity().findViewById(R.id.cerebro_opt_in_row).setClickable(true);

        ((CheckBox) getActivity().findViewById(R.id.location_tracking_pref))
                .setOnCheckedChangeListener(mSwitchPreferenceChange);
    }

    protected void setGpsPrefSwitch() {
        SwitchCompat gpsSwitch = (SwitchCompat) getActivity().findViewById(R.id.gps_enabled_pref);

        // The listener is off while the switch is set from the field, so only the user's toggles
        // reach mLocationChangedListener and change the location preference.
        gpsSwitch.setOnCheckedChangeListener(null);
        gpsSwitch.setChecked(mUseGPSPref);

        toggleGPSRelatedPrefs();
        gpsSwitch.setOnCheckedChangeListener(mLocationChangedListener);
    }

    /**
     * Starts the activity through getActivity(), so the fragment must be attached.
     */
    protected void openIntent(Intent intent) {
        getActivity().startActivity(intent);
    }

    protected void showDistanceUnitSelectionDialog(LegacyBaseActivity activityRef, int selection) {
        // Each call replaces mCurrentDialog, so onPause can dismiss only the latest chooser.
        mCurrentDialog = new RiderDialogFragment();

        // The Messenger wraps the current mUiThreadHandle, so the dialog's messages reach the
        // handler built by the latest onResume. selection is the value highlighted when the dialog
        // opens.
        mCurrentDialog.setDialog(DialogHelper.getDistanceUnitChooserDialog(activityRef, fontUtil,
                                                                     new Messenger(mUiThreadHandle),
                                                                     selection));
        mCurrentDialog.show(activityRef.getSupportFragmentManager(), "distance_unit_chooser");
        // Set after show. From here onSaveInstanceState and onResume treat the chooser as open
        // until a CANCELED or SELECTED message clears the flag.
        mDistanceUnitChooserOpen = true;
    }

    protected void showNearByRadiusSelectionDialog(LegacyBaseActivity activityRef, int selection) {
        mCurrentDialog = new RiderDialogFragment();

        mCurrentDialog.setDialog(DialogHelper.getNearByRadiusChooserDialog(activityRef, fontUtil,
                                                                     new Messenger(mUiThreadHandle),
                                                                     selection));
        // Same flow as the distance chooser, using the radius messages and the radius_chooser tag.
        mCurrentDialog.show(activityRef.getSupportFragmentManager(), "radius_chooser");
        mNearByRadiusChooserOpen = true;
    }

    private void notifyTravelerOptInChanged() {
        // Explicit broadcast sent to LocationReceiver with the opt-in-changed action.
        Intent i = new Intent(getContext(), LocationReceiver.class)
                .setAction("com.ixnonia.android.rider.action.TRAVELER_OPT_IN_CHANGED");
        getContext().sendBroadcast(i);
    }
}
