package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The rows of the "more options" list, one TripOptionView per planned trip.
 */
public class TripOptionsAdapter extends BaseAdapter {

    private final Provider<TripOptionView> optionViewProvider;
    private List<TripDetails> tripOptions = new ArrayList<>();

    @Inject
    public TripOptionsAdapter(Provider<TripOptionView> optionViewProvider) {
        this.optionViewProvider = optionViewProvider;
    }

    public void setTripOptions(List<TripDetails> tripOptions) {
        // The list is kept as passed, not copied, so later changes to the caller's list appear on
        // the next redraw. A null list fails in getCount.
        this.tripOptions = tripOptions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tripOptions.size();
    }

    @Override
    public TripDetails getItem(int position) {
        return tripOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a trip across setTripOptions
        // calls.
        return position;
    }

    /**
     * A new row every time: TripOptionView.setDetails appends, so a recycled row would show the
     * prices twice.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripOptionView optionView = optionViewProvider.get();
        optionView.setDetails(getItem(position));
        return optionView;
    }
}
