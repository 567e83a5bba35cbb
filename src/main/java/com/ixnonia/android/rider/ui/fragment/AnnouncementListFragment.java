/*
 * Shows the transit announcements of the chosen agencies in a ListView, ordered newest first or
 * grouped under agency headers. onCreate starts the agency query, and setSelectedAgency starts the
 * announcement query filtered by agency name. onLoadFinished copies each cursor into the
 * SparseArrays, then posts updateLayout, which joins announcements to agency long names, sorts
 * them and builds a new adapter. Content observers are registered in onResume and removed in
 * onPause, and they restart the queries when the provider changes, skipping one change that this
 * fragment made itself. onLoadFinished posts through the Handler that onResume creates.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AnnouncementAdapterItem;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.adapter.AnnouncementAdapter;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.Announcement;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.inject.Inject;

public class AnnouncementListFragment extends BaseFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

	/**
	 * Loader ids that onCreateLoader and onLoadFinished switch on, so the two must stay distinct.
	 */
	protected static final int ANNOUNCEMENT_LOADER = 100;
	protected static final int AGENCY_LOADER = 101;
	/**
	 * Values kept in mSortMethod and in the "preferred_sort_announcement_list" preference; any
	 * value other than SORT_BY_TRANSIT_SYSTEM is laid out by date.
	 */
	protected static final int SORT_BY_DATE = 900;
	protected static final int SORT_BY_TRANSIT_SYSTEM = 910;
	/**
	 * Announcements from the last non-empty announcement cursor, keyed 0 to n-1 in cursor order;
	 * null until such a cursor arrives.
	 */
	protected SparseArray<Announcement> mAnnouncements = null;
	protected SparseArray<Agency> mAgencies = null;
	/**
	 * Rows built by updateLayout from mAnnouncements and mAgencies; null means they must be
	 * rebuilt before the next adapter is made.
	 */
	protected ArrayList<AnnouncementAdapterItem> mLoadedAnnouncements = null;
	/**
	 * First visible row reported by onScroll; updateLayout scrolls back to it once and then resets
	 * it to -1, meaning no position to restore.
	 */
	protected int mLastSeenScrollPos = -1;
	/**
	 * Agency names used as the selection arguments of the announcement query.
	 */
	protected ArrayList<String> mPreferredAgencies = new ArrayList<>();
	/**
	 * -1 until onCreate reads it from saved state or from the preference.
	 */
	protected int mSortMethod = -1;
	protected boolean mAllAnnouncementsRead = false;
	protected AnnouncementAdapter mAdapter = null;
	protected AnnouncementObserver mAnnouncementObserver = null;
	protected AgencyObserver mAgencyObserver = null;
	/**
	 * Set to false to make updateLayout build a new adapter on its next call. It is reset in
	 * onPause, whenever the sort or read state changes and when announcements load.
	 */
	protected boolean listLoaded = false;
	protected boolean mAgencyLoaded = false;
	/**
	 * True once an announcement query has given rows, or has come back empty after the refresh
	 * service was already tried; updateLayout uses it to show the no-results text, and
	 * startAnnouncementLoaderIfNeeded skips the query when it is set.
	 */
	protected boolean mAnnouncementLoaded = false;
	/**
	 * Limits the announcement refresh service and its timed retry to one start per fragment
	 * instance; it is not saved in the bundle.
	 */
	protected boolean mHasCheckedAnnouncement = false;
	protected boolean mHasCheckedAgency = false;
	/**
	 * Set just before this fragment writes to the announcement provider, so that
	 * AnnouncementObserver skips the reload for the change notification that follows.
	 */
	protected boolean mKnownChange = false;
	/**
	 * True once setSelectedAgency has run; updateLayout needs it to tell "no agency chosen" apart
	 * from "not loaded yet".
	 */
	protected boolean setAgency = false;
	
	MenuItem mSortByDate;
	MenuItem mSortByTransit;
	MenuItem mMarkAllAsRead;
	/**
	 * Created in onResume; load results and delayed retries are posted through it, and the
	 * observers deliver their changes on it.
	 */
	Handler mUiThreadHandle;
	
	public static final String TAG = AnnouncementListFragment.class.getSimpleName();
	
	@Inject
	FontUtil fontUtil;
	@Inject
	ToastUtil toastUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_ANNOUNCEMENT_LIST)) {
				mAnnouncements = savedInstanceState.getSparseParcelableArray(BundleKeys.AnnouncementListFragment.LAST_SEEN_ANNOUNCEMENT_LIST);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_AGENCY_LIST)) {
				mAgencies = savedInstanceState.getSparseParcelableArray(BundleKeys.AnnouncementListFragment.LAST_SEEN_AGENCY_LIST);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_LOADED_LIST)) {
				mLoadedAnnouncements = savedInstanceState.getParcelableArrayList(BundleKeys.AnnouncementListFragment.LAST_SEEN_LOADED_LIST);	
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_POS)) {
				mLastSeenScrollPos  = savedInstanceState.getInt(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_POS);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_SORT)) {
				mSortMethod = savedInstanceState.getInt(BundleKeys.AnnouncementListFragment.LAST_SEEN_SORT);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_ALL_ANNOUNCEMENT_READ)) {
				mAllAnnouncementsRead = savedInstanceState.getBoolean(BundleKeys.AnnouncementListFragment.LAST_SEEN_ALL_ANNOUNCEMENT_READ);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_SELECTED_AGENCY)) {
				mPreferredAgencies = savedInstanceState.getStringArrayList(BundleKeys.AnnouncementListFragment.LAST_SEEN_SELECTED_AGENCY);
			}
			if (savedInstanceState.containsKey(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_LOADED)) {
				mAnnouncementLoaded = savedInstanceState.getBoolean(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_LOADED);
			}
		} else {
			mSortMethod = PreferenceHelper.getIntegerPreference(getActivity(), "preferred_sort_announcement_list");
			
			// -1 is treated as "no saved preference"; date sorting becomes the default and is
			// saved at once.
			if (mSortMethod == -1) {
				mSortMethod = SORT_BY_DATE;
				updateSortPreference();
			}
			
			LoaderManager loaderManager = getLoaderManager();
			if (loaderManager != null) {
				loaderManager.initLoader(AGENCY_LOADER, null, this);
			}
		}
		
		// Runs on every creation, including recreation: each announcement with is_notified 0 is
		// marked as notified.
		ContentValues conValues = new ContentValues();
		conValues.put("is_notified", 1);
		getActivity().getContentResolver().update(TransDataContract.Announcement.CONTENT_URI, conValues, "is_notified = 0", null);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_announcement_list, container, false);
		// The empty view shows the loading text and spinner until updateLayout replaces them or
		// sets an adapter.
		setLoadingMessage((LinearLayout)view.findViewById(android.R.id.empty));
		
		// On API level 15 and below the fonts are applied by hand, here and in createAdapter.
		if (Build.VERSION.SDK_INT <= 15) {
			TextView emptyView = (TextView)view.findViewById(R.id.empty_text);
			emptyView.setTypeface(fontUtil.getLightFontFace());
		}
		
		ListView announcementList = (ListView)view.findViewById(android.R.id.list);
		announcementList.setEmptyView(view.findViewById(android.R.id.empty));
		
		//make the list view handle clicks
		announcementList.setOnItemClickListener(mAnnouncementSelection);
		announcementList.setOnScrollListener(this);
		
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	  mUiThreadHandle = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  		}
	  };
		
		updateLayout();

  	mAnnouncementObserver = new AnnouncementObserver(mUiThreadHandle);
  	mAgencyObserver = new AgencyObserver(mUiThreadHandle);
  
  	// With notifyForDescendants set to true, writes to a single announcement URI, such as
  	// markAnnouncementRead's, also reach the observer.
  	getActivity().getContentResolver().registerContentObserver(TransDataContract.Announcement.CONTENT_URI, true, mAnnouncementObserver);
  	getActivity().getContentResolver().registerContentObserver(TransDataContract.Agency.CONTENT_URI, true, mAgencyObserver);
	}
		
	/**
	 * Uses the activity's support LoaderManager, and does nothing once the fragment is detached.
	 */
	protected void restartLoader(int loaderId) {
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().restartLoader(loaderId, null, AnnouncementListFragment.this);
		}
	}
	
	protected AnnouncementAdapter createAdapter() {
		// Three layouts are passed: one for announcement rows, one for agency headers and one for
		// loading rows.
		AnnouncementAdapter adapter = new AnnouncementAdapter(getActivity(), R.layout.announcement_adapter_item, R.layout.singleline_adapter_header, R.layout.loading_list_item);
		if (Build.VERSION.SDK_INT <= 15) {
			adapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
			adapter.setItemAgencyTypeFace(fontUtil.getRegularBoldFontFace());
			adapter.setItemDateTypeFace(fontUtil.getCondensedFontFace());
			adapter.setItemTextTypeFace(fontUtil.getRegularFontFace());
			adapter.setItemLoadingTypeFace(fontUtil.getLightFontFace());
		}
		
		return adapter;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (mAnnouncements != null) {
			outState.putSparseParcelableArray(BundleKeys.AnnouncementListFragment.LAST_SEEN_ANNOUNCEMENT_LIST, mAnnouncements);
		}
		if (mAgencies != null) {
			outState.putSparseParcelableArray(BundleKeys.AnnouncementListFragment.LAST_SEEN_AGENCY_LIST, mAgencies);
		}
		if (mLoadedAnnouncements != null) {
			outState.putParcelableArrayList(BundleKeys.AnnouncementListFragment.LAST_SEEN_LOADED_LIST, mLoadedAnnouncements);
		}
		
		outState.putInt(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_POS, mLastSeenScrollPos);
		outState.putInt(BundleKeys.AnnouncementListFragment.LAST_SEEN_SORT, mSortMethod);
		outState.putBoolean(BundleKeys.AnnouncementListFragment.LAST_SEEN_ALL_ANNOUNCEMENT_READ, mAllAnnouncementsRead);
		outState.putStringArrayList(BundleKeys.AnnouncementListFragment.LAST_SEEN_SELECTED_AGENCY, mPreferredAgencies);
		outState.putBoolean(BundleKeys.AnnouncementListFragment.LAST_SEEN_LIST_LOADED, mAnnouncementLoaded);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forces the next updateLayout, run from onResume, to build a fresh adapter.
		listLoaded = false;
		getActivity().getContentResolver().unregisterContentObserver(mAnnouncementObserver);
		getActivity().getContentResolver().unregisterContentObserver(mAgencyObserver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getSupportLoaderManager().destroyLoader(ANNOUNCEMENT_LOADER);
		getActivity().getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
	}

	/**
	 * Works in three stages. Rows are built once, when none exist and both agencies and
	 * announcements are non-empty. If no adapter is current and rows exist, a new sorted adapter
	 * is set on the list. Otherwise it shows either the no-results text or the no-agency text.
	 */
	protected void updateLayout() {
		if (mLoadedAnnouncements == null && mAgencies != null && mAgencies.size() > 0 && mAnnouncements != null && mAnnouncements.size() > 0) {
			mLoadedAnnouncements = new ArrayList<AnnouncementAdapterItem>();

			int count = mAnnouncements.size();
			for (int x = 0; x < count; x++) {
				Announcement announcement = mAnnouncements.get(x);

				// An announcement whose agency slug has no match gets an empty agency name.
				String agencyName = getAgencyNameForSlug(announcement.getAgencyName());
				long dateTime = 0;
				String dateString = "";

				try {
					// Parses the provider's date string, reformats it for the user's locale for
					// display, and keeps the milliseconds for sorting.
					Date date = TransDataContract.Announcement.DATE_FORMAT.parse(announcement.getDate());
					DateFormat format = android.text.format.DateFormat.getDateFormat(getActivity());
					dateString = format.format(date);
					dateTime = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				AnnouncementAdapterItem ai = new AnnouncementAdapterItem(announcement.getAnnouncementId(), agencyName, announcement.getTitle(), dateString, dateTime, announcement.isRead(), announcement.isUrgent());
				mLoadedAnnouncements.add(ai);
			}
		}

		if (!listLoaded && mLoadedAnnouncements != null && mLoadedAnnouncements.size() > 0) {
			// Looks the list up in the activity's view tree, so the layout must already be
			// attached.
			ListView list = (ListView)getActivity().findViewById(android.R.id.list);
			AnnouncementAdapter adapter = createAdapter();

			// Sorts by dateTime, largest first; equal times compare as 0.
			Collections.sort(mLoadedAnnouncements, new Comparator<AnnouncementAdapterItem>() {
				@Override
				public int compare(AnnouncementAdapterItem lhs, AnnouncementAdapterItem rhs) {
					if (lhs.getDateTime() == rhs.getDateTime()) {
						return 0;
					} else if (lhs.getDateTime() > rhs.getDateTime()) {
						return -1;
					}

					return 1;
				}	
			});

			if (mSortMethod == SORT_BY_TRANSIT_SYSTEM) {
				// The sort method chooses the adapter's display type.
				adapter.setDisplayType(AnnouncementAdapter.DISPLAY_BY_TRANSIT_SYSTEM);
				
				// Collections.sort is stable, so rows of one agency stay newest first. Example:
				// Bus@5, Rail@3, Bus@2 becomes Bus@5, Bus@2, Rail@3, with headers "Bus" and
				// "Rail".
				Collections.sort(mLoadedAnnouncements, new Comparator<AnnouncementAdapterItem>() {
					public int compare(AnnouncementAdapterItem lhs, AnnouncementAdapterItem rhs) {
						return lhs.getAgencyName().compareToIgnoreCase(rhs.getAgencyName());
					}
				});
			} else {
				adapter.setDisplayType(AnnouncementAdapter.DISPLAY_BY_DATE);
			}

			String lastVal = null;
			for (AnnouncementAdapterItem item : mLoadedAnnouncements) {
				if (mSortMethod == SORT_BY_TRANSIT_SYSTEM) {
					// A header is added each time the agency name changes from the previous row.
					// This test is case-sensitive while the sort ignores case, so names that
					// differ only in case each get their own header.
					if (lastVal == null || lastVal.compareTo(item.getAgencyName()) != 0) {
						adapter.addHeader(item.getAgencyName());
						lastVal = item.getAgencyName();
					}
				}

				adapter.addItem(item);
			}

			list.setAdapter(adapter);
			mAdapter = adapter;

			if (mLastSeenScrollPos >= 0) {
				list.setSelection(mLastSeenScrollPos);
				mLastSeenScrollPos = -1;
			}
			
			listLoaded = true;
		} else if (!listLoaded && mAnnouncementLoaded && mAnnouncements == null) {
			if (mSortByDate != null) {
				mSortByDate.setVisible(false);
			}
			
			if (mSortByTransit != null) {
				mSortByTransit.setVisible(false);
			}
			
			((TextView)getActivity().findViewById(R.id.empty_text)).setText(getString(R.string.announcements_no_results));
	  	getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
		} else if (setAgency && (mPreferredAgencies == null || mPreferredAgencies.size() == 0)) {
			((TextView)getActivity().findViewById(R.id.empty_text)).setText(getString(R.string.no_transit_system));
	  	getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Any change under the agency URI puts the loading message back and reruns the agency query.
	 */
	class AgencyObserver extends ContentObserver {
		public AgencyObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
			updateAnnouncement();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			updateAnnouncement();
		}

		protected void updateAnnouncement() {
			setLoadingMessage((LinearLayout)getActivity().findViewById(android.R.id.empty));
			restartLoader(AGENCY_LOADER);
		}
	}

	/**
	 * Reruns the announcement query for provider changes, except one change that follows a write
	 * made by this fragment.
	 */
	class AnnouncementObserver extends ContentObserver {
		public AnnouncementObserver(Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
			updateAnnouncement();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			updateAnnouncement();
		}

		/**
		 * mKnownChange is cleared on every call, so each write made by this fragment suppresses
		 * exactly one notification.
		 */
		protected void updateAnnouncement() {
			if (!mKnownChange) {
				setLoadingMessage((LinearLayout)getActivity().findViewById(android.R.id.empty));
				restartLoader(ANNOUNCEMENT_LOADER);
			}

			mKnownChange = false;
		}
	}

	/**
	 * Linear search for the agency whose getName equals the slug exactly; returns its long name
	 * for the first match, or "" when nothing matches or agencies are not loaded.
	 */
	protected String getAgencyNameForSlug(String slug) {
		String results = "";

		if (mAgencies != null) {
			int count = mAgencies.size();
			for (int x = 0; x < count; x++) {
				if (mAgencies.get(x).getName().compareTo(slug) == 0) {
					results = mAgencies.get(x).getLongName();
					break;
				}
			}
		}

		return results;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.announcement_menu, menu);
		mSortByDate = menu.findItem(R.id.sort_by_date);
		mSortByTransit = menu.findItem(R.id.sort_by_transit_system);
		mMarkAllAsRead = menu.findItem(R.id.mark_as_read);
		mMarkAllAsRead.setVisible(false);
		mSortByDate.setVisible(false);
		mSortByTransit.setVisible(false);
		toggleMarkAsReadState();
		toggleMenuVisibility();
	}
	
  /**
   * Header and loading rows fail the view-type check and are ignored. An announcement row is
   * marked read, then opened with ACTION_VIEW on its URI.
   */
  protected AdapterView.OnItemClickListener mAnnouncementSelection = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter.getItemViewType(position) == AnnouncementAdapter.ITEM_VIEW) {
				AnnouncementAdapterItem annItem = (AnnouncementAdapterItem)mAdapter.getItem(position);
				markAnnouncementRead(annItem.getAnnouncementId());
				
				view.setHapticFeedbackEnabled(true);
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		  	
				Intent viewAnnouncement = new Intent(Intent.ACTION_VIEW, TransDataContract.Announcement.buildAnnouncementUri(String.valueOf(annItem.getAnnouncementId())));
		  	viewAnnouncement.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		  	((LegacyBaseActivity)getActivity()).startActivity(viewAnnouncement);
			}
		}
	};
	
	/**
	 * Updates both caches, so rows built later show the item as read without a reload.
	 * mKnownChange is set before the provider update so that the observer callback it triggers
	 * does not restart the query.
	 */
	protected void markAnnouncementRead(int announcementId) {
		if (mAnnouncements != null) {
			int count = mAnnouncements.size();
			for (int x = 0; x < count; x++) {
				if (mAnnouncements.get(x).getAnnouncementId() == announcementId) {
					mAnnouncements.get(x).setRead(true);
				}
			}
		}
		
		if (mLoadedAnnouncements != null) {
			int count = mLoadedAnnouncements.size();
			for (int x = 0; x < count; x++) {
				if (mLoadedAnnouncements.get(x).getAnnouncementId() == announcementId) {
					mLoadedAnnouncements.get(x).setRead(true);
				}
			}
		}
		
		mKnownChange = true;
		ContentValues conValues = new ContentValues();
		conValues.put("is_read", 1);
		getActivity().getContentResolver().update(TransDataContract.Announcement.buildAnnouncementUri(String.valueOf(announcementId)), conValues, "", new String[0]);
	}
	
	/**
	 * Sends empty ContentValues to the dedicated mark-all URI, so the provider decides which
	 * columns change. As in markAnnouncementRead, the flag is set before the write.
	 */
	protected void markAllAsRead() {
		mKnownChange = true;
		ContentValues conValues = new ContentValues();
		getActivity().getContentResolver().update(TransDataContract.Announcement.buildMarkAllAnnouncementAsReadUri(), conValues, "", new String[0]);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean listChanged = false;

		switch(item.getItemId()) {
		case R.id.mark_as_read:
			if (mAnnouncements != null) {
				int count = mAnnouncements.size();
				for (int x = 0; x < count; x++) {
					mAnnouncements.get(x).setRead(true);
				}
			}
			
			markAllAsRead();
			// Dropping the rows makes updateLayout rebuild them from mAnnouncements, which now
			// carry the read flag; this happens only when agencies are also loaded.
			mLoadedAnnouncements = null;
			String completedAction = getString(R.string.menu_announcement_all_read_action);
			mAllAnnouncementsRead = true;
			listChanged = true;
			toggleMarkAsReadState();
			
			toastUtil.showPrettyToast(completedAction, 0);
			break;
		case R.id.sort_by_date:
			mSortMethod = SORT_BY_DATE;
			listChanged = true;
			// Both sort choices forget the scroll position, so the new order opens at the top.
			mLastSeenScrollPos = -1;
			break;
		case R.id.sort_by_transit_system:
			mSortMethod = SORT_BY_TRANSIT_SYSTEM;
			mLastSeenScrollPos = -1;
			listChanged = true;
			break;
		}

		if (listChanged) {
			toggleMenuVisibility();
			updateSortPreference();
			listLoaded = false;
			updateLayout();
			return true;
		}

		return false;
	}
	
	/**
	 * Shows only the option for the sort that is not active.
	 */
	protected void toggleMenuVisibility() {
		if (mSortByDate != null && mSortByTransit != null) {
			if (mSortMethod == SORT_BY_DATE) {
				mSortByDate.setVisible(false);
				mSortByTransit.setVisible(true);
			} else {
				mSortByDate.setVisible(true);
				mSortByTransit.setVisible(false);
			}
		}
	}
	
	/**
	 * Only ever reveals the item; the title switches to the all-read wording once
	 * mAllAnnouncementsRead is set.
	 */
	protected void toggleMarkAsReadState() {
		if (mMarkAllAsRead != null && mAnnouncements != null && mAnnouncements.size() > 0) {
			mMarkAllAsRead.setVisible(true);
			mMarkAllAsRead.setTitle(!mAllAnnouncementsRead ? getString(R.string.menu_announcement_mark_all_as_read) : getString(R.string.menu_announcement_all_read));
		}
	}
	
	protected void updateSortPreference() {
		PreferenceHelper.updateIntegerPreference(getActivity(), "preferred_sort_announcement_list", mSortMethod);
	}
	
	/**
	 * The view must contain empty_text and progressBar; callers pass the list's empty view.
	 */
	protected void setLoadingMessage(ViewGroup view) {
		((TextView)view.findViewById(R.id.empty_text)).setText(getString(R.string.announcements_loading_results));
		view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		Uri contentUri = null;
		String order = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;

		switch(loaderId) {
		case ANNOUNCEMENT_LOADER:
			contentUri = TransDataContract.Announcement.CONTENT_URI;
			order = "announcement.date COLLATE LOCALIZED ASC";
			projection = TransDataContract.Announcement.AnnouncementProjections.PROJECTION_LIST;
			
			if (mPreferredAgencies != null) {
				selection = "";
				selectionArgs = new String[mPreferredAgencies.size()];
				int argIndex = 0;
				
				for (String aSelectedAgency : mPreferredAgencies) {
					selection += (selection.length() == 0 ? "" : " or ") + "agency_name" + "= ?";
					selectionArgs[argIndex++] = String.valueOf(aSelectedAgency);
				}
			}
			
			break;
		case AGENCY_LOADER:
			contentUri = TransDataContract.Agency.CONTENT_URI;
			order = "agency.long_name COLLATE LOCALIZED ASC";
			projection = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;
			break;
		}

		CursorLoader loader = null;
		if (getActivity() != null) {
			loader = new CursorLoader(getActivity().getApplicationContext(), contentUri, projection, selection, selectionArgs, order);
		}

		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int mLoaderId = loader.getId();
		
		// A null or closed cursor is ignored, leaving all cached state unchanged.
		if (cursor != null && !cursor.isClosed()) {
			switch (mLoaderId) {
			case ANNOUNCEMENT_LOADER:
				// Each non-empty result replaces the cached announcements and clears the built
				// rows, so the next updateLayout rebuilds and shows them.
				if (cursor.getCount() > 0) {
					// Clearing the rows and listLoaded makes the posted updateLayout rebuild from
					// this cursor.
					mLoadedAnnouncements = null;
					listLoaded = false;
					mAnnouncements = new SparseArray<Announcement>();
					cursor.moveToFirst();

					// The do-while is safe because getCount is above 0 and moveToFirst has run;
					// keys follow cursor order.
					do {
						mAnnouncements.append(mAnnouncements.size(), new Announcement(cursor));
					} while (cursor.moveToNext());
					
					boolean setMarkRead = true;
					
					int count = mAnnouncements.size();
					for (int x = 0; x < count; x++) {
						// A single unread announcement makes the flag false; for example, three
						// rows with one unread give false.
						if (!mAnnouncements.get(x).isRead()) {
							setMarkRead = false;
						}
					}
					
					mAllAnnouncementsRead = setMarkRead;
					mAnnouncementLoaded = true;
				} else if (!mHasCheckedAnnouncement) {
					// On the first empty result the refresh service is started, and the query is
					// retried once, 3000 ms later.
					Intent riderService = RiderServiceHelper.getRefreshAnnouncementIntent(getActivity());
			  	getActivity().startService(riderService);
			  	mHasCheckedAnnouncement = true;
			  	
			  	mUiThreadHandle.postDelayed(new Runnable() {

						@Override
						public void run() {
							restartLoader(ANNOUNCEMENT_LOADER);
						}
			  		
			  	}, 3000);
				} else {
					// The query is empty again after the refresh was tried, so the load is treated
					// as finished and updateLayout can show no results.
					mAnnouncementLoaded = true;
				}
				
				if (getActivity() != null) {
					// The menu and layout work is posted to the handler rather than done inside
					// the callback.
					mUiThreadHandle.post(new Runnable() {
						
						@Override
						public void run() {
							toggleMarkAsReadState();
							toggleMenuVisibility();
							updateLayout();
						}
						
					});
				}
				
				break;
			case AGENCY_LOADER:
				if (cursor.getCount() > 0) {
					mAgencies = new SparseArray<Agency>();
					cursor.moveToFirst();
	
					do {
						mAgencies.append(mAgencies.size(), new Agency(cursor));
					} while(cursor.moveToNext());
					
					mAgencyLoaded = true;
				} else if (!mHasCheckedAgency) {
					// Agencies get no timed retry; the AgencyObserver reruns the query when the
					// refresh writes to the provider.
					Intent riderService = RiderServiceHelper.getRefreshAgencyIntent(getActivity());
			  	getActivity().startService(riderService);
			  	mHasCheckedAgency = true;
				} else {
					mAgencyLoaded = true;
				}
				
				mUiThreadHandle.post(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() != null) {
							updateLayout();
						}
					}
					
				});
				
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		cursorLoader.getId();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {				
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored so that onSaveInstanceState and the next adapter rebuild can return to this row.
		mLastSeenScrollPos = firstVisibleItem;
	}
	
	public ArrayList<String> getSelectedAgency() {
		// Returns the field itself, so changes the caller makes reach the next announcement query.
		return mPreferredAgencies;
	}
	
	/**
	 * Keeps the caller's list as it is, and it must not be null. A non-empty list starts the
	 * announcement query if no load has finished yet; an empty list lets updateLayout show the
	 * no-agency message.
	 */
	public void setSelectedAgency(ArrayList<String> selectedContentId) {
		setAgency = true;
		mPreferredAgencies = selectedContentId;
		
		if (mPreferredAgencies.size() > 0) {
			startAnnouncementLoaderIfNeeded();
		} else {
			updateLayout();
		}
	}
	
	public void startAnnouncementLoaderIfNeeded() {
		// After an announcement load has finished, this does nothing, so new agencies take effect
		// only through an observer-driven reload. Otherwise restartLoader replaces any running
		// query with one for the current agencies.
		if (!mAnnouncementLoaded && mPreferredAgencies != null) {
			// starts the announcement loader
			LoaderManager loaderManager = getLoaderManager();
			if (loaderManager != null) {
				loaderManager.restartLoader(ANNOUNCEMENT_LOADER, null, this);
			}
		}
	}

}
