package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.NavigationItem;

/**
 * Navigation menu adapter with header and item rows keyed by position. mCurPosition is both the
 * next position and the row count.
 */
public class NavigationAdapter extends BaseAdapter {

    public static final String TAG = NavigationAdapter.class.getSimpleName();

    protected static final int HEADER_VIEW = 0;
    protected static final int ITEM_VIEW = 1;
    protected LayoutInflater mInflater;
    protected int mCurPosition = 0;
    protected int mUnreadMessageCount = 0;
    protected int mItemLayout;
    protected int mHeaderLayout;
    protected SparseArray<NavigationItem> mMenuItems;
    protected SparseArray<String> mHeaderItems;

    // optional typefaces applied to the inflated rows
    protected Typeface itemTypeFace;
    protected Typeface headerTypeFace;
    protected Typeface infoBoxTypeFace;

    static class ItemViewHolder {
        protected TextView menuTitle;
        protected ImageView menuIcon;
        protected TextView menuInfoBox;
    }

    static class HeaderViewHolder {
        protected TextView menuHeader;
    }

    public NavigationAdapter(Context mContext, int mItemLayout, int mHeaderLayout) {
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemLayout = mItemLayout;
        this.mHeaderLayout = mHeaderLayout;

        mMenuItems = new SparseArray();
        mHeaderItems = new SparseArray();
    }

    /**
     * Appends at the next position without notifying. The caller must refresh the list after
     * adding rows.
     */
    public void addHeader(String header) {
        mHeaderItems.put(mCurPosition, header);
        mCurPosition += 1;
    }

    public void addItem(NavigationItem navItem) {
        mMenuItems.put(mCurPosition, navItem);
        mCurPosition += 1;
    }

    @Override
    public int getCount() {
        return mCurPosition;
    }

    @Override
    public Object getItem(int position) {
        return (getItemViewType(position) == HEADER_VIEW) ? mHeaderItems.get(position) : mMenuItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position that is not a header is treated as a menu item, even when no item is stored
        // there.
        return (mHeaderItems.indexOfKey(position) > -1) ? HEADER_VIEW : ITEM_VIEW;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of view-type constants, because the ListView recycles views by
        // type.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;

        switch (getItemViewType(position)) {
            case ITEM_VIEW:
                result = true;
                break;
        }

        return result;
    }


    /**
     * Unlike the add methods, this refreshes the list right away.
     */
    public void clear() {
        mHeaderItems.clear();
        mMenuItems.clear();
        mCurPosition = 0;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ItemViewHolder iVH = null;
        HeaderViewHolder hVH = null;

        if (convertView == null) {
            switch (viewType) {
                case HEADER_VIEW:
                    convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    hVH = new HeaderViewHolder();
                    if (convertView != null) {
                        hVH.menuHeader = (TextView) convertView.findViewById(android.R.id.text1);
                        if (headerTypeFace != null) {
                            hVH.menuHeader.setTypeface(headerTypeFace);
                        }
                        convertView.setTag(hVH);
                    }
                    break;
                case ITEM_VIEW:
                    convertView = mInflater.inflate(mItemLayout, parent, false);
                    iVH = new ItemViewHolder();
                    if (convertView != null) {
                        iVH.menuIcon = (ImageView) convertView.findViewById(android.R.id.icon);
                        iVH.menuTitle = (TextView) convertView.findViewById(android.R.id.text1);
                        iVH.menuInfoBox = (TextView) convertView.findViewById(R.id.info_box);
                        // The info box typeface is set only when an item typeface is also set, and
                        // it may be set to null.
                        if (itemTypeFace != null) {
                            iVH.menuTitle.setTypeface(itemTypeFace);
                            iVH.menuInfoBox.setTypeface(infoBoxTypeFace);
                        }
                        convertView.setTag(iVH);
                    }
                    break;
            }
        }

        switch (viewType) {
            case HEADER_VIEW:
                String header = (String) getItem(position);
                if (hVH == null) {
                    hVH = (HeaderViewHolder) convertView.getTag();
                }
                hVH.menuHeader.setText(header);
                break;
            case ITEM_VIEW:
                NavigationItem menuItem = (NavigationItem) getItem(position);
                if (iVH == null) {
                    iVH = (ItemViewHolder) convertView.getTag();
                }

                // The unread badge appears only on the item whose title equals "Announcements",
                // ignoring case, and only when the count is positive. Otherwise it is hidden so
                // recycled views do not keep a stale count.
                if (menuItem.getTitle().compareToIgnoreCase("Announcements") == 0 && mUnreadMessageCount > 0) {
                    iVH.menuInfoBox.setVisibility(View.VISIBLE);
                    iVH.menuInfoBox.setText(String.valueOf(mUnreadMessageCount));
                } else {
                    iVH.menuInfoBox.setVisibility(View.GONE);
                }

                iVH.menuTitle.setText(menuItem.getTitle());
                iVH.menuIcon.setImageResource(menuItem.getImageResource());
                break;
        }

        return convertView;
    }

    public Typeface getItemTypeFace() {
        return itemTypeFace;
    }

    public void setItemTypeFace(Typeface itemTypeFace) {
        this.itemTypeFace = itemTypeFace;
    }

    public Typeface getHeaderTypeFace() {
        return headerTypeFace;
    }

    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }

    public Typeface getInfoBoxTypeFace() {
        return infoBoxTypeFace;
    }

    public void setInfoBoxTypeFace(Typeface infoBoxTypeFace) {
        this.infoBoxTypeFace = infoBoxTypeFace;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    /**
     * Refreshes the list so the badge on the announcements row updates.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        mUnreadMessageCount = unreadMessageCount;
        this.notifyDataSetChanged();
    }

}
