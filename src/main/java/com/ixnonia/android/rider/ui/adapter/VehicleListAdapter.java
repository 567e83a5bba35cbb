/*
 * Lists arrival predictions for one vehicle. Each row shows the prediction text, the stop name, a
 * strip in the vehicle colour and two oval stop markers. The constructor builds two shapes once,
 * one filled with the vehicle colour and one white, and every row gets the same two drawables as
 * backgrounds. addItem appends a prediction and advances the count, while addItems replaces the
 * whole list and sets the count to its size.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.ColoredStopShape;
import com.ixnonia.android.rider.model.VehicleArrivalPrediction;

import java.util.ArrayList;

public class VehicleListAdapter extends BaseAdapter {

	public static final String TAG = VehicleListAdapter.class.getSimpleName();
	
	public static final int ITEM_VIEW = 0;	
	
	/**
	 * The vehicle colour is a packed colour int used for both the strip and the filled stop shape.
	 */
	protected int mVehicleColor = 0;
	
	/**
	 * Each shape is a single instance set as the background of every row, so a change to one shows
	 * in all rows.
	 */
	protected ColoredStopShape mStopShape;
	protected ColoredStopShape mStopShapeOutline;
	
	static class ItemViewHolder {
		protected TextView arrivalPrediction;
		protected TextView stopName;
		protected View colorStrip;
		protected View colorStop;
		protected View colorStopOutline;
	}

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected int mItemLayout;
	protected int mCurPosition = 0;
	protected ArrayList<VehicleArrivalPrediction> mItems;
	
	public VehicleListAdapter(Context context, int itemLayout, int vehicleColor) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mItemLayout = itemLayout;
		mItems = new ArrayList<VehicleArrivalPrediction>();
		mVehicleColor = vehicleColor;
		mStopShape = new ColoredStopShape(new OvalShape());
		mStopShape.setFillColour(mVehicleColor);
		mStopShapeOutline = new ColoredStopShape(new OvalShape());
		mStopShapeOutline.setFillColour(Color.WHITE);
	}
	
	public void addItem(VehicleArrivalPrediction item) {
		mItems.add(item);
		mCurPosition++;
	}
	
	/**
	 * A null list is ignored and the current rows stay. Otherwise the caller's list is used
	 * directly and the count is set to its size.
	 */
	public void addItems(ArrayList<VehicleArrivalPrediction> items) {
		if(items != null) {
			mItems = items;
			mCurPosition = items.size();
		}
	}
	
	
	@Override
	public int getCount() {
		return mCurPosition;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return ITEM_VIEW;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
    public boolean hasStableIds() {
        return true;
    }

     /**
      * There is only one view type, so every row is enabled; false would be returned only for an
      * unknown type.
      */
     @Override
    public boolean isEnabled(int position) {
    	boolean result = false;
    	switch(getItemViewType(position)) {
			case VehicleListAdapter.ITEM_VIEW :
				result = true;
				break;
    	}
        return result;
    }
	
	public void clear() {
		mItems.clear();
		mCurPosition = 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ItemViewHolder iVH = null;
		VehicleArrivalPrediction item = null;

		// A new view is inflated only when none is recycled, and its child views are looked up
		// once and cached in the tag.
		if(convertView == null) {
			switch(viewType) {
			case VehicleListAdapter.ITEM_VIEW :	
				convertView = mInflater.inflate(mItemLayout, parent, false);
				iVH = new ItemViewHolder();
				if(convertView != null) {
					iVH.arrivalPrediction = (TextView) convertView.findViewById(R.id.vehicle_list_arrival_prediction);
					iVH.stopName = (TextView) convertView.findViewById(R.id.vehicle_list_stop_name);
					iVH.colorStrip = convertView.findViewById(R.id.color_strip);
					iVH.colorStop = convertView.findViewById(R.id.color_stop);
					iVH.colorStopOutline = convertView.findViewById(R.id.color_stop_outline);
					convertView.setTag(iVH);
				}
				break;
			}
		}
		
		switch(viewType) {
			case VehicleListAdapter.ITEM_VIEW :						
				
				item = (VehicleArrivalPrediction) getItem(position);	
				if(iVH == null) {
					iVH = (ItemViewHolder) convertView.getTag();
				}
				iVH.arrivalPrediction.setText(item.getArrivalPrediction());
				iVH.stopName.setText(item.getStopName());
				// The strip colour and the backgrounds are set on every bind, so recycled rows get
				// the same styling as new ones.
				iVH.colorStrip.setBackgroundColor(mVehicleColor);
				// API levels above 16 use setBackground; older devices use setBackgroundDrawable.
				if(Build.VERSION.SDK_INT > 16) {
					iVH.colorStop.setBackground(mStopShape);
				} else {
					iVH.colorStop.setBackgroundDrawable(mStopShape);
				}
				if(Build.VERSION.SDK_INT > 16) {
					iVH.colorStopOutline.setBackground(mStopShapeOutline);
				} else {
					iVH.colorStopOutline.setBackgroundDrawable(mStopShapeOutline);
				}
				break;
			}		
		return convertView;
	}
}
