package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.android.rider.util.ServerSetting;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.adapter.FeedbackSpinnerAdapter;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.Feedback;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.service.FeedbackApi;

import java.util.ArrayList;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Feedback Fragment.
 * 
 */
public class FeedbackFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    @Inject FontUtil fontUtil;
    @Inject ToastUtil toastUtil;
    /**
     * Various feedback types
     */
    protected int mType;

    /**
     * Email provided at panel open or as entered
     */
    protected String mUserEmail = null;

    /**
     * TextWatcher to cache email prior to fragment lifecycle changes
     */
    protected TextWatcher mEmailWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            mUserEmail = s.toString();
        }

    };

    /**
     * Saved feedback message prior to rotations/etc
     */
    protected String mFeedbackMessage = null;

    /**
     * TextWatcher that saves user comments
     */
    protected TextWatcher mCommentWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            mFeedbackMessage = s.toString();
        }

    };

    /**
     * Array of preferred agencies (slugs)
     */
    protected ArrayList<String> mPreferredAgencies = null;

    /**
     * Slugs of the spinner's entries, in its order; a preferred slug with no loaded agency has no
     * entry
     */
    protected ArrayList<String> mSpinnerAgencySlugs = new ArrayList<String>();

    /**
     * Array of agencies loaded from the content provider
     */
    protected SparseArray<Agency> mAgencies = null;

    /**
     * Currently selected agency
     */
    protected int mSelectedAgency = -1;

    /**
     * Spinner ItemSelectedListener
     */
    protected AdapterView.OnItemSelectedListener mSpinnerChange =
            new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent,
                                           View v,
                                           int position,
                                           long id) {
                    mSelectedAgency = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            };

    /**
     * Agencies loaded? (need this for activity lifecycle)
     */
    protected boolean mAgenciesLoaded = false;

    /**
     * Discard dialog open or not
     */
    protected boolean mDiscardDialogOpen = false;

    /**
     * Sending dialog open or not
     */
    protected boolean mSendingDialogOpen = false;

    /**
     * Pending feedback ID
     */
    protected int mPendingFeedbackID = -1;

    /**
     * Indicates whether or not the agency list on the feedback fragment is formatted
     */
    protected boolean mIsAgencySpinnerLoaded = false;

    /**
     * Has the fragment requested a refresh of the current agencies?
     */
    protected boolean mHasCheckedAgency = false;

    /**
     * Handle to agency observer
     */
    protected AgencyObserver mAgencyObserver = null;

    /**
     * Loading dialog
     */
    protected RiderDialogFragment mLoadingDialog;

    /**
     * Handle to UI thread
     */
    protected Handler mUiThreadHandle;

    protected static final int AGENCY_LOADER = 100;

    /**
     * Restores from the saved bundle take precedence over the launching intent, so a rotation
     * keeps the user's type, entries and dialog flags rather than resetting to the intent's
     * values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {

            // Restore saved state
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_FEEDBACK_TYPE)) {
                // Each key is checked before reading so that a bundle lacking a key leaves the
                // field at its declared default, for example -1 for the selected agency and
                // pending ID.
                mType = savedInstanceState.getInt(BundleKeys.FeedbackFragment.LAST_SEEN_FEEDBACK_TYPE);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_USER_EMAIL)) {
                mUserEmail = savedInstanceState.getString(BundleKeys.FeedbackFragment.LAST_SEEN_USER_EMAIL);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_USER_MESSAGE)) {
                mFeedbackMessage = savedInstanceState.getString(BundleKeys.FeedbackFragment.LAST_SEEN_USER_MESSAGE);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_USER_PREFERRED_AGENCY)) {
                mPreferredAgencies = savedInstanceState.getStringArrayList(BundleKeys.FeedbackFragment.LAST_SEEN_USER_PREFERRED_AGENCY);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES)) {
                mAgencies = savedInstanceState.getSparseParcelableArray(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_SELECTED_AGENCIES)) {
                mSelectedAgency = savedInstanceState.getInt(BundleKeys.FeedbackFragment.LAST_SEEN_SELECTED_AGENCIES);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES_LOADED)) {
                mAgenciesLoaded = savedInstanceState.getBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES_LOADED);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_DISCARD_DIALOG_OPEN)) {
                mDiscardDialogOpen = savedInstanceState.getBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_DISCARD_DIALOG_OPEN);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_SENDING_DIALOG_OPEN)) {
                mSendingDialogOpen = savedInstanceState.getBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_SENDING_DIALOG_OPEN);
            }
            if (savedInstanceState.containsKey(BundleKeys.FeedbackFragment.LAST_SEEN_PENDING_FEEDBACK_ID)) {
                mPendingFeedbackID = savedInstanceState.getInt(BundleKeys.FeedbackFragment.LAST_SEEN_PENDING_FEEDBACK_ID);
            }
        }
        else {
            // No saved state, but perhaps we do have values in the activity intent
            Intent intent = getActivity().getIntent();
            // With no extras, mType stays 0, which this class treats as app feedback, so the
            // agency loader is not started.
            if ((intent != null) && (intent.getExtras() != null)) {
                Bundle args = intent.getExtras();
                mType = args.getInt(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE);
            }

            // Only the agency feedback type needs the agency loader
            if (mType == Feedback.TYPE_AGENCY_FEEDBACK) {

                // The loader is only initialised on a fresh create; after a restore, mAgencies
                // comes from the bundle and the content observer restarts the loader on resume.
                LoaderManager loader = getLoaderManager();
                if (loader != null) {
                    loader.initLoader(AGENCY_LOADER, null, this);
                }
            }

        }

        // Because this fragment allows for a custom 'action view' for the
        // actionbar, we need to warn the compatibility package
        setHasOptionsMenu(true);

    }

    /**
     * Only hides or shows form fields and picks the comment hint by type; text and spinner
     * contents are filled later by updateLayout once agencies arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_feedback,
                container,
                false);

        // Show/hide necessary form elements
        if (mType != 1) {
            root.findViewById(R.id.feedback_agency).setVisibility(View.GONE);
            ((EditText) root.findViewById(R.id.comments)).setHint(getString(R.string.fragment_feedback_application_hint));
        }
        else {
            ((EditText) root.findViewById(R.id.comments)).setHint(getString(R.string.fragment_feedback_transit_system_hint));
        }

        // Forces the root to fill its parent regardless of what the layout file declares.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;

    }

    /**
     * The handler is rebuilt on every resume, so the discard dialog and the agency observer always
     * post to a handler tied to the current instance.
     */
    @Override
    public void onResume() {

        super.onResume();

        mUiThreadHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Messages come back from the discard dialog through the Messenger built in
                // exitOnDiscard. Both codes clear mDiscardDialogOpen; the second also finishes the
                // activity.
                switch (msg.what) {

                    case DialogHelper.DISCARD_FEEDBACK_NEGATIVE:
                        mDiscardDialogOpen = false;
                        break;
                    case DialogHelper.DISCARD_FEEDBACK_POSITIVE:

                        // The activity may already be gone when the message arrives, so finish is
                        // guarded.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                        mDiscardDialogOpen = false;
                        break;
                    default:
                        break;

                }
            }

        };

        // Add content observers
        mAgencyObserver = new AgencyObserver(mUiThreadHandle);
        // Registered here and unregistered in onPause, so agency changes restart the loader only
        // while the fragment is visible. Descendant URIs also trigger it.
        getActivity().getContentResolver().registerContentObserver(TransDataContract.Agency.CONTENT_URI,
                true,
                mAgencyObserver);

        // Post-rotation discard dialog
        if (mDiscardDialogOpen) {
            exitOnDiscard();
        }

        // The sending dialog is restored only while a request is marked pending by ID; the flag
        // alone is not enough.
        if ((mSendingDialogOpen) && (mPendingFeedbackID > -1)) {
            showSendingDialog();
        }

    }

    /**
     * Renders the action menu
     * 
     * @param menu
     * @param mInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mInflater) {

        super.onCreateOptionsMenu(menu, mInflater);

        // Inflate action bar
        mInflater.inflate(R.menu.feedback_menu, menu);

    }

    /**
     * Special magic is required to configure custom action views in android,
     * so we use onPrepareOptionsMenu in order to set the listener
     * 
     * @param menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Set custom properties for action view
        MenuItem sendButton = menu.findItem(R.id.send_feedback);
        if (sendButton != null) {

            TextView actionLayout = (TextView) MenuItemCompat.getActionView(sendButton);

            // On API 15 and below the light typeface is set on the action view explicitly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                actionLayout.setTypeface(fontUtil.getLightFontFace());
            }

            actionLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    send();
                }

            });

        }

    }

    /**
     * Deals with various action bar choices
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the activity or other fragments handle every item; the send button
        // is handled by its own click listener.
        return false; // No default actions required
    }

    /**
     * Must mirror onResume's registration. The observer is replaced on each resume, so a pause
     * without a matching resume would unregister a stale instance.
     */
    public void onPause() {

        super.onPause();

        // Remove content observer
        getActivity().getContentResolver().unregisterContentObserver(mAgencyObserver);

    }

    /**
     * Save fragment data when Android destroys us
     * 
     * @param outState the save instance state
     */
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt(BundleKeys.FeedbackFragment.LAST_SEEN_FEEDBACK_TYPE, mType);
        if (mUserEmail != null) {
            outState.putString(BundleKeys.FeedbackFragment.LAST_SEEN_USER_EMAIL, mUserEmail);
        }
        if (mFeedbackMessage != null) {
            outState.putString(BundleKeys.FeedbackFragment.LAST_SEEN_USER_MESSAGE, mFeedbackMessage);
        }
        if (mPreferredAgencies != null) {
            outState.putStringArrayList(BundleKeys.FeedbackFragment.LAST_SEEN_USER_PREFERRED_AGENCY, mPreferredAgencies);
        }
        if (mAgencies != null) {
            outState.putSparseParcelableArray(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES,
                    mAgencies);
        }
        outState.putInt(BundleKeys.FeedbackFragment.LAST_SEEN_SELECTED_AGENCIES, mSelectedAgency);
        outState.putBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_AGENCIES_LOADED, mAgenciesLoaded);
        outState.putBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_DISCARD_DIALOG_OPEN, mDiscardDialogOpen);
        outState.putBoolean(BundleKeys.FeedbackFragment.LAST_SEEN_SENDING_DIALOG_OPEN, mSendingDialogOpen);
        outState.putInt(BundleKeys.FeedbackFragment.LAST_SEEN_PENDING_FEEDBACK_ID, mPendingFeedbackID);

    }

    /**
     * Destroys the agency loader through the activity's loader manager, which is the one
     * restartLoader uses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
    }

    /**
     * Updates fragment layout; sets up form fields and builds list of agencies
     */
    protected void updateLayout() {

        // Populate agency spinner
        if (mType == Feedback.TYPE_AGENCY_FEEDBACK) {
            // Requires both the provider agencies and the preferred slugs; until both exist the
            // spinner keeps its previous adapter.
            if (!mIsAgencySpinnerLoaded && ((mAgencies != null) && (mPreferredAgencies != null))) {

                // Build array of agencies; first check for preferred agencies....
                final ArrayList<String> userAgencies = new ArrayList<String>();
                mSpinnerAgencySlugs = new ArrayList<String>();
                // Order follows mPreferredAgencies, not the provider's sort order. For each slug,
                // the first agency whose name matches contributes its long name. For example,
                // preferred ["b","a"] gives spinner entries in b, a order.
                int mSize = mAgencies.size();
                for (String agency : mPreferredAgencies) {
                    for (int i = 0; i < mSize; i++) {
                        if (mAgencies.get(i).getName().compareTo(agency) == 0) {
                            userAgencies.add(mAgencies.get(i).getLongName());
                            mSpinnerAgencySlugs.add(agency);
                            break;
                        }

                    }
                }

                // Just in case, if the array is empty (meaning we couldn't match a preferred agency)
                if (userAgencies.size() == 0) {
                    userAgencies.add("Could not find agencies");
                    mAgenciesLoaded = false;
                }

                // Set spinner adapter
                FeedbackSpinnerAdapter<String> spinnerAdapter = new FeedbackSpinnerAdapter<String>(getActivity(),
                        R.layout.spinner_item,
                        userAgencies,
                        fontUtil.getRegularFontFace());
                // The restored selection is applied before the listener is attached, so restoring
                // it does not depend on a listener callback.
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                ((Spinner) getActivity().findViewById(R.id.feedback_agency)).setAdapter(spinnerAdapter);

                // On activity recreate, if a user has selected their agency, 
                // go ahead and select the spinner item
                if (mSelectedAgency > -1) {
                    ((Spinner) getActivity().findViewById(R.id.feedback_agency)).setSelection(mSelectedAgency);
                }

                // Set on change listener
                ((Spinner) getActivity().findViewById(R.id.feedback_agency)).setOnItemSelectedListener(mSpinnerChange);

                // Set the loaded flag so we rebuild this section as few times as possible
                mIsAgencySpinnerLoaded = true;

            }
        }

        ((EditText) getActivity().findViewById(R.id.email)).addTextChangedListener(mEmailWatcher);
        ((EditText) getActivity().findViewById(R.id.comments)).addTextChangedListener(mCommentWatcher);

        // Set user email, if available
        if (mUserEmail != null) {
            ((EditText) getActivity().findViewById(R.id.email)).removeTextChangedListener(mEmailWatcher);
            ((EditText) getActivity().findViewById(R.id.email)).setText(mUserEmail);
            ((EditText) getActivity().findViewById(R.id.email)).addTextChangedListener(mEmailWatcher);
        }

        // Set user comment, if available
        if (mFeedbackMessage != null) {
            ((EditText) getActivity().findViewById(R.id.comments)).removeTextChangedListener(mCommentWatcher);
            ((EditText) getActivity().findViewById(R.id.comments)).setText(mFeedbackMessage);
            ((EditText) getActivity().findViewById(R.id.comments)).addTextChangedListener(mCommentWatcher);
        }

    }

    /**
     * This method validates the form and sends the feedback
     * to the server.
     */
    protected void send() {

        boolean inError = false;
        String errorMsg = null;

        // Show sending dialog
        showSendingDialog();

        // Extract form values
        String agencySlug = "demo"; // default slug
        if (mType == Feedback.TYPE_AGENCY_FEEDBACK) {

            // Agency feedback needs both a spinner selection and a successful agency load. The
            // placeholder entry clears mAgenciesLoaded, so it can never be sent.
            if ((mSelectedAgency > -1) && mAgenciesLoaded) {
                agencySlug = getAgencyNameFromPosition(mSelectedAgency);
            }
            else {
                inError = true;
                errorMsg = getString(R.string.fragment_error_no_agency);
            }
        }
        else {
            // App feedback uses the first preferred slug, or "demo" when none are set.
            if (mPreferredAgencies != null) {
                agencySlug = mPreferredAgencies.get(0); // Use the first preferred agency
            }
        }

        // Issue feedback to server if all validation passes
        if (!inError) {
            if ((mUserEmail != null) && (isEmailValid(mUserEmail))) {
                if ((mFeedbackMessage != null) && (mFeedbackMessage.length() > 0)) {
                    sendFeedback(mType, agencySlug, mUserEmail, mFeedbackMessage);
                }
                else {
                    inError = true;
                    errorMsg = getString(R.string.fragment_error_no_comment);
                }
            }
            else {
                inError = true;
                errorMsg = getString(R.string.fragment_error_no_email);
            }
        }

        if (inError) {
            dismissSendingDialog();
            toastUtil.showPrettyToast(errorMsg, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Dismiss the sending dialog
     */
    protected void dismissSendingDialog() {

        // Dismissing with state loss allowed lets this run from the network callback after
        // onSaveInstanceState without throwing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Contacts the server to report feedback. Hooked to API method call.
     * 
     * @param feedbackType (1 for agency feedback, otherwise app feedback)
     * @param agencySlug slug of agency that the rider wants feedback for
     * @param userEmail email address of the user (required)
     * @param message feedback message
     */
    protected void sendFeedback(int feedbackType, String agencySlug, String userEmail, String message) {

        // Get some device info
        String deviceOs = "android: " + android.os.Build.VERSION.RELEASE;
        String deviceModel = android.os.Build.MODEL;
        String versionCode = "1.7.6";

        // Create our retrofit adapter
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(ServerSetting.endpoint("https://" + String.format("%s.rider-feedback.example", agencySlug))).build();
        FeedbackApi feedbackApi = adapter.create(FeedbackApi.class);

        // Execute our asynchronous query
        feedbackApi.sendFeedback(
                agencySlug,
                feedbackType,
                message,
                userEmail,
                deviceOs,
                deviceModel,
                versionCode,
                new Callback<String>() {

                    // While the fragment is attached, success and failure both dismiss the
                    // dialog, clear the pending flag, toast and finish the activity.
                    @Override
                    public void success(String t, Response rspns) {

                        // A reply that comes after a rotation or after leaving finds this
                        // fragment detached, with no activity left to tell or finish.
                        if (!isAdded()) {
                            return;
                        }

                        // Feedback success
                        dismissSendingDialog();
                        mSendingDialogOpen = false;
                        toastUtil.showPrettyToast(getString(R.string.fragment_feedback_service_success),
                                Toast.LENGTH_LONG);

                        // Finish our activity after a successful submission
                        getActivity().finish();

                    }

                    @Override
                    public void failure(RetrofitError re) {

                        if (!isAdded()) {
                            return;
                        }

                        // Feedback error
                        dismissSendingDialog();
                        mSendingDialogOpen = false;

                        toastUtil.showPrettyToast(getString(R.string.fragment_feedback_service_error),
                                Toast.LENGTH_LONG);

                        // Finish our activity
                        getActivity().finish();

                    }
                }
                );

    }

    /**
     * Ensures data required to send feedback is available
     * 
     * @return true if empty, false otherwise
     */
    public boolean isEmpty() {

        return ((mUserEmail == null)
                && (mFeedbackMessage == null)
                && (mSelectedAgency == -1)
                && (!mAgenciesLoaded));

    }

    /**
     * Helper that validates email formatting
     * 
     * @param email string to test against regexes
     * @return true if string matches email regex
     */
    public boolean isEmailValid(String email) {

        // Uses the platform's EMAIL_ADDRESS pattern and must match the whole string; null input is
        // rejected earlier by send.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    /**
     * When any data has been entered and the user chooses
     * to not send, allow them to discard.
     */
    public void exitOnDiscard() {

        RiderDialogFragment currentDialog = new RiderDialogFragment();
        currentDialog.setDialog(DialogHelper.getDiscardFeedbackDialog(getActivity(), new Messenger(mUiThreadHandle)));
        currentDialog.show(getActivity().getSupportFragmentManager(), "discard");

        mDiscardDialogOpen = true;

    }

    /*
     * Busy dialog when sending feedback
     */
    public void showSendingDialog() {

        // A new dialog instance replaces the reference each time; dismissSendingDialog only
        // reaches the most recent one.
        mLoadingDialog = new RiderDialogFragment();
        mLoadingDialog.setDialog(DialogHelper.getWaitingModal(getActivity(),
                getString(R.string.preference_dialog_title),
                getString(R.string.fragment_feedback_sending_feedback)));
        mLoadingDialog.show(getActivity().getSupportFragmentManager(), "sending");

        mSendingDialogOpen = true;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only AGENCY_LOADER sets a URI. Any other ID produces a CursorLoader with a null URI.
        String sortChoice = null;
        Uri uri = null;
        String[] projection = null;
        String whereClause = null;
        String[] whereArguments = null;

        switch (id) {

            case AGENCY_LOADER:
                uri = TransDataContract.Agency.CONTENT_URI;
                // Sorted by long name using the localized collation, in ascending order.
                sortChoice = "agency.long_name COLLATE LOCALIZED ASC";
                projection = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;
                break;
            default:
                break;

        }

        // Finally return our loader
        CursorLoader l = null;
        // Returns null when detached; the application context keeps the loader from holding the
        // activity.
        if (getActivity() != null) {
            l = new CursorLoader(getActivity().getApplicationContext(),
                    uri,
                    projection,
                    whereClause,
                    whereArguments,
                    sortChoice);

        }

        return l;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Runs on the loader's delivery thread; UI work is handed to mUiThreadHandle below.
        final int mLoaderId = loader.getId();

        if ((cursor != null)
                && (!cursor.isClosed())) {

            switch (mLoaderId) {
                case AGENCY_LOADER:
                    if (cursor.getCount() > 0) {
                        // The array is replaced on every load. Keys are 0..n-1 in cursor order, so
                        // key equals position.
                        mAgencies = new SparseArray<Agency>();
                        if (cursor.moveToFirst()) {
                            do {
                                mAgencies.append(mAgencies.size(),
                                        new Agency(cursor));
                            } while (cursor.moveToNext());
                        }
                        mAgenciesLoaded = true;
                    }
                    else {
                        // If we don't have agencies, trigger a background refresh
                        if (!mHasCheckedAgency) {
                            Intent service = RiderServiceHelper.getRefreshAgencyIntent(getActivity());
                            getActivity().startService(service);
                            mHasCheckedAgency = true;
                        }
                    }

                    // Post data to user interface once it has been loaded in the background
                    if (getActivity() != null) {
                        // Resets the spinner flag so updateLayout rebuilds it from the newly
                        // loaded agencies.
                        mUiThreadHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIsAgencySpinnerLoaded = false;
                                    updateLayout();
                                }
                            });
                    }

                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        final int mLoaderId = loader.getId();

        switch (mLoaderId) {
            case AGENCY_LOADER:
                break;
            default:
                break;
        }

    }

    /**
     * restartLoader reruns the query even if a loader with this ID already exists.
     */
    protected void restartLoader(int loaderId) {
        // This also handles checking if the activity is valid

        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().restartLoader(loaderId,
                    null,
                    this);
        }
    }

    public ArrayList<String> getPreferredAgencies() {
        return mPreferredAgencies;
    }

    /**
     * Setting the slugs forces a spinner rebuild, which needs the view to exist.
     */
    public void setPreferredAgencies(ArrayList<String> preferredAgencies) {
        mPreferredAgencies = preferredAgencies;
        mIsAgencySpinnerLoaded = false;
        updateLayout();
    }

    /**
     * Indexes the spinner's slugs by its position, not the agency array.
     */
    public String getAgencyNameFromPosition(int p) {

        String agencyName = null;

        // Lookup the agency name using the position
        if (mPreferredAgencies != null) {
            agencyName = mSpinnerAgencySlugs.get(p);
        }

        return agencyName;

    }

    /**
     * Turns any agency table change into a loader restart; callbacks run on the handler passed in.
     */
    class AgencyObserver extends ContentObserver {

        public AgencyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Called when content changes without a specific URI - refreshes the data
            onChange(selfChange, null);
            updateAgencies();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateAgencies(); // Update agencies so we pick up any changes
        }

        /**
         * Update agencies
         */
        protected void updateAgencies() {

            // Restart our loader
            restartLoader(AGENCY_LOADER);

        }

    }

}
