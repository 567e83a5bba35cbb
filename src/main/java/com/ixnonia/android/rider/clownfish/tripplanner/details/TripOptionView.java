/*
 * Shows one trip option: its duration text followed by one TripLegDetailView for each leg price.
 * The constructor inflates the layout and binds its views. setDetails fills the duration and adds
 * a detail view for each price.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Provider;

public class TripOptionView extends LinearLayout {
    @BindView(R.id.trip_option_container) LinearLayout tripOptionContainer;
    @BindView(R.id.trip_option_textview) TextView durationTextView;

    private final Provider<TripLegDetailView> detailViewProvider;

    @Inject public TripOptionView(@ForActivity Context context, Provider<TripLegDetailView> detailViewProvider) {
        super(context);
        this.detailViewProvider = detailViewProvider;

        inflate(context, R.layout.trip_option_view, this);
        ButterKnife.bind(this);
    }

    public void setDetails(TripDetails tripDetails) {
        durationTextView.setText(tripDetails.duration);

        // Each call appends new detail views; views already in the container are not removed.
        for (TripLegPrice legDetail : tripDetails.legPriceDetails) {
            // Each detail view gets its own wrap-content parameters with right gravity, so it sits
            // at the right edge of the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            // The provider is called once per leg, so each leg gets its own detail view shown in
            // the Color style.
            TripLegDetailView tripLegDetailView = detailViewProvider.get();
            tripLegDetailView.setDetail(legDetail, TripLegDetailView.Type.Color);
            tripOptionContainer.addView(tripLegDetailView, params);
        }
    }
}
