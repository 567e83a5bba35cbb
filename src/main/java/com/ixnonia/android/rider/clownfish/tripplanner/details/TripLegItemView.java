/*
 * Renders one trip leg. The constructor inflates the leg layout, binds its child views and builds
 * one TripStepsView, which it places in the steps container. setLegItem fills the instruction
 * text, sets up the optional button, picks the gutter icon and line, and hands the leg's steps to
 * the steps view. The listener is read when a click happens, so setListener changes which listener
 * later clicks reach.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The views that make up this view:
 * 1) Gutter icon which specifies the gutter (left side) of the leg item
 * 2) A text indicating where and what you are doing
 * 3) An optional button that notifies the listener when pressed
 * 4) The steps of the leg
 */
public class TripLegItemView extends LinearLayout {
    @BindView(R.id.trip_leg_icon) ImageView imageView;
    @BindView(R.id.trip_leg_text) TextView textView;
    @BindView(R.id.trip_leg_button) Button button;
    @BindView(R.id.trip_leg_continuing_line) View continuingLineView;
    @BindView(R.id.steps_container) FrameLayout stepsContainer;

    /**
     * Not final, so setListener can replace the injected listener after construction.
     */
    private TripLegItemViewListener legItemViewListener;
    /**
     * Built once per leg view and kept; every setLegItem call passes its steps to this same
     * instance.
     */
    private final TripStepsView tripStepsView;

    @Inject public TripLegItemView(@ForActivity Context context, TripLegItemViewListener tripLegItemViewListener,
                                   final FontUtil fontUtil, Provider<TripStepsView> tripStepsViewProvider) {
        super(context);
        this.legItemViewListener = tripLegItemViewListener;
        inflate(context, R.layout.trip_leg_item, this);
        ButterKnife.bind(this);
        textView.setTypeface(fontUtil.getRegularFontFace());

        // Fills the container's width and wraps its content height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tripStepsView = tripStepsViewProvider.get();
        stepsContainer.addView(tripStepsView, layoutParams);
    }

    public void setLegItem(final TripLegItem item) {
        // A null instruction shows empty text instead of being passed to Html.fromHtml.
        CharSequence instructions = item.instruction != null ? Html.fromHtml(item.instruction) : "";
        textView.setText(instructions);

        addButton(item);
        configureGutter(item);
        // Along with the steps, this passes the item's showButton and expanded flags.
        tripStepsView.addLegSteps(item.steps, item.showButton, item.expanded);
    }

    public void setListener(TripLegItemViewListener legItemViewListener) {
        this.legItemViewListener = legItemViewListener;
    }

    private void configureGutter(TripLegItem item) {
        //Configure the gutter
        if (!item.terminating) {
            continuingLineView.setVisibility(VISIBLE);

            switch (item.mode) {
                case walking:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_walking));
                    break;

                case transit:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_transit));
                    break;

                case uber:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_uber));
                    break;
            }
        } else {
            // A terminating leg hides the continuing line and always uses the destination marker,
            // whatever its mode.
            continuingLineView.setVisibility(GONE);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_destination));
        }
    }

    private void addButton(TripLegItem item) {
        // Only a null buttonText hides the button; an empty string still shows it.
        if (item.buttonText != null) {
            button.setVisibility(VISIBLE);
            button.setText(item.buttonText);
            button.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    // Captures the item passed in, and reads the listener field when the click
                    // happens rather than when the click handler is created.
                    legItemViewListener.onTripLegPressed(item);
                }
            });
        } else {
            button.setVisibility(GONE);
        }
    }
}
