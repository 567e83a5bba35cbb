/*
 * Builds the app's themed AlertDialogs and reports each user action back to the caller as a
 * Message sent through a Messenger. Every dialog starts from a builder wrapped in
 * R.style.ThemeDialog, and most use the shared header view from getCustomTitle. Button and choice
 * clicks call sendReturnMessage with one of the int codes declared here as the message's what. A
 * chosen index or value travels in arg1, and a Bundle rides in the message's obj. The welcome and
 * stop-alert dialogs also keep their state in their views: adapter selections, and a StopAlert
 * held as a view tag, which their listeners read and change.
 */
package com.ixnonia.android.rider.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.TransitChooserAdapterItem;
import com.ixnonia.android.rider.ui.adapter.RiderDialogAdapter;
import com.ixnonia.android.rider.ui.adapter.TransitChooserAdapter;
import com.ixnonia.android.rider.ui.fragment.TransitSystemFragment;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.transdata.model.StopAlert;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper class to generate a dialog
 *
 */
public class DialogHelper {

    /**
     * Log tag used by both sendReturnMessage overloads.
     */
    public static final String TAG = DialogHelper.class.getSimpleName();

    /**
     * Keys into the Bundle sent with a message: the StopAlert for STOP_ALERT_POSITIVE and
     * STOP_ALERT_CLEAR, and the selected agency list for WELCOME_DIALOG_GO_TO_MAP.
     */
    public static final String STOP_ALERT_BUNDLE = "stop_alert_bundle";
    public static final String WELCOME_DIALOG_SELECTION_BUNDLE = "preferred_agency";

    /**
     * The codes to return from this dialog
     */
    public static final int NETWORK_DIALOG_DISMISSED       = 983531;

    /**
     * CHOICE is sent on every row tap, with the radius value (not the row index) in arg1. SELECTED
     * is sent by the positive button and CANCELED by the negative button, both with zero args, so
     * the caller must keep the last CHOICE value itself.
     */
    public static final int NEARBY_RADIUS_CHOOSER_CHOICE   = 375423;
    public static final int NEARBY_RADIUS_CHOOSER_SELECTED = 938192;
    public static final int NEARBY_RADIUS_CHOOSER_CANCELED = 710283;

    /**
     * Same three-step protocol as the radius codes, except that arg1 of
     * DISTANCE_UNIT_CHOOSER_CHOICE carries the tapped row's position in the
     * distance_unit_chooser_items array.
     */
    public static final int DISTANCE_UNIT_CHOOSER_CHOICE   = 233232;
    public static final int DISTANCE_UNIT_CHOOSER_SELECTED = 847578;
    public static final int DISTANCE_UNIT_CHOOSER_CANCELED = 564465;

    /**
     * Sent by the discard-feedback dialog's positive and negative buttons, with zero args and no
     * bundle.
     */
    public static final int DISCARD_FEEDBACK_POSITIVE = 263743;
    public static final int DISCARD_FEEDBACK_NEGATIVE = 263742;

    /**
     * POSITIVE (save or update) and CLEAR (remove) carry the edited StopAlert under
     * STOP_ALERT_BUNDLE. NEGATIVE comes from the cancel button or a released back key and has no
     * payload.
     */
    public static final int STOP_ALERT_POSITIVE = 2000000;
    public static final int STOP_ALERT_NEGATIVE = 2000001;
    public static final int STOP_ALERT_CLEAR    = 2000002;

    /**
     * GO_TO_MAP is sent by the welcome dialog's positive button with the selected agencies under
     * WELCOME_DIALOG_SELECTION_BUNDLE. GO_TO_TRANSIT is sent by its negative button with no
     * payload.
     */
    public static final int WELCOME_DIALOG_GO_TO_TRANSIT = 1000000;
    public static final int WELCOME_DIALOG_GO_TO_MAP     = 1000001;

    /**
     * Retrieves a Dialog; a response message is sent through returnEnvelope when a button is pressed
     *
     * @param activity
     * @param returnEnvelope
     * @return
     */
    public static Dialog getRequiredSelectionDialog (final Activity activity, final Messenger returnEnvelope) {
        // The ContextThemeWrapper makes the builder and everything it inflates use
        // R.style.ThemeDialog instead of the activity's own theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.requires_selection_title);
        builder.setCustomTitle(title);
        builder.setMessage(R.string.requires_selection_body);

        // The code sent here is defined by TransitSystemFragment, not by this class, so that
        // fragment is the receiver that must recognise it.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, TransitSystemFragment.REQUIRED_SELECTION_DIALOG_DISMISSED, 0, 0);
            }
        });

        // The window animation is set on the created dialog, because the builder has no setting
        // for it and the dialog's window is available once create() returns.
        Dialog alertDialog = builder.create();
        // Set the animation to this dialog
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        return alertDialog;
    }

    /**
     * Has no cancel path of its own: the positive button runs whatever handler the caller passes,
     * and only the negative button is handled here. That button opens Wi-Fi settings and then
     * reports NETWORK_DIALOG_DISMISSED.
     */
    public static Dialog getNoNetworkDialog (final Activity activity,
                                             final Messenger returnEnvelope,
                                             final DialogInterface.OnClickListener netFunctionalOnClickHandler,
                                             final int startActivityRequestCode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.network_not_active_title);
        builder.setCustomTitle(title);
        builder.setMessage(R.string.network_not_active_body);

        // The caller's listener gets the standard dialog callback, and no message is sent for this
        // button, so any reply is the caller's job.
        builder.setPositiveButton(R.string.network_not_active_positive, netFunctionalOnClickHandler);

        builder.setNegativeButton(R.string.network_not_active_neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system Wi-Fi settings screen in a new task.
                Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // The caller's request code comes back to this activity's onActivityResult. The
                // dismissal message is sent right after launching, without waiting for that
                // result.
                activity.startActivityForResult(wifiIntent, startActivityRequestCode);

                // Send a message back - do not need an environment to determine success
                sendReturnMessage(returnEnvelope, NETWORK_DIALOG_DISMISSED, 0, 0);
            }
        });


        return builder.create();
    }
    /**
     * Retrieves a Dialog; a response message is sent through returnEnvelope when a choice or button is pressed
     * 
     * @param activity
     * @param fontUtil
     * @param returnEnvelope
     * @param selectedItemPos
     *  
     *
     * @return
     */
    public static Dialog getDistanceUnitChooserDialog (final Activity activity, final FontUtil fontUtil,
                                                       final Messenger returnEnvelope, final int selectedItemPos) {
        // Lists the entries of the distance_unit_chooser_items string array as single-choice rows.
        // selectedItemPos is a row index into that array and is both highlighted by the adapter
        // and passed as the checked item.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.distance_chooser_title);
        builder.setCustomTitle(title);

        final String [] unitChoices = activity.getResources().getStringArray(R.array.distance_unit_chooser_items);

        final RiderDialogAdapter arrayAdapter = new RiderDialogAdapter(activity,
                                                                        R.layout.dialog_chooser_item,
                                                                        unitChoices);
        // The regular font face is applied only on API 15 (ICE_CREAM_SANDWICH_MR1) and lower, and
        // newer versions keep the theme's font.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            arrayAdapter.setRegularTypeFace(fontUtil.getRegularFontFace());
        }

        // The adapter keeps its own selected position, which must agree with the checked item
        // given to setSingleChoiceItems. The click handler below keeps the two in step.
        arrayAdapter.setSelectedId(selectedItemPos);

        // A single-choice row tap does not close an AlertDialog, so each tap moves the adapter's
        // highlight, redraws the list and reports the row index. For example, tapping the second
        // row sends DISTANCE_UNIT_CHOOSER_CHOICE with arg1 = 1.
        builder.setSingleChoiceItems(arrayAdapter, selectedItemPos, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                arrayAdapter.setSelectedId(which);
                arrayAdapter.notifyDataSetChanged();

                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, DISTANCE_UNIT_CHOOSER_CHOICE, which, 0);
            }
        });

        // Confirms without sending the choice again: the receiver must use the index from the last
        // CHOICE message, or the original one if no row was tapped.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, DISTANCE_UNIT_CHOOSER_SELECTED, 0, 0);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, DISTANCE_UNIT_CHOOSER_CANCELED, 0, 0);
            }
        });

        return builder.create();
    }

    /**
     * Retrieves a Dialog; a response message is sent through returnEnvelope when a button is pressed
     * 
     * @param activity
     * @param returnEnvelope
     * @return
     */
    public static Dialog getDiscardFeedbackDialog(final Activity activity, final Messenger returnEnvelope) {
        // A plain yes/cancel confirmation. Each button sends its own code with zero args.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.discard_feedback_title);
        builder.setCustomTitle(title);
        builder.setMessage(R.string.discard_feedback_message);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, DISCARD_FEEDBACK_POSITIVE, 0, 0);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, DISCARD_FEEDBACK_NEGATIVE, 0, 0);
            }
        });

        return builder.create();
    }


    /**
     * Creates a Waiting Modal Dialog (spins with no interaction)
     *
     * @param activity
     * @param title
     * @param subTitle
     * @return
     */
    public static Dialog getWaitingModal(final Activity activity,
                                         final String title,
                                         final String subTitle) {

        // Has no title header, buttons or listeners, so it sends no messages. The caller must
        // dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));

        ViewGroup waitDialog = getLoadingView(activity);
        // A null title falls back to the loading_dialog_title string. An empty title is shown as
        // it is.
        String titleDisplay = (title != null) ? title : activity.getResources().getString(R.string.loading_dialog_title);
        TextView titleView = ((TextView) waitDialog.findViewById(android.R.id.text1));
        // The title is set only if the loading layout has a text1 view.
        if (titleView != null) {
            titleView.setText(titleDisplay);
        }

        // A null or empty subtitle hides text2 with GONE, so it takes no space. Any other value is
        // shown.
        TextView messageView    = ((TextView) waitDialog.findViewById(android.R.id.text2));
        boolean subTitleIsValid = (subTitle != null && subTitle.length() > 0);
        if (subTitleIsValid) {
            messageView.setText(subTitle);
        }
        messageView.setVisibility((subTitleIsValid) ? View.VISIBLE : View.GONE);

        builder.setView(waitDialog);


        return builder.create();

    }

    /**
     * Retrieves a Dialog; a response message is sent through returnEnvelope when a choice or button is pressed
     *
     * @param activity
     * @param fontUtil
     * @param returnEnvelope
     * @param selectedItem
     *  
     *
     * @return
     */
    public static Dialog getNearByRadiusChooserDialog (final Activity activity, final FontUtil fontUtil,
                                                       final Messenger returnEnvelope, final int selectedItem) {
        // Unlike the distance chooser, selectedItem here is a radius value from
        // near_by_radius_chooser_items, not a row index. The loop below turns it into the row to
        // check.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.nearby_radius_chooser_title);
        builder.setCustomTitle(title);

        // Row 0 stays checked when selectedItem matches no entry in the array.
        int selectedItemPos = 0;
        final int [] unitChoicesInt       = activity.getResources().getIntArray(R.array.near_by_radius_chooser_items);
        final String [] unitChoicesString = new String[unitChoicesInt.length];
        final String abbrev               = PreferenceHelper.getDistanceUnitAbbreviation(activity);

        // Builds each label by appending the distance abbreviation to the number, and records the
        // index whose value equals selectedItem. For example, with values {250, 500, 1000} and
        // selectedItem 500, row 1 is checked. If a value appears twice, the last match wins.
        for (int i = 0; i < unitChoicesInt.length; i++) {
            if (unitChoicesInt[i] == selectedItem) {
                selectedItemPos = i;
            }
            unitChoicesString[i] = (unitChoicesInt[i] + abbrev);
        }

        final RiderDialogAdapter arrayAdapter = new RiderDialogAdapter(activity,
                R.layout.dialog_chooser_item,
                unitChoicesString);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            arrayAdapter.setRegularTypeFace(fontUtil.getRegularFontFace());
        }

        // Reads the array again by the tapped index and sends the radius value itself in arg1, so
        // the receiver never needs the resource. Selecting row 2 of {250, 500, 1000} sends 1000.
        builder.setSingleChoiceItems(arrayAdapter, selectedItemPos, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                final int [] unitChoicesInt       = activity.getResources().getIntArray(R.array.near_by_radius_chooser_items);
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, NEARBY_RADIUS_CHOOSER_CHOICE, unitChoicesInt[which], 0);
            }
        });

        // Confirms with zero args. The receiver relies on the last NEARBY_RADIUS_CHOOSER_CHOICE
        // value, or on its own value if no row was tapped.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, NEARBY_RADIUS_CHOOSER_SELECTED, 0, 0);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, NEARBY_RADIUS_CHOOSER_CANCELED, 0, 0);
            }
        });

        return builder.create();
    }

    /**
     * Shows a multi-select list of agencies, or a waiting state while none are known yet. The
     * positive button sends the selected agencies, and the negative button always sends
     * GO_TO_TRANSIT. hasGivenUp switches the dialog to a message-only form with no list and no
     * positive button. pageToScrollTo of -1 or less leaves the list at its start.
     */
    public static Dialog getWelcomeDialog(final Activity activity, final FontUtil fontUtil, final String extraMessage,
                                          final ArrayList<TransitChooserAdapterItem> agencyList, final boolean isSearchingForGps,
                                          final boolean hasGivenUp, int pageToScrollTo,
                                          final Messenger returnEnvelope) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));

        TextView title = DialogHelper.getCustomTitle(activity);
        title.setText(R.string.welcome_to_rider_title);
        builder.setCustomTitle(title);

        ViewGroup agencyChooserView = getWelcomeView(activity);

        // extraMessage is shown in the welcome layout's text1 view.
        TextView textView = ((TextView) agencyChooserView.findViewById(android.R.id.text1));
        textView.setText(extraMessage);

        // Place this view into the Dialog
        builder.setView(agencyChooserView);

        // Add an adapter to show the individual agencies available
        final TransitChooserAdapter adapter = new TransitChooserAdapter(activity,
                                                                        R.layout.transit_chooser_item,
                                                                        R.layout.singleline_adapter_header,
                                                                        R.layout.loading_list_item);
        // Header and item typefaces are set only on API 15 and lower, as in the choosers.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            adapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
            adapter.setItemTypeFace(fontUtil.getRegularFontFace());
        }
        // A non-empty list shows the agency list and its divider. Three or more agencies also show
        // the select-all control. For example, two agencies give no select-all, and three give
        // one.
        if (agencyList != null && agencyList.size() > 0){
            // If there are results - then add them to the adapter
            for(TransitChooserAdapterItem item : agencyList) {
                adapter.addItem(item);
            }

            agencyChooserView.findViewById(R.id.transit_systems).setVisibility(View.VISIBLE);
            agencyChooserView.findViewById(R.id.list_divider).setVisibility(View.VISIBLE);
            if (agencyList.size() >= 3){
                agencyChooserView.findViewById(R.id.select_all_transit_divider).setVisibility(View.VISIBLE);
                agencyChooserView.findViewById(R.id.select_all_transit).setVisibility(View.VISIBLE);
            }

        }
        else {
            // With no agencies and searching abandoned, the list, GPS text, spinner, waiting
            // column and divider are all hidden. Each view is null-checked before it is hidden.
            if (hasGivenUp) {
                View transitSystems = agencyChooserView.findViewById(R.id.transit_systems);
                if (transitSystems != null) {
                    transitSystems.setVisibility(View.GONE);
                }
                View giveUpTextView = agencyChooserView.findViewById(android.R.id.text2);
                if (giveUpTextView != null) {
                    giveUpTextView.setVisibility(View.GONE);
                }
                View progressBar = agencyChooserView.findViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                View waitingForLocation = agencyChooserView.findViewById(R.id.waiting_for_location_column);
                if (waitingForLocation != null) {
                    waitingForLocation.setVisibility(View.GONE);
                }
                View listDivider = agencyChooserView.findViewById(R.id.list_divider);
                if (listDivider != null) {
                    listDivider.setVisibility(View.GONE);
                }
            }
            else {
                // Show the spinner when we are finding ixnonia systems
                agencyChooserView.findViewById(R.id.waiting_for_location_column).setVisibility(View.VISIBLE);
                // Still searching: the waiting column and spinner are shown, and the GPS text is
                // shown only while isSearchingForGps is true.
                agencyChooserView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                // If we are still searching in the gps - show this to the user
                agencyChooserView.findViewById(android.R.id.text2).setVisibility(isSearchingForGps ? View.VISIBLE : View.GONE);

            }
        }
        // The adapter is attached only when the list may still be used. Later code finds it again
        // through the ListView instead of keeping the local reference.
        if (!hasGivenUp) {
            ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).setAdapter(adapter);
            // Any index 0 or above scrolls the list to that row, and -1 leaves it where it is.
            if (pageToScrollTo > -1) {
                ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).setSelection(pageToScrollTo);
            }
        }

        // The listener gets only the DialogInterface, so it finds the ListView in the dialog's
        // window and takes the adapter from it to read the current selection.
        builder.setPositiveButton(R.string.welcome_to_rider_positive, new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                AlertDialog alertDialog = ((AlertDialog)dialog);
                ListView listView = (ListView)alertDialog.getWindow().findViewById(R.id.transit_systems);
                TransitChooserAdapter adapter = (TransitChooserAdapter)listView.getAdapter();

                ArrayList<TransitChooserAdapterItem> items = adapter.getSelection();

                String systems_added = "";
                for(TransitChooserAdapterItem item : items) {
                    systems_added +=  ((systems_added.length() > 0) ? ", " : "") + item.getAgencyName();
                }

                // The selected items are put in the bundle as a parcelable ArrayList under
                // WELCOME_DIALOG_SELECTION_BUNDLE.
                Bundle preferredAgencyList = new Bundle();
                preferredAgencyList.putParcelableArrayList(WELCOME_DIALOG_SELECTION_BUNDLE, items);

                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, WELCOME_DIALOG_GO_TO_MAP, 0,
                                                  0, preferredAgencyList);
            }
        });

        // When searching has been given up this is the only visible button and shows OK. Either
        // way it sends GO_TO_TRANSIT.
        builder.setNegativeButton(hasGivenUp ? android.R.string.ok : R.string.welcome_to_rider_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Send a message back - do not need an environment
                sendReturnMessage(returnEnvelope, WELCOME_DIALOG_GO_TO_TRANSIT, 0, 0);
            }
        });
        // The concrete AlertDialog is kept so the listeners below can reach its buttons.
        final AlertDialog welcomeDialog = builder.create();

        // getButton works only once the dialog's views exist, so the first enable/disable of the
        // positive button is done when the dialog is shown.
        welcomeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button starts enabled only if something is already selected. In the
                // given-up form it is both disabled and hidden.
                if (!hasGivenUp) {
                    if (((TransitChooserAdapter)((ListView)welcomeDialog.findViewById(R.id.transit_systems)).getAdapter()).getSelectionCount() > 0) {
                        welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                    else {
                        welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
                else {
                    welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        // Item taps and select-all are wired only when the list is in use, matching the adapter
        // attachment above.
        if (!hasGivenUp) {
            // Set a Listener on the agency list item click so we can check them and enable the dialog button
            ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each tap flips the tapped item's selected flag, redraws the list, then
                    // enables the positive button only if at least one item is still selected.
                    boolean currentSelectionState = ((TransitChooserAdapterItem) adapterView.getAdapter().getItem(i)).isSelected();
                    ((TransitChooserAdapterItem) adapterView.getAdapter().getItem(i)).setSelected(!currentSelectionState);

                    ((TransitChooserAdapter) adapterView.getAdapter()).notifyDataSetChanged();

                    List<TransitChooserAdapterItem> selectedItems = ((TransitChooserAdapter) adapterView.getAdapter()).getSelection();
                    // If there are no saelections - make sure to disable the dialog OK button
                    if (selectedItems == null || selectedItems.size() == 0) {
                        welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });

            // Toggles between selecting all and clearing all. It clears only when every item is
            // already selected. For example, with four agencies: 4 selected clears them and
            // disables the positive button, while 2 selected selects all four and enables it.
            agencyChooserView.findViewById(R.id.select_all_transit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SparseArray<TransitChooserAdapterItem> itemList = ((TransitChooserAdapter) ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).getAdapter()).getItems();
                    if (itemList != null) {
                        int selectionSize = ((TransitChooserAdapter) ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).getAdapter()).getSelectionCount();
                        boolean isDeSelectAll = (selectionSize != 0 && selectionSize == itemList.size()) ? true : false;

                        if (isDeSelectAll) {
                            ((TransitChooserAdapter) ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).getAdapter()).clearSelections();
                        } else {
                            ((TransitChooserAdapter) ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).getAdapter()).selectAll();
                        }
                        ((TransitChooserAdapter) ((ListView) agencyChooserView.findViewById(R.id.transit_systems)).getAdapter()).notifyDataSetChanged();

                        if (isDeSelectAll) {
                            welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            welcomeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            });
        }

        return welcomeDialog;
    }

    /**
     * Edits one StopAlert: the radio buttons choose its lead time in minutes, and the buttons send
     * it back. A rowId above 0 is an existing alert, which gets an Update label and an extra
     * Remove button. Otherwise the button reads Save and there is no Remove.
     */
    public static Dialog getStopAlertDialog(final Activity activity, final StopAlert selection,
            final Messenger returnEnvelope) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThemeDialog));
        TextView title                    = getCustomTitle(activity);
        title.setText(R.string.stop_alert_title);
        builder.setCustomTitle(title);

        // The StopAlert is held as the root view's tag. The radio listener writes the chosen time
        // into it, and the positive and neutral buttons read that same object back.
        final ViewGroup stopAlertView = getStopAlertView(activity);
        stopAlertView.setTag(selection);

        // The format string is filled with three values in order: route display name, minutes
        // text, stop display name. The result is rendered as HTML.
        final String displayString = activity.getResources().getString(R.string.stop_alert_route_label);

        final TextView routeName = ((TextView) stopAlertView.findViewById(android.R.id.text1));

        builder.setView(stopAlertView);
        builder.setPositiveButton(((selection.getRowId() > 0) ? R.string.stop_alert_update_button_label : R.string.stop_alert_save_button_label),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                StopAlert selection = (StopAlert)stopAlertView.getTag();

                Bundle stopAlert = new Bundle();
                stopAlert.putParcelable(STOP_ALERT_BUNDLE, selection);

                // Send a message back - responsible for creating the stop alerts
                sendReturnMessage(returnEnvelope, STOP_ALERT_POSITIVE,0, 0, stopAlert);
            }
        });

        // The back key is consumed on both press and release, so the dialog's own back handling
        // does not run. STOP_ALERT_NEGATIVE is sent only on ACTION_UP, giving one message per
        // press.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        sendReturnMessage(returnEnvelope, STOP_ALERT_NEGATIVE,0, 0);
                    }
                    return true;
                }
                return false;
            }
        });
        // Cancel sends the same code as the back key.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                sendReturnMessage(returnEnvelope, STOP_ALERT_NEGATIVE,0, 0);
            }
        });

        // Remove is offered only for alerts with a rowId above 0. It sends the tagged StopAlert
        // with STOP_ALERT_CLEAR.
        if (selection.getRowId() > 0) {
            builder.setNeutralButton(R.string.stop_alert_remove_button_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    StopAlert selection = (StopAlert) stopAlertView.getTag();

                    Bundle stopAlert = new Bundle();
                    stopAlert.putParcelable(STOP_ALERT_BUNDLE, selection);

                    sendReturnMessage(returnEnvelope, STOP_ALERT_CLEAR, 0, 0, stopAlert);
                }
            });
        }

        // Buttons exist only after the dialog's views are built, so the positive button's starting
        // state is set in onShow. It is enabled only if the alert already has a time above 0.
        final AlertDialog stopAlertDialog = builder.create();
        stopAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (selection.getAlertTime() > 0) {
                    stopAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                else {
                    stopAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        // Maps a stored time of 5, 10, 15, 20, 25 or 30 to its radio button id. Any other value
        // leaves 0, and no button is checked. For example, 15 checks stop_alert_time_15_min.
        int listSelection = 0;
        switch(selection.getAlertTime()) {
            case 5:  listSelection = R.id.stop_alert_time_5_min;  break;
            case 10: listSelection = R.id.stop_alert_time_10_min; break;
            case 15: listSelection = R.id.stop_alert_time_15_min; break;
            case 20: listSelection = R.id.stop_alert_time_20_min; break;
            case 25: listSelection = R.id.stop_alert_time_25_min; break;
            case 30: listSelection = R.id.stop_alert_time_30_min; break;
            default: break;
        }

        // Each button's tag holds its minutes as an Integer, which the listener reads back as the
        // new alert time.
        final RadioButton fiveMin        = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_5_min));
        fiveMin.setTag(5);
        final RadioButton tenMin         = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_10_min));
        tenMin.setTag(10);
        final RadioButton fifteenMin     = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_15_min));
        fifteenMin.setTag(15);
        final RadioButton twentyMin      = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_20_min));
        twentyMin.setTag(20);
        final RadioButton twentyFiveMin  = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_25_min));
        twentyFiveMin.setTag(25);
        final RadioButton thirtyMin      = ((RadioButton)stopAlertView.findViewById(R.id.stop_alert_time_30_min));
        thirtyMin.setTag(30);

        // With no time set, a blank placeholder fills the minutes slot. Otherwise the minutes are
        // wrapped in u tags, which Html.fromHtml renders as underlined text.
        String mins =  (selection.getAlertTime() <= 0) ? " ____ minutes" : "<u>" + selection.getAlertTime() + " minutes </u>";
        routeName.setText(Html.fromHtml(String.format(displayString, selection.getRouteDisplayName(), mins, selection.getStopDisplayName())));

        // Exclusivity is enforced here by hand. When a button turns on, all six are unchecked and
        // the tapped one is checked again. The unchecks call this listener with isChecked false,
        // which it ignores.
        final CompoundButton.OnCheckedChangeListener radioClick = new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // The tag set above gives the minutes. For example, tapping the 20-minute
                    // button gives time = 20.
                    int time = (Integer) buttonView.getTag();

                    fiveMin.setChecked(false);
                    tenMin.setChecked(false);
                    fifteenMin.setChecked(false);
                    twentyMin.setChecked(false);
                    twentyFiveMin.setChecked(false);
                    thirtyMin.setChecked(false);

                    buttonView.setChecked(true);

                    // Writes the new time into the tagged StopAlert, so a later positive or remove
                    // click sends it.
                    StopAlert alert = (StopAlert)stopAlertView.getTag();
                    alert.setAlertTime(time);

                    String timeDisplay = "<u>" + time + " minutes</u>";
                    routeName.setText(Html.fromHtml(String.format(displayString, selection.getRouteDisplayName(), timeDisplay, selection.getStopDisplayName())));
                    // Any checked time makes saving possible, so the positive button is enabled
                    // even if it started disabled in onShow.
                    stopAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        };

        // The stored time is pre-checked before the listeners are attached, so the initial check
        // does not run the listener or rewrite the label.
        if (listSelection > 0) {
            ((RadioButton)stopAlertView.findViewById(listSelection)).setChecked(true);
        }
        fiveMin.setOnCheckedChangeListener(radioClick);
        tenMin.setOnCheckedChangeListener(radioClick);
        fifteenMin.setOnCheckedChangeListener(radioClick);
        twentyMin.setOnCheckedChangeListener(radioClick);
        twentyFiveMin.setOnCheckedChangeListener(radioClick);
        thirtyMin.setOnCheckedChangeListener(radioClick);

        return stopAlertDialog;
    }

    /**
     * Convenience function to send a message
     * 
     * @param returnEnvelope
     * @param what
     * @param arg1
     * @param arg2
     */
    public static void sendReturnMessage(final Messenger returnEnvelope, final int what, final int arg1,
                                         final int arg2) {
        // Message.obtain with a null handler creates a message whose delivery is handled by the
        // Messenger. returnEnvelope must be non-null, or the send call throws a
        // NullPointerException.
        try {
            Log.d(TAG, "Send response");
            returnEnvelope.send(Message.obtain(null, what, arg1, arg2));
        } catch (final RemoteException e) {
            // A RemoteException is only logged, so a receiver that is gone does not crash the
            // click handler, and the reply is lost.
            Log.e(TAG, "Dialog died sending response");
        }
    }

    /**
     * The Bundle is passed as the message's obj, not set with setData, so receivers must read
     * msg.obj and cast it to Bundle. Unlike the other overload, this one does not log each send.
     */
    public static void sendReturnMessage(final Messenger returnEnvelope, final int what, final int arg1,
            final int arg2, final Bundle bindle) {
        try {
            returnEnvelope.send(Message.obtain(null, what, arg1, arg2, bindle));
        } catch (final RemoteException e) {
            Log.e(TAG, "Dialog died sending response");
        }
    }

    /**
     * Retrieves a specific header view for all dialogs within the application
     * 
     * @param context
     * @return
     */
    protected static TextView getCustomTitle(final Context context) {
        // Inflates a fresh header each call with no parent, because a single view can be attached
        // to only one dialog.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView title          = (TextView) inflater.inflate(R.layout.dialog_header, null);
        return title;
    }

    /**
     * Inflated with no parent, as a new view per call. The welcome dialog looks up text1, text2,
     * the progress bar and the list views inside it.
     */
    protected static ViewGroup getWelcomeView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup waitDialog    = (ViewGroup) inflater.inflate(R.layout.dialog_welcome, null);
        return waitDialog;
    }

    /**
     * The waiting modal looks up text1 and text2 inside this view.
     */
    protected static ViewGroup getLoadingView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup waitDialog    = (ViewGroup) inflater.inflate(R.layout.dialog_loading, null);
        return waitDialog;
    }

    /**
     * The stop-alert dialog expects text1 and the six stop_alert_time radio buttons inside this
     * view.
     */
    protected static ViewGroup getStopAlertView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup waitDialog    = (ViewGroup) inflater.inflate(R.layout.dialog_stop_alerts, null);
        return waitDialog;
    }
}
