/*
 * Backs a list of stops that mixes section headers, stop rows and loading rows in one flat
 * sequence. Callers append entries in display order with addHeader, addItem and addLoadingItem.
 * Each call stores its entry under the next position in one of three sparse arrays and advances a
 * shared counter that doubles as the row count. getItemViewType resolves a position's kind from
 * which array holds it, and getView inflates or recycles a matching row and binds it. A stop row
 * shows the distance state, the stop name and a route count.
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
import com.ixnonia.android.rider.model.StopListAdapterItem;

/**
 * The add and clear methods do not notify the list, so callers that change the contents while the
 * adapter is attached must call notifyDataSetChanged themselves.
 */
public class StopListAdapter extends BaseAdapter implements ListAdapter {

    public static final String TAG = StopListAdapter.class.getSimpleName();

    //region Types of items in the adapter
    public static final int HEADER_VIEW = 0;
    /**
     * These values are also the view type ids, so they must stay within 0 to getViewTypeCount()-1
     * for row recycling to work.
     */
    public static final int ITEM_VIEW = 1;
    public static final int LOADING_VIEW = 2;
    //endregion

    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * Next free position and the row count. Each add writes one content key and then increments
     * this, so every position below it belongs to exactly one content array.
     */
    protected int mCurPosition = 0;

    /**
     * Stop rows keyed by position, with gaps where headers or loading rows sit in between.
     */
    protected SparseArray<StopListAdapterItem> mItems;
    protected SparseArray<String> mHeaderItems;
    /**
     * Loading messages keyed by position; mLoadingSpinners holds each one's spinner flag under the
     * same key.
     */
    protected SparseArray<String> mLoadingItems;
    protected SparseBooleanArray mLoadingSpinners;

    /**
     * Layouts inflated per row kind; getView expects the view ids it looks up to exist in each
     * one.
     */
    protected int mItemLayout;
    protected int mHeaderLayout;
    protected int mLoadingLayout;

    //region Typefaces
    protected Typeface headerTypeFace;
    /**
     * Fonts are applied only when a row is inflated, so set them before the list first draws. null
     * keeps the layout's font.
     */
    protected Typeface itemDistanceTypeFace;
    protected Typeface itemDateUnitTypeFace;
    protected Typeface itemNameTypeFace;
    protected Typeface itemLoadingTypeFace;
    //endregion

    public StopListAdapter(Context context, int itemLayout, int headerLayout, int loadingLayout) {
        // Fetched once and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        mItemLayout = itemLayout;
        mHeaderLayout = headerLayout;
        mLoadingLayout = loadingLayout;

        mItems = new SparseArray<StopListAdapterItem>();
        mHeaderItems = new SparseArray<String>();
        mLoadingItems = new SparseArray<String>();
        mLoadingSpinners = new SparseBooleanArray();
    }

    /**
     * Appends at the end. For example, addItem, addHeader, addItem on an empty adapter gives a
     * stop at 0, a header at 1 and a stop at 2.
     */
    public void addHeader(String header) {
        mHeaderItems.put(mCurPosition, header);
        mCurPosition++;
    }

    public void addItem(StopListAdapterItem item) {
        mItems.put(mCurPosition, item);
        mCurPosition++;
    }

    /**
     * The spinner flag shares this position so that getView can toggle the progress bar.
     */
    public void addLoadingItem(String item, boolean showSpinner) {
        mLoadingItems.put(mCurPosition, item);
        mLoadingSpinners.put(mCurPosition, showSpinner);
        mCurPosition++;
    }

    @Override
    public int getCount() {
        return mCurPosition;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount(); the kind decides which array is read.
        return (getItemViewType(position) == HEADER_VIEW ? mHeaderItems.get(position) : (getItemViewType(position) == LOADING_VIEW ? mLoadingItems.get(position) : mItems.get(position)));
    }

    @Override
    public int getItemViewType(int position) {
        // A header is checked first, then a loading row, and any other position is a stop row.
        return (mHeaderItems.indexOfKey(position) > -1 ? HEADER_VIEW : (mLoadingItems.indexOfKey(position) > -1 ? LOADING_VIEW : ITEM_VIEW));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after clear() the same ids map to new entries.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three constants, so recycled views are only reused for rows of the same
        // kind.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers and loading rows are disabled, so the list consults isEnabled for each row.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;

        // Only stop rows return true.
        switch(getItemViewType(position)){
            case ITEM_VIEW:
                result = true;
                break;
            case LOADING_VIEW:
            case HEADER_VIEW:
                break;
        }

        return result;
    }

    /**
     * Resets all four arrays and the counter; later adds start again from position 0.
     */
    public void clear(){
        mHeaderItems.clear();
        mItems.clear();
        mLoadingItems.clear();
        mLoadingSpinners.clear();

        mCurPosition = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ItemViewHolder iVH;
        HeaderViewHolder hVH;
        LoadingViewHolder lVH;

        iVH = null;
        hVH = null;
        lVH = null;

        // When nothing is recycled, inflate this kind's layout, cache its children in a holder set
        // as the tag, and apply fonts once.
        if(convertView == null) {
            switch(viewType){
                case HEADER_VIEW:
                    // attachToRoot is false, so the parent supplies layout params but the list
                    // attaches the row.
                    convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    hVH = new HeaderViewHolder();
                    if(convertView != null){
                        hVH.header = (TextView) convertView.findViewById(android.R.id.text1);
                        if(headerTypeFace != null) {
                            hVH.header.setTypeface(headerTypeFace);
                        }
                        convertView.setTag(hVH);
                    }
                    break;
                case ITEM_VIEW:
                    convertView = mInflater.inflate(mItemLayout, parent, false);
                    iVH = new ItemViewHolder();
                    if(convertView != null) {
                        iVH.distance = (TextView) convertView.findViewById(R.id.distance);
                        iVH.distanceUnit = (TextView) convertView.findViewById(R.id.distance_unit);
                        iVH.stopName = (TextView) convertView.findViewById(R.id.stop_name);
                        iVH.routeCount = (TextView) convertView.findViewById(R.id.route_count);
                        iVH.waitingDistanceSpinner = (ProgressBar) convertView.findViewById(R.id.waiting_location_spinner);
                        iVH.waitingDistanceLabel = (TextView) convertView.findViewById(R.id.waiting_location_spinner_label);

                        // The waiting label shares the distance font because both fill the
                        // distance slot.
                        if(itemDistanceTypeFace != null) {
                            iVH.distance.setTypeface(itemDistanceTypeFace);
                            iVH.waitingDistanceLabel.setTypeface(itemDistanceTypeFace);
                        }
                        if(itemDateUnitTypeFace != null) {
                            iVH.distanceUnit.setTypeface(itemDateUnitTypeFace);
                        }
                        // The name font styles both the stop name and the route count.
                        if(itemNameTypeFace != null) {
                            iVH.stopName.setTypeface(itemNameTypeFace);
                            iVH.routeCount.setTypeface(itemNameTypeFace);
                        }
                        convertView.setTag(iVH);
                    }
                    break;
                case LOADING_VIEW:
                    convertView = mInflater.inflate(mLoadingLayout, parent, false);
                    lVH = new LoadingViewHolder();
                    if(convertView != null){
                        lVH.loadingMessage = (TextView) convertView.findViewById(android.R.id.text1);
                        if(itemLoadingTypeFace != null){
                            lVH.loadingMessage.setTypeface(itemLoadingTypeFace);
                        }
                        lVH.spinner = (ProgressBar) convertView.findViewById(R.id.progressBar);
                        convertView.setTag(lVH);
                    }
                    break;
            }
        }
        //Now populate the view (or view holder)
        switch(viewType){
            case HEADER_VIEW:
                String header = (String) getItem(position);
                if(hVH == null){
                    //Then the convertView has been recycled
                    hVH = (HeaderViewHolder) convertView.getTag();
                }
                hVH.header.setText(header);
                break;
            case ITEM_VIEW:
                // Safe to cast because viewType said this position is in mItems.
                StopListAdapterItem item = (StopListAdapterItem) getItem(position);
                if(iVH == null){
                    //Then the individual views have been preserved
                    iVH = (ItemViewHolder)convertView.getTag();
                }

                // Only a raw distance of exactly -1.0f hides everything; any other raw value with
                // a null display distance, such as 120.0f, shows the waiting spinner.
                if(item.getDistanceFromUser() != null){
                    //Distance is known: show it
                    iVH.distance.setText(String.valueOf(item.getDistanceFromUser()));
                    iVH.distanceUnit.setText(String.valueOf(item.getDistanceDisplayUnits()));
                    // All four visibilities are set in each branch so that a recycled row drops
                    // its previous state.
                    iVH.distanceUnit.setVisibility(View.VISIBLE);
                    iVH.distance.setVisibility(View.VISIBLE);
                    iVH.waitingDistanceLabel.setVisibility(View.GONE);
                    iVH.waitingDistanceSpinner.setVisibility(View.GONE);
                } else {
                    if(item.getRawDistanceInMeters() == -1.0f){
                        //No distance available: hide all distance views
                        iVH.waitingDistanceLabel.setVisibility(View.GONE);
                        iVH.waitingDistanceSpinner.setVisibility(View.GONE);
                        iVH.distanceUnit.setVisibility(View.GONE);
                        iVH.distance.setVisibility(View.GONE);
                    } else {
                        //Distance not yet determined: show the waiting spinner
                        iVH.distanceUnit.setVisibility(View.GONE);
                        iVH.distance.setVisibility(View.GONE);
                        iVH.waitingDistanceLabel.setVisibility(View.VISIBLE);
                        iVH.waitingDistanceSpinner.setVisibility(View.VISIBLE);
                    }
                }

                iVH.stopName.setText(item.getStopName());
                // For example, a count of 3 shows "3 routes", and zero or below clears the text so
                // that a recycled row shows no stale count.
                if(item.getRouteCount() > 0) {
                    iVH.routeCount.setText(String.valueOf(item.getRouteCount()) + " routes");
                } else {
                    iVH.routeCount.setText("");
                }
                break;
            case LOADING_VIEW:
                String loadingText = (String) getItem(position);
                if(lVH == null){
                    lVH = (LoadingViewHolder) convertView.getTag();
                }
                lVH.loadingMessage.setText(loadingText);
                // Missing keys read as false, which hides the spinner.
                if(mLoadingSpinners.get(position)){
                    lVH.spinner.setVisibility(View.VISIBLE);
                } else {
                    lVH.spinner.setVisibility(View.GONE);
                }
                break;
        }

        // The list hands this tagged row back as convertView for later rows of the same kind.
        return convertView;
    }

    //region Getters & Setters for Typefaces
    public Typeface getItemLoadingTypeFace() {
        return itemLoadingTypeFace;
    }

    public void setItemLoadingTypeFace(Typeface itemLoadingTypeFace) {
        this.itemLoadingTypeFace = itemLoadingTypeFace;
    }

    public Typeface getItemNameTypeFace() {
        return itemNameTypeFace;
    }

    public void setItemNameTypeFace(Typeface itemNameTypeFace) {
        this.itemNameTypeFace = itemNameTypeFace;
    }

    public Typeface getItemDateUnitTypeFace() {
        return itemDateUnitTypeFace;
    }

    public void setItemDateUnitTypeFace(Typeface itemDateUnitTypeFace) {
        this.itemDateUnitTypeFace = itemDateUnitTypeFace;
    }

    public Typeface getItemDistanceTypeFace() {
        return itemDistanceTypeFace;
    }

    public void setItemDistanceTypeFace(Typeface itemDistanceTypeFace) {
        this.itemDistanceTypeFace = itemDistanceTypeFace;
    }

    public Typeface getHeaderTypeFace() {
        return headerTypeFace;
    }

    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }
    //endregion

    static class HeaderViewHolder {
        /**
         * Holders keep each row's child views on its tag so that rebinding skips findViewById.
         */
        protected TextView header;
    }

    /**
     * Filled at inflation and read back from the tag on reuse; every field is rebound on each
     * getView call.
     */
    static class ItemViewHolder {
        protected TextView stopName;
        protected TextView routeCount;
        protected TextView distance;
        protected TextView distanceUnit;
        protected ProgressBar waitingDistanceSpinner;
        protected TextView waitingDistanceLabel;
    }

    static class LoadingViewHolder {
        /**
         * The spinner visibility is set from mLoadingSpinners on every bind.
         */
        protected TextView loadingMessage;
        protected ProgressBar spinner;
    }

}
