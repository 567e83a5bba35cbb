package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.ixnonia.android.rider.model.FavoriteAdapterItem;

import java.util.ArrayList;

/**
 * List adapter that mixes header, loading and favorite rows in one sequence. Every row is stored
 * under its list position in exactly one of the three sparse arrays, and mCurPosition is the next
 * free position, so it is also the row count.
 */
public class FavoriteAdapter extends BaseAdapter implements ListAdapter {
    public static final String TAG = FavoriteAdapter.class.getSimpleName();

    public static final int HEADER_VIEW = 0;
    public static final int ITEM_VIEW = 1;
    public static final int LOADING_VIEW = 2;

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Also the value returned by getCount, so each add method must bump it exactly once and
     * removals must lower it.
     */
    protected int mCurPosition = 0;

    protected int mItemLayout;
    protected int mHeaderLayout;
    protected int mLoadingLayout;
    protected SparseArray<FavoriteAdapterItem> mItems;
    protected SparseArray<String> mHeaderItems;
    protected SparseArray<String> mLoadingItems;
    protected SparseBooleanArray mLoadingSpinners;

    // optional typefaces applied to the inflated rows
    protected Typeface itemCondensedBoldTypeFace;
    protected Typeface itemRegularTypeFace;
    protected Typeface itemRegularBoldTypeFace;
    protected Typeface headerTypeFace;
    protected Typeface loadingTypeFace;

    // drawables
    protected Drawable mBackground = null;
    protected Drawable mBackgroundSelected = null;

    /**
     * Horizontal padding for rows that have no short route name, set in pixels from the display
     * density in the constructor.
     */
    protected int noRouteShortNamePadding = 0;

    static class ItemViewHolder {
        protected TextView routeShortName;
        protected TextView stopName;
        protected TextView routeLongName;
        protected TextView arrivalPrediction;
        protected TextView awaitingPredictionLabel;
        protected ViewGroup fav_row;
        protected View colorBlade;
    }

    static class HeaderViewHolder {
        protected TextView header;
    }

    static class LoadingViewHolder {
        protected TextView loadingMessage;
        protected ProgressBar spinner;
    }

    public FavoriteAdapter(Context mContext, int mItemLayout, int mHeaderLayout, int mLoadingLayout, double displayDensity) {
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;

        mBackgroundSelected = new ColorDrawable(this.mContext.getResources().getColor(R.color.rider_blue));

        this.mItemLayout = mItemLayout;
        this.mHeaderLayout = mHeaderLayout;
        this.mLoadingLayout = mLoadingLayout;

        mItems = new SparseArray();
        mHeaderItems = new SparseArray();
        mLoadingItems = new SparseArray();

        mLoadingSpinners = new SparseBooleanArray();

        // Converts 8 dp to pixels and truncates, e.g. a density of 1.5 gives 12 px and 2.0 gives
        // 16 px.
        noRouteShortNamePadding = (int) (8 * displayDensity);
    }


    /**
     * Appends a header at the next position. Nothing here calls notifyDataSetChanged, so the
     * caller must do it after a batch of adds.
     */
    public void addHeader(String header) {
        mHeaderItems.put(mCurPosition, header);
        mCurPosition += 1;
    }

    public void addItem(FavoriteAdapterItem favoriteItem) {
        mItems.put(mCurPosition, favoriteItem);
        mCurPosition += 1;
    }

    /**
     * Scans the stored favorites in position order. It stops at the first match, so only one
     * row per id is removed, and the count drops by one.
     */
    public void removeItem(int favoriteId){
        int itemSize = mItems.size();
        for (int i=0; i<itemSize; i++){
            if(mItems.valueAt(i).getFavoriteId() == favoriteId){
                // The row is removed by its position key, and every later row moves up one place.
                removeAt(mItems.keyAt(i));
                mCurPosition--;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes every row whose favorite id is in the list, lowering the count once per removal. The
     * loop bound is the size taken before any removal.
     */
    public void removeItems(ArrayList<Integer> favoriteIds){
        int itemSize = mItems.size();
        for (int i=itemSize-1; i>=0; i--){
            if(favoriteIds.contains(mItems.valueAt(i).getFavoriteId())){
                removeAt(mItems.keyAt(i));
                mCurPosition--;
            }
        }

        notifyDataSetChanged();
    }

    private void removeAt(int position) {
        mItems.remove(position);
        mItems = shiftDown(mItems, position);
        mHeaderItems = shiftDown(mHeaderItems, position);
        mLoadingItems = shiftDown(mLoadingItems, position);
        SparseBooleanArray spinners = new SparseBooleanArray();
        for (int j = 0; j < mLoadingSpinners.size(); j++) {
            int key = mLoadingSpinners.keyAt(j);
            spinners.put(key > position ? key - 1 : key, mLoadingSpinners.valueAt(j));
        }
        mLoadingSpinners = spinners;
    }

    private static <T> SparseArray<T> shiftDown(SparseArray<T> array, int position) {
        SparseArray<T> shifted = new SparseArray<T>();
        for (int j = 0; j < array.size(); j++) {
            int key = array.keyAt(j);
            shifted.put(key > position ? key - 1 : key, array.valueAt(j));
        }
        return shifted;
    }

    /**
     * The spinner flag is stored under the same position as the message, and the row is still
     * appended even when showSpinner is false.
     */
    public void addLoadingItem(String loadingMessage, boolean showSpinner) {
        mLoadingItems.put(mCurPosition, loadingMessage);
        mLoadingSpinners.put(mCurPosition, showSpinner);
        mCurPosition += 1;
    }

    @Override
    public int getCount() {
        return mCurPosition;
    }

    @Override
    public Object getItem(int position) {
        return (getItemViewType(position) == HEADER_VIEW) ? mHeaderItems.get(position) : (getItemViewType(position) == LOADING_VIEW) ?
                mLoadingItems.get(position) : mItems.get(position);
    }

    /**
     * Headers are checked before loading rows. Any position in neither array is treated as a
     * favorite row, even if no item is stored there.
     */
    @Override
    public int getItemViewType(int position) {
        return (mHeaderItems.indexOfKey(position) > -1) ? HEADER_VIEW : (mLoadingItems.indexOfKey(position) > -1) ? LOADING_VIEW : ITEM_VIEW;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of view-type constants, because the ListView recycles
        // views by type.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Ids are positions, so they hold steady only while rows are neither inserted nor removed
     * ahead of them.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only favorite rows can be clicked. Header and loading rows are disabled, which is why
     * areAllItemsEnabled returns false.
     */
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
     * Resets every array and the position counter together so keys and count stay in step. This
     * does not notify the list.
     */
    public void clear() {
        mHeaderItems.clear();
        mItems.clear();
        mLoadingItems.clear();
        mLoadingSpinners.clear();
        mCurPosition = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ItemViewHolder iVH = null;
        HeaderViewHolder hVH = null;
        LoadingViewHolder lVH = null;

        // A holder is built only for a newly inflated view. A recycled view carries its holder in
        // the tag, which is read in the bind step below.
        if (convertView == null) {
            switch (viewType) {
                case HEADER_VIEW:
                    convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    hVH = new HeaderViewHolder();
                    if (convertView != null) {
                        hVH.header = (TextView) convertView.findViewById(android.R.id.text1);
                        if (headerTypeFace != null) {
                            hVH.header.setTypeface(headerTypeFace);
                        }
                        convertView.setTag(hVH);
                    }
                    break;
                case ITEM_VIEW:
                    convertView = mInflater.inflate(mItemLayout, parent, false);
                    iVH = new ItemViewHolder();
                    if (convertView != null) {
                        iVH.colorBlade = convertView.findViewById(R.id.color_blade);
                        iVH.fav_row = (ViewGroup) convertView.findViewById(R.id.fav_row);
                        // Keeps the layout's default row background so unselected rows can go back
                        // to it. It is overwritten each time an item row is inflated.
                        mBackground = iVH.fav_row.getBackground();
                        iVH.routeShortName = (TextView) convertView.findViewById(android.R.id.text1);
                        iVH.stopName = (TextView) convertView.findViewById(R.id.stop_name);
                        iVH.routeLongName = (TextView) convertView.findViewById(R.id.route_name);
                        iVH.arrivalPrediction = (TextView) convertView.findViewById(android.R.id.text2);
                        iVH.awaitingPredictionLabel = (TextView) convertView.findViewById(R.id.waiting_prediction_spinner_label);
                        if (itemCondensedBoldTypeFace != null) {
                            iVH.routeShortName.setTypeface(itemCondensedBoldTypeFace);
                        }
                        if (itemRegularBoldTypeFace != null) {
                            iVH.stopName.setTypeface(itemRegularBoldTypeFace);
                        }
                        if (itemRegularTypeFace != null) {
                            iVH.routeLongName.setTypeface(itemRegularTypeFace);
                            iVH.arrivalPrediction.setTypeface(itemRegularTypeFace);
                            iVH.awaitingPredictionLabel.setTypeface(itemRegularTypeFace);
                        }
                        convertView.setTag(iVH);
                    }
                    break;
                case LOADING_VIEW:
                    convertView = mInflater.inflate(mLoadingLayout, parent, false);
                    lVH = new LoadingViewHolder();
                    if (convertView != null) {
                        lVH.loadingMessage = (TextView) convertView.findViewById(android.R.id.text1);
                        if (loadingTypeFace != null) {
                            lVH.loadingMessage.setTypeface(loadingTypeFace);
                        }
                        lVH.spinner = (ProgressBar) convertView.findViewById(R.id.progressBar);
                        convertView.setTag(lVH);
                    }
                    break;
            }
        }

        // Binding runs on every call, because a recycled view still shows the previous row's data.
        switch (viewType) {
            case HEADER_VIEW:
                String header = (String) getItem(position);
                if (hVH == null) {
                    hVH = (HeaderViewHolder) convertView.getTag();
                }
                hVH.header.setText(header);
                break;
            case ITEM_VIEW:
                FavoriteAdapterItem item = (FavoriteAdapterItem) getItem(position);
                if (iVH == null) {
                    iVH = (ItemViewHolder) convertView.getTag();
                }
                // One of the two labels is always made visible and the other hidden, because the
                // recycled view may carry either state.
                if (item.getRoutePrediction() != null) {
                    iVH.arrivalPrediction.setText(item.getRoutePrediction());
                    iVH.arrivalPrediction.setVisibility(View.VISIBLE);
                    iVH.awaitingPredictionLabel.setVisibility(View.GONE);
                } else {
                    if (item.isActiveRoute()) {
                        iVH.awaitingPredictionLabel.setVisibility(View.VISIBLE);
                        iVH.arrivalPrediction.setVisibility(View.GONE);
                        iVH.awaitingPredictionLabel.setText(mContext.getString(R.string.no_prediction));
                    } else {
                        iVH.awaitingPredictionLabel.setText(mContext.getString(R.string.arrival_predictions_out_of_service));
                        iVH.awaitingPredictionLabel.setVisibility(View.VISIBLE);
                        iVH.arrivalPrediction.setVisibility(View.GONE);
                    }
                }
                iVH.stopName.setText(item.getStopName());
                iVH.routeLongName.setText(item.getRouteLongName());
                // Without a short name the badge is hidden and padding is added to the text. With
                // one, the padding is reset to zero to undo an earlier recycled state.
                if (item.getRouteShortName() != null && item.getRouteShortName().length() > 0) {
                    iVH.routeShortName.setText(item.getRouteShortName());
                    iVH.routeShortName.setVisibility(View.VISIBLE);
                    iVH.stopName.setPadding(0, 0, 0, 0);
                    iVH.routeLongName.setPadding(0, 0, 0, 0);
                } else {
                    iVH.routeShortName.setVisibility(View.GONE);
                    iVH.stopName.setPadding(noRouteShortNamePadding, 0, noRouteShortNamePadding, 0);
                    iVH.routeLongName.setPadding(noRouteShortNamePadding, 0, noRouteShortNamePadding, 0);
                }

                // View.setBackground exists only from API 16, so older devices use the older
                // setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iVH.colorBlade.setBackground(item.getRouteColor());
                } else {
                    iVH.colorBlade.setBackgroundDrawable(item.getRouteColor());
                }

                // A selected row gets the blue background and accent text color. Otherwise the
                // saved default background and state-list text color are restored.
                Drawable backgroundResource = mBackground;
                if (item.isSelected()) {
                    backgroundResource = mBackgroundSelected;
                    iVH.stopName.setTextColor(mContext.getResources().getColor(R.color.accent_color));
                } else {
                    iVH.stopName.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_text_state));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iVH.fav_row.setBackground(backgroundResource);
                } else {
                    iVH.fav_row.setBackgroundDrawable(backgroundResource);
                }
                break;
            case LOADING_VIEW:
                String loadingText = (String) getItem(position);
                if (lVH == null) {
                    lVH = (LoadingViewHolder) convertView.getTag();
                }
                lVH.loadingMessage.setText(loadingText);

                // This checks only that a key exists. An entry added with showSpinner false still
                // has a key, so the spinner shows for every loading row.
                if (mLoadingSpinners.indexOfKey(position) > -1) {
                    lVH.spinner.setVisibility(View.VISIBLE);
                } else {
                    lVH.spinner.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Loops over every stored favorite by index. The null check skips empty entries.
     */
    public void clearSelected() {
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            if (mItems.valueAt(i) != null) {
                mItems.valueAt(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public Typeface getItemCondensedBoldTypeFace() {
        return itemCondensedBoldTypeFace;
    }

    public void setItemCondensedBoldTypeFace(Typeface itemCondensedBoldTypeFace) {
        this.itemCondensedBoldTypeFace = itemCondensedBoldTypeFace;
    }

    public Typeface getItemRegularTypeFace() {
        return itemRegularTypeFace;
    }

    public void setItemRegularTypeFace(Typeface itemRegularTypeFace) {
        this.itemRegularTypeFace = itemRegularTypeFace;
    }

    public Typeface getItemRegularBoldTypeFace() {
        return itemRegularBoldTypeFace;
    }

    public void setItemRegularBoldTypeFace(Typeface itemRegularBoldTypeFace) {
        this.itemRegularBoldTypeFace = itemRegularBoldTypeFace;
    }

    public Typeface getHeaderTypeFace() {
        return headerTypeFace;
    }

    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }

    public Typeface getLoadingTypeFace() {
        return loadingTypeFace;
    }

    public void setLoadingTypeFace(Typeface loadingTypeFace) {
        this.loadingTypeFace = loadingTypeFace;
    }
}
