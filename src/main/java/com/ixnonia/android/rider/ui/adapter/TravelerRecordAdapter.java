/*
 * Shows a read-only list of traveler log entries, one text row per entry. addLogs takes the
 * caller's list and sets the row count to its size. getView writes each entry's coordinates, state
 * and formatted timestamp, and colours the text red when its accuracy is above the threshold.
 * Every row is disabled, so the list only displays.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonia.android.transdata.model.TravelerLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TravelerRecordAdapter extends BaseAdapter {
	
	public static final int LOG_VIEW = 0;
	
	/**
	 * The comparison is strictly greater, so an accuracy of 65.0 stays black and 65.5 turns red.
	 */
	private static final int ACCURACY_THRESHOLD_IN_METERS = 65;
	
	/**
	 * Full weekday and month names, a 12-hour clock with an AM/PM marker and the zone name, using
	 * the device's default locale and time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy 'at' hh:mm:ss a z"); 
	
	static class LogViewHolder {
		protected TextView log;
	}

	private LayoutInflater mInflater;
	protected int logLayout;
	private int curPosition = 0;
	protected ArrayList<TravelerLog> mTravelerLog;
	
	public TravelerRecordAdapter(Context context, int logLayout) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.logLayout = logLayout;
		mTravelerLog = new ArrayList<TravelerLog>();
	}
	
	@Override
	public int getCount() {
		return curPosition;
	}	
	
	/**
	 * Keeps a reference to the caller's list instead of copying it. The count is taken from its
	 * size now, and clear() empties that same list.
	 */
	public void addLogs(ArrayList<TravelerLog> logs) {
		this.mTravelerLog = logs;
		this.curPosition = logs.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mTravelerLog.get(position);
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
		return LOG_VIEW;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
    public boolean isEnabled(int position) {
    	// Every row is disabled, so taps on the list are ignored.
    	return false;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		LogViewHolder lVH = null;
		
		TravelerLog mItem = null;

		if(convertView == null) {
			switch(viewType) {
				case TravelerRecordAdapter.LOG_VIEW :
					convertView = mInflater.inflate(logLayout, parent, false);
					lVH = new LogViewHolder();
					if(convertView != null) {	
						lVH.log = (TextView) convertView.findViewById(android.R.id.text1);
						convertView.setTag(lVH);
					}
					break;
			}
		}
		mItem = (TravelerLog) getItem(position);
		switch(viewType) {
			case TravelerRecordAdapter.LOG_VIEW :						
				
				if(lVH == null) {
					lVH = (LogViewHolder) convertView.getTag();
				}
				// Show fixes less accurate than the threshold in red
				lVH.log.setTextColor(mItem.getAccuracy() > (double) TravelerRecordAdapter.ACCURACY_THRESHOLD_IN_METERS ? Color.RED : Color.BLACK);
				// The timestamp is in seconds and Date expects milliseconds; the long literal
				// keeps the product in long range. For example, 90 becomes 90000.
				Date timeStamp = new Date(mItem.getTimestamp() * 1000L);
				lVH.log.setText("(" + mItem.getLatitude() + ", " + mItem.getLongitude() + ") " + mItem.getState() + " " + dateFormat.format(timeStamp));
				break;
		}		
		
		return convertView;
	}
	
	public void clear() {
		mTravelerLog.clear();
		curPosition = 0;
	}
}
