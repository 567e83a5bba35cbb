/*
 * Backs a ListView with header, announcement and loading rows. Each add method stores its value in
 * one of three SparseArrays under the next position and advances mCurPosition, so getCount equals
 * the number of adds and rows keep their add order. getItemViewType finds a row's kind by which
 * array holds its position. getView inflates one layout per kind, keeps its views in a holder set
 * as the tag, then binds text and visibility. The setters only store values that getView reads
 * later.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AnnouncementAdapterItem;

/**
 * Flat list of headers, announcement items and loading rows sharing one position counter, in the
 * order they were added. Unread announcements show a dot and a bold title; urgent ones a label.
 * Sorted by transit system (DISPLAY_BY_TRANSIT_SYSTEM), the agency name is in the headers and not
 * repeated on each row.
 */
public class AnnouncementAdapter extends BaseAdapter implements ListAdapter {

    public static final String TAG = AnnouncementAdapter.class.getSimpleName();

    /**
     * getItemViewType returns these values, and ListView needs them to lie between 0 and
     * getViewTypeCount() minus 1, here 0 to 2.
     */
    public static final int HEADER_VIEW = 0;
    public static final int ITEM_VIEW = 1;
    public static final int LOADING_VIEW = 2;

    public static final int DISPLAY_BY_DATE = 100;
    public static final int DISPLAY_BY_TRANSIT_SYSTEM = 200;

    protected Typeface headerTypeFace;
    protected Typeface itemAgencyTypeFace;
    protected Typeface itemDateTypeFace;
    protected Typeface itemTextTypeFace;
    protected Typeface itemLoadingTypeFace;

    static class ItemViewHolder {
        protected View unreadIndicator;
        protected TextView agencyName;
        protected TextView date;
        protected TextView title;
        protected TextView urgentLabel;
    }

    static class HeaderViewHolder {
        protected TextView menuHeader;
    }

    static class LoadingViewHolder {
        protected TextView loadingMessage;
        protected ProgressBar spinner;
    }

    protected LayoutInflater mInflater;
    protected int mItemLayout;
    protected int mHeaderLayout;
    protected int mLoadingLayout;
    /**
     * The default, DISPLAY_BY_DATE, shows the agency name on every item row.
     */
    protected int mDisplayType = DISPLAY_BY_DATE;
    /**
     * The next free position, and so also the row count; it only grows, since nothing is ever
     * removed.
     */
    protected int mCurPosition = 0;
    /**
     * Each position is a key in exactly one of mItems, mHeaderItems and mLoadingItems.
     */
    protected SparseArray<AnnouncementAdapterItem> mItems;
    protected SparseArray<String> mHeaderItems;
    protected SparseArray<String> mLoadingItems;
    /**
     * Holds the same keys as mLoadingItems and says whether that row shows a spinner.
     */
    protected SparseBooleanArray mLoadingSpinners;

    public AnnouncementAdapter(Context context, int itemLayout, int headerLayout, int loadingLayout) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayout = itemLayout;
        mHeaderLayout = headerLayout;
        mLoadingLayout = loadingLayout;
        mItems = new SparseArray<AnnouncementAdapterItem>();
        mHeaderItems = new SparseArray<String>();
        mLoadingItems = new SparseArray<String>();
        mLoadingSpinners = new SparseBooleanArray();
    }

    public void addHeader(String header) {
        // For example, addHeader("A") then two addItem calls put the header at 0 and the items at
        // 1 and 2, and getCount returns 3.
        mHeaderItems.put(mCurPosition, header);
        mCurPosition++;
    }

    public void addItem(AnnouncementAdapterItem item) {
        mItems.put(mCurPosition, item);
        mCurPosition++;
    }

    public void addLoadingItem(String item, boolean isLoading) {
        mLoadingItems.put(mCurPosition, item);
        mLoadingSpinners.put(mCurPosition, isLoading);
        mCurPosition++;
    }

    @Override
    public int getCount() {
        return mCurPosition;
    }

    /**
     * Null for header and loading rows.
     */
    @Override
    public AnnouncementAdapterItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; ids stay stable because rows are only appended, never
        // moved.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // indexOfKey is negative for an absent key, so a position that is neither a header nor a
        // loading row counts as an item.
        return mHeaderItems.indexOfKey(position) > -1 ? HEADER_VIEW : mLoadingItems.indexOfKey(position) > -1 ? LOADING_VIEW : ITEM_VIEW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header and loading rows are disabled, which makes ListView ask isEnabled
        // for each row.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only announcement rows are clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM_VIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        // Typefaces are applied when a row is inflated; recycled rows keep theirs.
        if (convertView == null) {
            // ListView hands back only views of the same type, so a recycled view already has the
            // right holder.
            switch (viewType) {
                case HEADER_VIEW:
                    convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    HeaderViewHolder hVH = new HeaderViewHolder();
                    hVH.menuHeader = (TextView) convertView.findViewById(android.R.id.text1);
                    if (headerTypeFace != null) {
                        hVH.menuHeader.setTypeface(headerTypeFace);
                    }
                    convertView.setTag(hVH);
                    break;
                case ITEM_VIEW:
                    convertView = mInflater.inflate(mItemLayout, parent, false);
                    ItemViewHolder iVH = new ItemViewHolder();
                    iVH.unreadIndicator = convertView.findViewById(R.id.unread_indicator);
                    iVH.agencyName = (TextView) convertView.findViewById(R.id.agency_name);
                    iVH.date = (TextView) convertView.findViewById(R.id.announcement_date);
                    iVH.title = (TextView) convertView.findViewById(R.id.announcement_title);
                    iVH.urgentLabel = (TextView) convertView.findViewById(R.id.urgent_label);
                    if (itemAgencyTypeFace != null) {
                        iVH.agencyName.setTypeface(itemAgencyTypeFace);
                    }
                    if (itemDateTypeFace != null) {
                        iVH.date.setTypeface(itemDateTypeFace);
                    }
                    convertView.setTag(iVH);
                    break;
                case LOADING_VIEW:
                    convertView = mInflater.inflate(mLoadingLayout, parent, false);
                    LoadingViewHolder lVH = new LoadingViewHolder();
                    lVH.loadingMessage = (TextView) convertView.findViewById(android.R.id.text1);
                    lVH.spinner = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    if (itemLoadingTypeFace != null) {
                        lVH.loadingMessage.setTypeface(itemLoadingTypeFace);
                    }
                    convertView.setTag(lVH);
                    break;
            }
        }

        switch (viewType) {
            case HEADER_VIEW:
                ((HeaderViewHolder) convertView.getTag()).menuHeader.setText(mHeaderItems.get(position));
                break;
            case ITEM_VIEW:
                // Non-null here, since this position was filled by addItem.
                AnnouncementAdapterItem item = getItem(position);
                ItemViewHolder iVH = (ItemViewHolder) convertView.getTag();

                iVH.agencyName.setText(item.getAgencyName());
                // the headers already name the agency when grouped by transit system
                iVH.agencyName.setVisibility(mDisplayType == DISPLAY_BY_TRANSIT_SYSTEM ? View.GONE : View.VISIBLE);
                iVH.date.setText(item.getDate());
                iVH.title.setText(item.getTitle());
                // null keeps the default family; the style makes unread titles bold
                iVH.title.setTypeface(itemTextTypeFace, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                // INVISIBLE, unlike GONE, keeps the dot's space in the layout.
                iVH.unreadIndicator.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
                iVH.urgentLabel.setVisibility(item.isUrgent() ? View.VISIBLE : View.GONE);
                break;
            case LOADING_VIEW:
                LoadingViewHolder lVH = (LoadingViewHolder) convertView.getTag();
                lVH.loadingMessage.setText(mLoadingItems.get(position));
                // SparseBooleanArray.get returns false for a missing key, but each loading row has
                // its own entry.
                lVH.spinner.setVisibility(mLoadingSpinners.get(position) ? View.VISIBLE : View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * DISPLAY_BY_DATE (100) or DISPLAY_BY_TRANSIT_SYSTEM (200).
     */
    public void setDisplayType(int displayType) {
        // Read in getView, so rows already on screen change only when they are bound again.
        this.mDisplayType = displayType;
    }

    /**
     * Read only when a header row is inflated.
     */
    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }

    public void setItemAgencyTypeFace(Typeface itemAgencyTypeFace) {
        this.itemAgencyTypeFace = itemAgencyTypeFace;
    }

    public void setItemDateTypeFace(Typeface itemDateTypeFace) {
        this.itemDateTypeFace = itemDateTypeFace;
    }

    /**
     * Unlike the other typefaces, this one is applied on every item bind.
     */
    public void setItemTextTypeFace(Typeface itemTextTypeFace) {
        this.itemTextTypeFace = itemTextTypeFace;
    }

    public void setItemLoadingTypeFace(Typeface itemLoadingTypeFace) {
        this.itemLoadingTypeFace = itemLoadingTypeFace;
    }
}
