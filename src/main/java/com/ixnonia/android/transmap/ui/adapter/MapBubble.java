/*
 * Supplies the map's info-window views, choosing a layout from the view mode fixed at construction
 * and from fields set beforehand. In route-detail mode getInfoWindow returns a blank bubble that
 * replaces the whole window; otherwise it returns null, so the map calls getInfoContents, which
 * fills a stop or a vehicle layout. The bubble type and vehicle text are shared by every marker on
 * this adapter, so callers set them before a window is shown. The context must be an Activity,
 * because both methods cast it to inflate layouts.
 */
package com.ixnonia.android.transmap.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixnonia.android.transmap.R;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;

public class MapBubble implements GoogleMap.InfoWindowAdapter {


	protected Context mContext = null;
	protected int mCurrentViewMode = -1;
	protected Typeface mLegacyTypeFace = null;
	protected int bubbleType = 1;  ///1 for stop, otherwise vehicle
	protected String vehicleInfo = "";
	protected int routeId = -1;
	
	/**
	 * No setter exists for the view mode, so it stays as given here.
	 */
	public MapBubble(Context c, int currentViewMode) {
		mContext = c;
		mCurrentViewMode = currentViewMode;
	}


    @Override
    public View getInfoWindow (Marker marker) {
		View v = null;
		// view mode 2 shows an empty bubble
		if(mCurrentViewMode == TransitMapFragment.MODE_ROUTE_DETAIL_VIEW) {
			// A non-null view here stands for the whole window, so the map does not ask
			// getInfoContents in this mode.
			v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.no_map_bubble, null);						
		}
		// Null lets the map fall back to getInfoContents inside its default frame.
		return v;
    }


	
	public Typeface getLegacyTypeFace() {
		return mLegacyTypeFace;
	}



	public void setLegacyTypeFace(Typeface mLegacyTypeFace) {
		this.mLegacyTypeFace = mLegacyTypeFace;
	}



	@Override
	public View getInfoContents(Marker marker) {
		View v = null;
		// Mirrors getInfoWindow: route-detail mode returns null here because that mode's view
		// comes from getInfoWindow.
		if(mCurrentViewMode != TransitMapFragment.MODE_ROUTE_DETAIL_VIEW) {
			
			if (bubbleType == 1) { // stop bubble
				v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.stop_map_bubble, null);
				// The optional typeface applies only to the stop title; the vehicle layout keeps
				// its own fonts.
				if(mLegacyTypeFace != null) {
					TextView txtStopName = (TextView)v.findViewById(R.id.bubble_title);
					txtStopName.setTypeface(mLegacyTypeFace);				
				}
				TextView tv = (TextView)v.findViewById(R.id.bubble_title);
				tv.setText(marker.getTitle());
			}
			else { // vehicle bubble
				v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.vehicle_map_bubble, null);
				TextView tv_route = (TextView)v.findViewById(R.id.route_name);
				tv_route.setText(marker.getTitle());
				TextView tv_vehicle = (TextView)v.findViewById(R.id.vehicle_info);
				// vehicleInfo starts as an empty string, so an unset value shows empty text.
				tv_vehicle.setText(vehicleInfo);
			}
		}
		return v;
	}


	public String getVehicleInfo() {
		return vehicleInfo;
	}


	public void setVehicleInfo(String vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}


	public int getBubbleType() {
		return bubbleType;
	}


	public void setBubbleType(int bubbleType) {
		this.bubbleType = bubbleType;
	}


	public int getRouteId() {
		return routeId;
	}


	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
}
