/*
 * Builds a list of three row kinds (section headers, selectable agency rows and loading rows),
 * each keyed by its list position. Every add call stores its value at the current position counter
 * and then advances it, so rows appear in call order and getCount equals the number of adds.
 * getItemViewType works out a row's kind by checking which map holds its position. getView
 * inflates one layout per kind, caches the child views in a holder set as the view tag, and fills
 * them in. The disabled flag changes the checkbox image and the name colour, and the selection
 * methods set the selected flag on the stored items.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.ixnonia.android.rider.model.TransitChooserAdapterItem;

import java.util.ArrayList;

public class TransitChooserAdapter extends BaseAdapter implements ListAdapter {

	public static final String TAG = TransitChooserAdapter.class.getSimpleName();
	
	public static final int HEADER_VIEW = 0;
	public static final int ITEM_VIEW = 1;	
	public static final int LOADING_VIEW = 2;
	
	/**
	 * Index 0 is the unchecked image, 1 the checked image, and 2 is used for a selected row while
	 * the adapter is disabled.
	 */
	protected BitmapDrawable[] checkboxStates = new BitmapDrawable[3];
	
	/**
	 * Typefaces are optional and are applied only when a row is first inflated, so setting one
	 * later affects only newly inflated rows.
	 */
	protected Typeface itemTypeFace;
	protected Typeface headerTypeFace;
	
	protected ColorStateList textColor;
	protected int disabledTextColor;
	
	static class ItemViewHolder {
		protected TextView agencyLocation;
		protected TextView agencyName;
		protected ImageView selectionCheckbox;		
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
	 * Next free position and also the row count; only the add methods and clear change it.
	 */
	protected int mCurPosition = 0;
	/**
	 * The add methods put each position into just one of the header, loading or item maps, so a
	 * position's map decides its row kind.
	 */
	protected SparseArray<TransitChooserAdapterItem> mItems;
	protected SparseArray<String> mHeaderItems;
	protected SparseArray<String> mLoadingItems;
	/**
	 * Spinner visibility per loading position, keyed like mLoadingItems.
	 */
	protected SparseBooleanArray mLoadingSpinners;
	protected boolean mIsDisabled = false;
	
	public TransitChooserAdapter(Context context, int itemLayout, int headerLayout, int loadingLayout) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemLayout = itemLayout;
		mHeaderLayout = headerLayout;
		mLoadingLayout = loadingLayout;
		mItems = new SparseArray<TransitChooserAdapterItem>();
   		mHeaderItems = new SparseArray<String>();	
   		mLoadingItems = new SparseArray<String>();
   		mLoadingSpinners = new SparseBooleanArray();
   		checkboxStates[0] = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_off));
   		checkboxStates[1] = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_on));
   		checkboxStates[2] = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.checkmark_disabled));
   		textColor = context.getResources().getColorStateList(R.color.text_color_text_state);
   		disabledTextColor = context.getResources().getColor(R.color.text_color_secondary);
	}
	
	/**
	 * Example: addHeader("A"), addItem(x), addItem(y) gives a header at 0, items at 1 and 2, and a
	 * count of 3.
	 */
	public void addHeader(String header) {
		mHeaderItems.put(mCurPosition, header);
		mCurPosition++;
	}
	
	public void addItem(TransitChooserAdapterItem item) {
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
	 * Counts selected entries across the whole item map, whatever their positions.
	 */
	public int getSelectionCount() {
		int count = 0;
		if(mItems != null) {
			int itemCount = mItems.size();
			for(int i = 0; i < itemCount; i++) {
				count += mItems.valueAt(i).isSelected() ? 1 : 0;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns a String for header and loading rows and a TransitChooserAdapterItem for every
		// other position, so callers must cast by view type.
		return getItemViewType(position) == HEADER_VIEW ? mHeaderItems.get(position) : getItemViewType(position) == LOADING_VIEW ? mLoadingItems.get(position) : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Headers are checked first, then loading rows; any other position is treated as an item,
		// and mItems.get then returns null for a position it lacks.
		return mHeaderItems.indexOfKey(position) > -1 ? HEADER_VIEW : mLoadingItems.indexOfKey(position) > -1 ? LOADING_VIEW : ITEM_VIEW;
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
    	switch(getItemViewType(position)) {
			case TransitChooserAdapter.HEADER_VIEW :
				result = false;
				break;
			case TransitChooserAdapter.ITEM_VIEW :
				result = true;
				break;
			case TransitChooserAdapter.LOADING_VIEW :
				result = false;
				break;
    	}
        return result;
    }
	
	/**
	 * Resetting the counter makes the next add land at position 0 again.
	 */
	public void clear() {
		mHeaderItems.clear();
		mItems.clear();	
		mLoadingItems.clear();
		mLoadingSpinners.clear();
		mCurPosition = 0;
	}
	
	public void clearSelections() {
		int size = mItems.size();
		for(int i = 0; i < size; i++) {
			if(mItems.valueAt(i) != null) {
				mItems.valueAt(i).setSelected(false);
			}
		}
	}
	
	public void selectAll() {
		int size = mItems.size();
		for(int i = 0; i < size; i++) {
			if(mItems.valueAt(i) != null) {
				mItems.valueAt(i).setSelected(true);
			}
		}
	}
	
	/**
	 * Marks every item whose slug matches exactly and never unselects the others, so to replace a
	 * selection call clearSelections first.
	 */
	public void setSelected(String slug) {
		int size = mItems.size();
		for(int i = 0; i < size; i++) {
			if(mItems.valueAt(i) != null) {
				if(mItems.valueAt(i).getAgencySlug().compareTo(slug) == 0) {
					mItems.valueAt(i).setSelected(true);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ItemViewHolder iVH = null;
		HeaderViewHolder hVH = null;
		LoadingViewHolder lVH = null;
		TransitChooserAdapterItem item = null;

		// The list only hands back views of the same view type, so a recycled view's tag always
		// holds the holder class for that type.
		if(convertView == null) {
			switch(viewType) {
			case TransitChooserAdapter.HEADER_VIEW :
				convertView = mInflater.inflate(mHeaderLayout, parent, false);
				hVH = new HeaderViewHolder();
				if(convertView != null) {	
					hVH.menuHeader = (TextView) convertView.findViewById(android.R.id.text1);
					if(headerTypeFace != null) {
						hVH.menuHeader.setTypeface(headerTypeFace);
					}
					convertView.setTag(hVH);
				}
				break;
			case TransitChooserAdapter.ITEM_VIEW :	
				convertView = mInflater.inflate(mItemLayout, parent, false);
				iVH = new ItemViewHolder();
				if(convertView != null) {	
					iVH.selectionCheckbox = (ImageView) convertView.findViewById(R.id.checkbox);
					iVH.agencyName = (TextView) convertView.findViewById(android.R.id.text1);
					iVH.agencyLocation = (TextView) convertView.findViewById(android.R.id.text2);
					if(itemTypeFace != null) {
						iVH.agencyName.setTypeface(itemTypeFace);
						iVH.agencyLocation.setTypeface(itemTypeFace);
					}
					convertView.setTag(iVH);
				}
				break;
			case TransitChooserAdapter.LOADING_VIEW :
				convertView = mInflater.inflate(mLoadingLayout, parent, false);
				lVH = new LoadingViewHolder();
				if(convertView != null) {	
					lVH.loadingMessage = (TextView) convertView.findViewById(android.R.id.text1);
					if(itemTypeFace != null) {
						lVH.loadingMessage.setTypeface(itemTypeFace);
					}
					lVH.spinner = (ProgressBar) convertView.findViewById(R.id.progressBar);
					convertView.setTag(lVH);
				}
				break;
			}
		}
		
		switch(viewType) {
			case TransitChooserAdapter.HEADER_VIEW :
				String header = (String) getItem(position);
				
				// A null holder means convertView was recycled, so the cached holder comes from
				// its tag.
				if(hVH == null) {
					hVH = (HeaderViewHolder) convertView.getTag();
				}
				
				hVH.menuHeader.setText(header);
				break;
			case TransitChooserAdapter.ITEM_VIEW :						
				
				item = (TransitChooserAdapterItem) getItem(position);	
				if(iVH == null) {
					iVH = (ItemViewHolder) convertView.getTag();
				}
				// Unselected rows always show the off image; selected rows show the disabled image
				// while mIsDisabled is set and the on image otherwise.
				iVH.selectionCheckbox.setImageDrawable(item.isSelected() ? (mIsDisabled ? checkboxStates[2] : checkboxStates[1]) : checkboxStates[0]);
				iVH.agencyName.setText(item.getAgencyName());
				// The colour is set on every bind because recycled views keep whatever colour was
				// set last.
				if(mIsDisabled) {
					iVH.agencyName.setTextColor(disabledTextColor);
				} else {
					iVH.agencyName.setTextColor(textColor);	
				}
				iVH.agencyLocation.setText(item.getAgencyLocation());
				break;
			case TransitChooserAdapter.LOADING_VIEW :					
				String loadingText = (String) getItem(position);	
				
				if(lVH == null) {
					lVH = (LoadingViewHolder) convertView.getTag();
				}
				lVH.loadingMessage.setText(loadingText);
				
				// A loading position with no spinner entry, or with false, hides the spinner with
				// GONE so it takes no space.
				if(mLoadingSpinners.indexOfKey(position) > -1) {
					if(mLoadingSpinners.get(position)) {
						lVH.spinner.setVisibility(View.VISIBLE);
					} else {
						lVH.spinner.setVisibility(View.GONE);
					}
				} else {
					lVH.spinner.setVisibility(View.GONE);
				}			
				break;
			}		
		return convertView;
	}

	public SparseArray<TransitChooserAdapterItem> getItems() {
		return mItems;
	}

	/**
	 * Replaces only the item map. The counter and the header and loading maps stay as they were,
	 * so getCount and row kinds still come from the earlier add calls.
	 */
	public void setItems(SparseArray<TransitChooserAdapterItem> items) {
		this.mItems = items;
	}

	/**
	 * Walks positions 0 to count minus 1, so selected items come back in list order. Returns null
	 * when the map is null or empty, and an empty list when nothing is selected.
	 */
	public ArrayList<TransitChooserAdapterItem> getSelection() {
		ArrayList<TransitChooserAdapterItem> selectedItems = null;
		if(mItems != null) {
			if(mItems.size() > 0) {
				selectedItems = new ArrayList<TransitChooserAdapterItem>();
				for(int i = 0; i < getCount(); i++) {
					if(mItems.get(i) != null) {
						if(mItems.get(i).isSelected()) {
							selectedItems.add(mItems.get(i));
						}
					}
				}
			}
		}
		return selectedItems;
	}

	public Typeface getItemTypeFace() {
		return itemTypeFace;
	}

	public void setItemTypeFace(Typeface typeFace) {
		this.itemTypeFace = typeFace;
	}

	public Typeface getHeaderTypeFace() {
		return headerTypeFace;
	}

	public void setHeaderTypeFace(Typeface headerTypeFace) {
		this.headerTypeFace = headerTypeFace;
	}

	public boolean isDisabled() {
		return mIsDisabled;
	}

	/**
	 * Nothing is redrawn here; the new state shows on the next getView for each row.
	 */
	public void setIsDisabled(boolean isDisabled) {
		this.mIsDisabled = isDisabled;
	}
	
}
