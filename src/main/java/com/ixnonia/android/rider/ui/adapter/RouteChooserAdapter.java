/*
 * Builds a sectioned route list from three kinds of row, section headers, route items and loading
 * messages, appended in call order. Each add method stores its value in the SparseArray for its
 * kind, keyed by the shared counter mCurPosition, then advances it. getItemViewType checks the
 * header map, then the loading map, and treats every other position as a route item. getView
 * inflates and caches a holder per kind, then binds the row, drawing route rows from their
 * selection and active state. Only route rows are enabled, and selection lives on the
 * RouteChooserAdapterItem objects, changed through clearSelections and setSelected.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.RouteChooserAdapterItem;

public class RouteChooserAdapter extends BaseAdapter implements ListAdapter {

    public static final String TAG = RouteChooserAdapter.class.getSimpleName();

    protected LayoutInflater mInflater;

    /**
     * The layout resource ids used for each kind of row.
     */
    protected int mItemLayout;
    protected int mHeaderLayout;
    protected int mLoadingLayout;

    /**
     * Row values keyed by position; a position sits in only one of these maps, because every add
     * uses a new position.
     */
    protected SparseArray<RouteChooserAdapterItem> mItems;
    protected SparseArray<String> mHeaderItems;
    protected SparseArray<String> mLoadingItems;
    /**
     * Spinner flag per loading row under the same key as mLoadingItems; addLoadingItem writes both
     * together.
     */
    protected SparseBooleanArray mLoadingSpinners;
    /**
     * Index 0 shows an unselected route, 1 a selected active one, 2 a selected inactive one;
     * filled in the constructor only when a context is given, otherwise the entries stay null.
     */
    protected BitmapDrawable[] checkboxStates = new BitmapDrawable[3];
    protected int mCurPosition = 0;
    /**
     * Active rows use textColor for the number and mTextColorList for the name; inactive rows use
     * mDisabledTextColor for both.
     */
    protected int textColor;

    protected int mDisabledTextColor;
    protected ColorStateList mTextColorList;
    protected ColorStateList mDisabledTextColorList;

    /**
     * Attached to each route row's detail button when non-null; the button's tag holds that row's
     * RouteChooserAdapterItem, so a listener can read the tapped route from the view's tag.
     */
    protected View.OnClickListener checkBoxClickListener = null;

    /**
     * These are also getItemViewType's return values and must stay below getViewTypeCount, which
     * is 3.
     */
    public static final int HEADER_VIEW = 0;
    public static final int ITEM_VIEW = 1;
    public static final int LOADING_VIEW = 2;

    protected Typeface routeNumberTypeFace;
    protected Typeface routeNameTypeFace;
    protected Typeface headerTypeFace;
    protected Typeface loadingTypeFace;

    /**
     * Instantiates a new route chooser adapter.
     *
     * @param context used to set up {@link LayoutInflater}
     * @param listViewItemResourceId item layout resource id
     * @param listViewHeaderResourceId header layout resource id
     * @param listViewLoadingResourceId loading layout resource id
     */
    public RouteChooserAdapter(Context context, int listViewItemResourceId,
                               int listViewHeaderResourceId, int listViewLoadingResourceId) {
        this.mItemLayout = listViewItemResourceId;
        this.mHeaderLayout = listViewHeaderResourceId;
        this.mLoadingLayout = listViewLoadingResourceId;
        this.mItems = new SparseArray<RouteChooserAdapterItem>();
        this.mHeaderItems = new SparseArray<String>();
        this.mLoadingItems = new SparseArray<String>();
        this.mLoadingSpinners = new SparseBooleanArray();
        // A null context leaves the inflater, checkbox drawables and colours unset, with the
        // colours at 0.
        if (context != null) {
            this.mInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each drawable is decoded once here and shared by every route row.
            this.checkboxStates[0] = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_off));
            this.checkboxStates[1] = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_on));
            this.checkboxStates[2] = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_disabled));
            this.textColor = context.getResources().getColor(R.color.text_color);
            this.mTextColorList =
                context.getResources().getColorStateList(R.color.text_color_text_state);
            this.mDisabledTextColor = context.getResources().getColor(R.color.text_color_secondary);
        }
    }

    /**
     * Adds a section header.
     *
     * @param header section header
     */
    public void addHeader(String header) {
        // Adding never notifies observers; an attached list shows new rows after
        // notifyDataSetChanged.
        mHeaderItems.put(mCurPosition, header);
        ++mCurPosition;
    }

    /**
     * Adds a route item.
     *
     * @param item route item
     */
    public void addItem(RouteChooserAdapterItem item) {
        mItems.put(mCurPosition, item);
        ++mCurPosition;
    }

    /**
     * Adds a loading item.
     *
     * @param item loading message
     * @param isLoading show spinner
     */
    public void addLoadingItem(String item, boolean isLoading) {
        mLoadingItems.put(mCurPosition, item);
        mLoadingSpinners.put(mCurPosition, isLoading);
        ++mCurPosition;
    }

    public int getCount() {
        return mCurPosition;
    }

    /**
     * Returns a String for header and loading rows and a RouteChooserAdapterItem for route rows;
     * getView casts according to the same type check.
     */
    public Object getItem(int position) {
        return (getItemViewType(position) == HEADER_VIEW) ? mHeaderItems.get(position) :
                (getItemViewType(position) == LOADING_VIEW) ? mLoadingItems.get(position)
                        : mItems.get(position);
    }

    /**
     * For example, addHeader, addItem, then addLoadingItem give positions 0, 1 and 2 of kinds
     * HEADER_VIEW, ITEM_VIEW and LOADING_VIEW, and getCount 3. A position found in neither the
     * header nor the loading map is a route row.
     */
    public int getItemViewType(int position) {
        if (mHeaderItems.indexOfKey(position) > -1) {
            return HEADER_VIEW;
        } else if (mLoadingItems.indexOfKey(position) > -1) {
            return LOADING_VIEW;
        } else {
            return ITEM_VIEW;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 3;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Headers and loading messages cannot be clicked; only route rows respond.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == ITEM_VIEW);
    }

    /**
     * Clears items lists.
     */
    public void clear() {
        // Empties all four maps and resets positions to 0; the route item objects themselves are
        // not changed.
        mHeaderItems.clear();
        mItems.clear();
        mLoadingItems.clear();
        mLoadingSpinners.clear();
        mCurPosition = 0;
    }

    /**
     * Clears all selections.
     */
    public void clearSelections() {
        // Walks the stored items by index with valueAt, skipping null entries; visible rows redraw
        // their checkbox only when rebound.
        int size = mItems.size();
        for (int x = 0; x < size; ++x) {
            if (mItems.valueAt(x) != null) {
                mItems.valueAt(x).setSelected(false);
            }
        }
    }

    /**
     * Marks an item as selected based on its route id.
     *
     * @param index route id
     */
    public void setSelected(int index) {
        // Matches by getRouteId, not by position, and marks every route row carrying that id. It
        // only adds selection, so a single choice needs clearSelections first.
        int size = mItems.size();
        for (int x = 0; x < size; ++x) {
            if (mItems.valueAt(x) != null && mItems.valueAt(x).getRouteId() == index) {
                mItems.valueAt(x).setSelected(true);
            }
        }
    }

    /**
     * Two phases: with no recycled view, inflate the layout for the row's kind and tag it with a
     * new holder; then bind the row's data through that holder or the recycled view's tag. Three
     * view types mean ListView only hands back a view of the same kind, so the tag cast matches.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        HeaderViewHolder hVH = null;
        ItemViewHolder iVH = null;
        LoadingViewHolder lVH = null;
        if (convertView == null) {
            switch (type) {
                case HEADER_VIEW: {
                    if (mInflater != null) {
                        convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    }
                    hVH = new HeaderViewHolder();
                    if (convertView != null) {
                        hVH.menuHeader = (TextView)convertView.findViewById(android.R.id.text1);
                        if (headerTypeFace != null) {
                            hVH.menuHeader.setTypeface(headerTypeFace);
                        }
                        convertView.setTag(hVH);
                    }
                    break;
                }
                case ITEM_VIEW: {
                    if (mInflater != null) {
                        convertView = mInflater.inflate(mItemLayout, parent, false);
                    }
                    iVH = new ItemViewHolder();
                    if (convertView != null) {
                        iVH.exploreButton =
                            (LinearLayout)convertView.findViewById(R.id.route_detail_button);
                        iVH.exploreButtonImage =
                            (ImageView)convertView.findViewById(R.id.route_detail_button_image);
                        iVH.selectionCheckbox = (ImageView)convertView.findViewById(R.id.checkbox);
                        iVH.routeColorBlade = convertView.findViewById(R.id.color_blade);
                        iVH.routeNumber = (TextView)convertView.findViewById(android.R.id.text1);
                        iVH.routeName = (TextView)convertView.findViewById(android.R.id.text2);
                        if (routeNameTypeFace != null) {
                            iVH.routeName.setTypeface(routeNameTypeFace);
                        }
                        if (routeNameTypeFace != null) {
                            iVH.routeNumber.setTypeface(routeNameTypeFace);
                        }
                        convertView.setTag(iVH);
                    }
                    break;
                }
                case LOADING_VIEW: {
                    if (mInflater != null) {
                        convertView = mInflater.inflate(mLoadingLayout, parent, false);
                    }
                    lVH = new LoadingViewHolder();
                    if (convertView != null) {
                        lVH.loadingMessage = (TextView)convertView.findViewById(android.R.id.text1);
                        if (loadingTypeFace != null) {
                            lVH.loadingMessage.setTypeface(loadingTypeFace);
                        }
                        // Loading layouts need a ProgressBar with id progressBar as well as a
                        // text1 TextView.
                        lVH.spinner = (ProgressBar)convertView.findViewById(R.id.progressBar);
                        convertView.setTag(lVH);
                    }
                    break;
                }
            }
        }
        switch (type) {
            case HEADER_VIEW: {
                String menuHeader = (String)getItem(position);
                if (hVH == null) {
                    hVH = (HeaderViewHolder)convertView.getTag();
                }
                hVH.menuHeader.setText(menuHeader);
                break;
            }
            case ITEM_VIEW: {
                RouteChooserAdapterItem routeItem = (RouteChooserAdapterItem)getItem(position);
                if (iVH == null) {
                    iVH = (ItemViewHolder)convertView.getTag();
                }
                // Reset on every bind, since a recycled row may now show a different route.
                iVH.exploreButton.setTag(routeItem);
                // Unselected rows always get checkboxStates[0]; a selected row gets [1] when
                // active and [2] when inactive, e.g. selected true and active false gives [2].
                iVH.selectionCheckbox.setImageDrawable(
                    routeItem.isSelected() ? ((!routeItem.isActive()) ? checkboxStates[2]
                            : checkboxStates[1]) : checkboxStates[0]);
                // setBackground exists from API 16; older releases use setBackgroundDrawable with
                // the same route colour drawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    iVH.routeColorBlade.setBackground(routeItem.getRouteColor());
                } else {
                    iVH.routeColorBlade.setBackgroundDrawable(routeItem.getRouteColor());
                }
                // A null or empty number hides the view with GONE so it takes no space; visibility
                // is set in both branches because a recycled row may carry the previous route's
                // state.
                if (routeItem.getRouteNumber() != null && routeItem.getRouteNumber().length() > 0) {
                    iVH.routeNumber.setText(routeItem.getRouteNumber());
                    iVH.routeNumber.setVisibility(View.VISIBLE);
                } else {
                    iVH.routeNumber.setVisibility(View.GONE);
                }
                // Both colour branches set both text views, so a recycled row never keeps another
                // route's colours.
                if (routeItem.isActive()) {
                    iVH.routeName.setTextColor(mTextColorList);
                    iVH.routeNumber.setTextColor(textColor);
                } else {
                    iVH.routeName.setTextColor(mDisabledTextColor);
                    iVH.routeNumber.setTextColor(mDisabledTextColor);
                }
                iVH.routeName.setText(routeItem.getRouteName());
                if (checkBoxClickListener != null) {
                    iVH.exploreButton.setOnClickListener(checkBoxClickListener);
                }
                break;
            }
            case LOADING_VIEW: {
                String loadingText = (String)getItem(position);
                if (lVH == null) {
                    lVH = (LoadingViewHolder)convertView.getTag();
                }
                lVH.loadingMessage.setText(loadingText);
                // The spinner shows only when addLoadingItem stored true for this position; a
                // missing key counts as false.
                if (mLoadingSpinners.indexOfKey(position) > -1 && mLoadingSpinners.get(position)) {
                    lVH.spinner.setVisibility(View.VISIBLE);
                } else {
                    lVH.spinner.setVisibility(View.GONE);
                }
                break;
            }
        }
        return convertView;
    }

    /**
     * Holders keep view lookups on the row's tag so findViewById runs once per inflated row.
     */
    static class LoadingViewHolder {
        protected TextView loadingMessage;
        protected ProgressBar spinner;
    }

    static class HeaderViewHolder {
        protected TextView menuHeader;
    }

    static class ItemViewHolder {
        protected View routeColorBlade;
        protected TextView routeName;
        protected TextView routeNumber;
        protected ImageView selectionCheckbox;
        protected LinearLayout exploreButton;
        protected ImageView exploreButtonImage;
    }

    public Typeface getRouteNumberTypeFace() {
        return routeNumberTypeFace;
    }

    public void setRouteNumberTypeFace(Typeface routeNumberTypeFace) {
        this.routeNumberTypeFace = routeNumberTypeFace;
    }

    public Typeface getLoadingTypeFace() {
        return loadingTypeFace;
    }

    /**
     * Fonts are applied only when a row is first inflated, so a font set after rows exist leaves
     * recycled rows unchanged.
     */
    public void setLoadingTypeFace(Typeface loadingTypeFace) {
        this.loadingTypeFace = loadingTypeFace;
    }

    public Typeface getRouteNameTypeFace() {
        return routeNameTypeFace;
    }

    public void setRouteNameTypeFace(Typeface routeNameTypeFace) {
        this.routeNameTypeFace = routeNameTypeFace;
    }

    public Typeface getHeaderTypeFace() {
        return headerTypeFace;
    }

    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }

    public View.OnClickListener getCheckBoxClickListener() {
        return checkBoxClickListener;
    }

    /**
     * Rows already bound keep their previous listener until getView binds them again.
     */
    public void setCheckBoxClickListener(View.OnClickListener checkBoxClickListener) {
        this.checkBoxClickListener = checkBoxClickListener;
    }
}
