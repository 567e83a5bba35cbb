/*
 * Backs the stop info list with three kinds of rows: section headers, stop/route items and loading
 * messages, which share one running position counter. Each add call stores its value in the sparse
 * array for its kind under the next position, so a row's kind is found by checking which array
 * holds that key, and getCount is just the counter. getView inflates and caches a holder per kind,
 * then binds route colour, names, favourite and alert icons and arrival predictions. The favourite
 * button saves its toggle through ActivityHelper, while alert taps go to whatever listener
 * setAlertClick supplied.
 */
package com.ixnonia.android.rider.map.bottom.stops;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.StopInfoAdapterItem;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Scoped as a singleton by the injector, so every consumer in that scope shares one set of rows
 * and one position counter.
 */
@Singleton
public class StopInfoBoxAdapter extends BaseAdapter implements ListAdapter {
    public static final String TAG = StopInfoBoxAdapter.class.getSimpleName();

    /**
     * Row kind codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1 for ListView recycling to work.
     */
    public static final int HEADER_VIEW = 0;
    public static final int ITEM_VIEW = 1;
    public static final int LOADING_VIEW = 2;

    /**
     * Rows keyed by list position; when rows are added only through the add methods, each position
     * is stored in exactly one of mItems, mHeaderItems or mLoadingItems.
     */
    protected final SparseArray<StopInfoAdapterItem> mItems = new SparseArray<StopInfoAdapterItem>();
    protected final SparseArray<String> mHeaderItems = new SparseArray<String>();
    protected final SparseArray<String> mLoadingItems = new SparseArray<String>();
    /**
     * Whether the loading row at the same position shows its progress spinner; keyed like
     * mLoadingItems.
     */
    protected final SparseBooleanArray mLoadingSpinners = new SparseBooleanArray();

    protected int mItemLayout;
    protected int mHeaderLayout;
    protected int mLoadingLayout;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Next free position and also the row count; it grows only through the add methods and returns
     * to 0 in clear().
     */
    protected int mCurPosition = 0;

    protected Typeface loadingTypeFace;
    protected Typeface headerTypeFace;
    protected Typeface sansSerifBoldTypeFace;
    protected Typeface sansSerifTypeFace;
    protected Typeface sansSerifCondensedBoldTypeFace;
    /**
     * State-dependent colours for route names, used for active and inactive items alike;
     * mTextColor and mDisabledTextColor switch only the agency name colour.
     */
    protected ColorStateList mTextColorList;
    protected int mTextColor;
    protected int mDisabledTextColor;

    /**
     * Listener for the alert button on item rows; while null, getView attaches no listener to that
     * button.
     */
    protected View.OnClickListener mAlertClick = null;

    private final ActivityHelper activityHelper;

    @Inject
    public StopInfoBoxAdapter(@ForApplication Context context, FontUtil fontUtil, ActivityHelper activityHelper) {
        this.activityHelper = activityHelper;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        mItemLayout = R.layout.stop_info_item;
        mHeaderLayout = R.layout.singleline_adapter_header;
        mLoadingLayout = R.layout.loading_list_item;

        mTextColor = context.getResources().getColor(R.color.text_color);
        mTextColorList = context.getResources().getColorStateList(R.color.text_color_text_state);
        mDisabledTextColor = context.getResources().getColor(R.color.text_color_secondary);

        // Header and route-number text both use the condensed bold face. Typefaces are applied
        // only when a row view is first inflated, so the setters must run before rows are created
        // to affect every row.
        setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
        setSansSerifBoldTypeFace(fontUtil.getRegularBoldFontFace());
        setSansSerifTypeFace(fontUtil.getRegularFontFace());
        setSansSerifCondensedBoldTypeFace(fontUtil.getCondensedBoldFontFace());
        setLoadingTypeFace(fontUtil.getLightFontFace());
    }

    /**
     * Rows appear in the order they are added; e.g. addHeader, addItem, addItem fills positions 0,
     * 1 and 2, and getCount then returns 3. Unlike clear(), none of the add methods notifies
     * observers.
     */
    public void addHeader(String header) {
        mHeaderItems.put(mCurPosition, header);
        mCurPosition++;
    }

    public void addItem(StopInfoAdapterItem item) {
        mItems.put(mCurPosition, item);
        mCurPosition++;
    }

    public void addLoadingItem(String item, boolean showSpinner) {
        mLoadingItems.put(mCurPosition, item);
        // The spinner flag shares the loading row's key so getView can look it up by position.
        mLoadingSpinners.put(mCurPosition, showSpinner);
        mCurPosition++;
    }

    @Override
    public int getCount() {
        return mCurPosition;
    }

    @Override
    public Object getItem(int position) {
        // Picks the array by the row kind at the position: a String for header and loading rows,
        // otherwise a StopInfoAdapterItem; a position held by no array falls to mItems and yields
        // null.
        return getItemViewType(position) == HEADER_VIEW ? mHeaderItems.get(position) : ((getItemViewType(position) == LOADING_VIEW) ? mLoadingItems.get(position) : mItems.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Header keys are checked before loading keys, and any other position, including one never
        // added, counts as an item row.
        return mHeaderItems.indexOfKey(position) > -1 ? HEADER_VIEW : (mLoadingItems.indexOfKey(position) > -1 ? LOADING_VIEW : ITEM_VIEW);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three row kinds so the list hands recycled views back only to rows of the
        // same kind.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header and loading rows are not clickable; isEnabled decides per position.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item rows are enabled, so header and loading rows don't react to item clicks.
        boolean enabled = false;

        switch (getItemViewType(position)) {
            case ITEM_VIEW:
                enabled = true;
                break;
            case HEADER_VIEW:
                break;
            case LOADING_VIEW:
                break;
        }

        return enabled;
    }

    /**
     * Resets every array and the counter together so positions restart at 0, then notifies so the
     * list redraws empty.
     */
    public void clear() {
        mHeaderItems.clear();
        mItems.clear();
        mLoadingItems.clear();
        mLoadingSpinners.clear();
        mCurPosition = 0;

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ItemViewHolder iVH = null;
        HeaderViewHolder hVH = null;
        LoadingViewHolder lVH = null;
        // create a new view if it's not recycled
        if (convertView == null) {
            // A holder is created only for freshly inflated views and stored as the view's tag; a
            // recycled view reuses the holder already in its tag, which fits because it comes from
            // a row of the same kind.
            switch (viewType) {
                case ITEM_VIEW:
                    convertView = mInflater.inflate(mItemLayout, parent, false);
                    iVH = new ItemViewHolder();
                    if (convertView != null) {
                        iVH.routeColorBlade = convertView.findViewById(R.id.color_blade);
                        iVH.routeNumber = (TextView) convertView.findViewById(R.id.route_short_name);
                        iVH.routeName = (TextView) convertView.findViewById(R.id.route_long_name);
                        iVH.agencyName = (TextView) convertView.findViewById(R.id.agency_name);
                        iVH.favButton = (ImageView) convertView.findViewById(R.id.fav_button);
                        iVH.alertButton = (ImageView) convertView.findViewById(R.id.alert_button);
                        iVH.arrivalPrediction = (TextView) convertView.findViewById(R.id.arrival_prediction);
                        iVH.waitingPredictionSpinnerLabel = (TextView) convertView.findViewById(R.id.waiting_prediction_spinner_label);

                        // A null typeface keeps the font from the layout.
                        if (sansSerifCondensedBoldTypeFace != null) {
                            iVH.routeNumber.setTypeface(sansSerifCondensedBoldTypeFace);
                        }
                        if (sansSerifBoldTypeFace != null) {
                            iVH.routeName.setTypeface(sansSerifBoldTypeFace);
                        }

                        if (sansSerifTypeFace != null) {
                            iVH.agencyName.setTypeface(sansSerifTypeFace);
                            iVH.arrivalPrediction.setTypeface(sansSerifTypeFace);
                        }

                        // The listener is attached once per inflated view and reads the row from
                        // the button's tag, which binding resets on every pass, so a recycled view
                        // acts on the row it currently shows.
                        iVH.favButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                StopInfoAdapterItem tag = (StopInfoAdapterItem) v.getTag();
                                // The toggle changes the item object held in the tag, which is the
                                // same object bound from mItems.
                                tag.setFavorite(!tag.isFavorite());

                                if (tag.isFavorite()) {
                                    // Favourite record with route id, stop id, agency slug under
                                    // agency_name and ordering 0, handed to ActivityHelper to
                                    // store.
                                    ContentValues faveValues = new ContentValues();
                                    faveValues.put("route_id", tag.getRouteId());
                                    faveValues.put("stop_id", tag.getStopId());
                                    faveValues.put("agency_name", tag.getAgencySlug());
                                    faveValues.put("ordering", 0);

                                    activityHelper.addFavorite(faveValues);
                                } else {
                                    // Removal is by stop id and route id, the same pair used to
                                    // match rows below.
                                    activityHelper.deleteFavorite(tag.getStopId(), tag.getRouteId());
                                }

                                // Writes the toggled item back at the first mItems entry with the
                                // same stop and route ids; later entries with that pair are left
                                // unchanged.
                                int numItems = mItems.size();
                                for (int i = 0; i < numItems; i++) {
                                    if (mItems.valueAt(i).getStopId() == tag.getStopId() && mItems.valueAt(i).getRouteId() == tag.getRouteId()) {
                                        mItems.setValueAt(i, tag);
                                        break;
                                    }
                                }

                                // Redraws rows so the favourite icon reflects the new state.
                                notifyDataSetChanged();
                            }

                        });

                        convertView.setTag(iVH);
                    }
                    break;
                case HEADER_VIEW:
                    convertView = mInflater.inflate(mHeaderLayout, parent, false);
                    hVH = new HeaderViewHolder();
                    if (convertView != null) {
                        hVH.menuHeader = (TextView) convertView.findViewById(android.R.id.text1);
                        if (headerTypeFace != null)
                            hVH.menuHeader.setTypeface(headerTypeFace);

                        convertView.setTag(hVH);
                    }
                    break;
                case LOADING_VIEW:
                    convertView = mInflater.inflate(mLoadingLayout, parent, false);
                    lVH = new LoadingViewHolder();
                    if (convertView != null) {
                        lVH.loadingMessage = (TextView) convertView.findViewById(android.R.id.text1);
                        if (loadingTypeFace != null)
                            lVH.loadingMessage.setTypeface(loadingTypeFace);

                        lVH.spinner = (ProgressBar) convertView.findViewById(R.id.progressBar);
                        convertView.setTag(lVH);
                    }
                    break;
            }
        }

        switch (viewType) {
            case ITEM_VIEW:
                StopInfoAdapterItem item = (StopInfoAdapterItem) getItem(position);
                // Already set when the view was just inflated; otherwise read back from the
                // recycled view's tag.
                if (iVH == null)
                    iVH = (ItemViewHolder) convertView.getTag();

                // Route colour is a hex string without '#', with 000000 when missing; e.g. FF8800
                // becomes #FF8800, and null becomes #000000, black.
                String colorBlade = "000000";
                if (item.getRouteColor() != null) {
                    colorBlade = item.getRouteColor();
                }
                // View.setBackground exists from API 16 (Jelly Bean); older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iVH.routeColorBlade.setBackground(new ColorDrawable(Color.parseColor("#" + colorBlade)));
                } else {
                    iVH.routeColorBlade.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + colorBlade)));
                }

                // Inactive items dim only the agency name; the route name keeps the state list
                // colour either way.
                if (item.isActive()) {
                    iVH.agencyName.setTextColor(mTextColor);
                    iVH.routeName.setTextColor(mTextColorList);
                } else {
                    iVH.agencyName.setTextColor(mDisabledTextColor);
                    iVH.routeName.setTextColor(mTextColorList);
                }

                // A null or empty short name hides the number view with GONE, so it takes no
                // space.
                if (item.getRouteShortName() != null && item.getRouteShortName().length() > 0) {
                    iVH.routeNumber.setText(item.getRouteShortName());
                    iVH.routeNumber.setVisibility(View.VISIBLE);
                } else {
                    iVH.routeNumber.setVisibility(View.GONE);
                }
                iVH.routeName.setText(item.getRouteLongName());
                iVH.agencyName.setText(item.getAgencyName());

                iVH.favButton.setImageResource(item.isFavorite() ? R.drawable.add_favorite_selector : R.drawable.add_favorite_unselected_selector);
                // Tags carry the bound item to the favourite listener and to the alert listener,
                // which reads it with getTag.
                iVH.favButton.setTag(item);
                iVH.alertButton.setImageResource(item.isStopAlertSet() ? R.drawable.add_alert_selector : R.drawable.add_alert_unselected_selector);
                iVH.alertButton.setTag(item);
                // The alert listener is set on each bind when present, so one supplied through
                // setAlertClick later reaches rows as they are rebound.
                if (mAlertClick != null)
                    iVH.alertButton.setOnClickListener(mAlertClick);

                // Predictions are joined one per line; e.g. 3 min and 12 min appear on two lines.
                // With none, the label shows no_prediction for an active item or the
                // out-of-service text for an inactive one.
                if (item.getArrivalPredictions() != null && item.getArrivalPredictions().size() > 0) {
                    String predictions = "";
                    for (int i = 0, length = item.getArrivalPredictions().size(); i < length; i++) {
                        predictions += (predictions.length() > 0 ? "\n" : "") + item.getArrivalPredictions().get(i);
                    }
                    iVH.arrivalPrediction.setText(predictions);

                    iVH.waitingPredictionSpinnerLabel.setVisibility(View.GONE);
                    iVH.arrivalPrediction.setVisibility(View.VISIBLE);
                } else {
                    if (item.isActive()) {
                        iVH.waitingPredictionSpinnerLabel.setVisibility(View.VISIBLE);
                        iVH.arrivalPrediction.setVisibility(View.GONE);
                        iVH.waitingPredictionSpinnerLabel.setText(mContext.getString(R.string.no_prediction));
                    } else {
                        iVH.waitingPredictionSpinnerLabel.setText(mContext.getString(R.string.arrival_predictions_out_of_service));
                        iVH.waitingPredictionSpinnerLabel.setVisibility(View.VISIBLE);
                        iVH.arrivalPrediction.setVisibility(View.GONE);
                    }
                }

                break;
            case HEADER_VIEW:
                String header = (String) getItem(position);
                if (hVH == null)
                    hVH = (HeaderViewHolder) convertView.getTag();

                hVH.menuHeader.setText(header);

                break;

            case LOADING_VIEW:
                String message = (String) getItem(position);
                if (lVH == null)
                    lVH = (LoadingViewHolder) convertView.getTag();

                lVH.loadingMessage.setText(message);

                // The spinner shows only when a flag exists for this position and is true; any
                // other case hides it.
                if (mLoadingSpinners.indexOfKey(position) > -1 && mLoadingSpinners.get(position)) {
                    lVH.spinner.setVisibility(View.VISIBLE);
                } else {
                    lVH.spinner.setVisibility(View.GONE);
                }

                break;
        }

        return convertView;
    }

    /**
     * Caches an item row's child views so each bind avoids repeated findViewById lookups.
     */
    static class ItemViewHolder {
        protected View routeColorBlade;
        protected TextView routeNumber;
        protected TextView routeName;
        protected TextView agencyName;
        protected ImageView favButton;
        protected ImageView alertButton;
        protected TextView arrivalPrediction;
        protected TextView waitingPredictionSpinnerLabel;
    }

    /**
     * Caches a header row's single text view.
     */
    static class HeaderViewHolder {
        protected TextView menuHeader;
    }

    /**
     * Caches a loading row's message and spinner.
     */
    static class LoadingViewHolder {
        protected TextView loadingMessage;
        protected ProgressBar spinner;
    }

    /**
     * Typeface accessors; new values apply only to rows inflated afterwards, since getView sets
     * fonts at inflation time.
     */
    public Typeface getLoadingTypeFace() {
        return loadingTypeFace;
    }

    public void setLoadingTypeFace(Typeface loadingTypeFace) {
        this.loadingTypeFace = loadingTypeFace;
    }

    public Typeface getSansSerifTypeFace() {
        return sansSerifTypeFace;
    }

    public void setSansSerifTypeFace(Typeface sansSerifTypeFace) {
        this.sansSerifTypeFace = sansSerifTypeFace;
    }

    public Typeface getSansSerifBoldTypeFace() {
        return sansSerifBoldTypeFace;
    }

    public void setSansSerifBoldTypeFace(Typeface sansSerifBoldTypeFace) {
        this.sansSerifBoldTypeFace = sansSerifBoldTypeFace;
    }

    public Typeface getSansSerifCondensedBoldTypeFace() {
        return sansSerifCondensedBoldTypeFace;
    }

    public void setSansSerifCondensedBoldTypeFace(Typeface sansSerifCondensedBoldTypeFace) {
        this.sansSerifCondensedBoldTypeFace = sansSerifCondensedBoldTypeFace;
    }

    public Typeface getHeaderTypeFace() {
        return headerTypeFace;
    }

    public void setHeaderTypeFace(Typeface headerTypeFace) {
        this.headerTypeFace = headerTypeFace;
    }

    public View.OnClickListener getAlertClick() {
        return mAlertClick;
    }

    /**
     * Takes effect as item rows are next bound in getView.
     */
    public void setAlertClick(View.OnClickListener mAlertClick) {
        this.mAlertClick = mAlertClick;
    }

}
