package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

/**
 * One price entry: the icon of the leg's mode and its price.
 */
public class TripLegDetailView extends LinearLayout {

    /**
     * White is for the coloured summary of the details screen; Color, the mode's own colour, is
     * for light backgrounds such as the options list.
     */
    public enum Type {
        White,
        Color
    }

    @BindView(R.id.trip_leg_detail_image) ImageView imageView;
    @BindView(R.id.trip_leg_detail_text) TextView textView;

    @Inject
    public TripLegDetailView(@ForActivity Context context) {
        super(context);
        inflate(context, R.layout.trip_leg_detail, this);
        ButterKnife.bind(this);
    }

    /**
     * A null price leaves the text empty, so only the mode's icon shows.
     */
    public void setDetail(TripLegPrice detail, Type type) {
        // These defaults stay when the mode is null or is neither transit nor uber.
        int icon = R.drawable.marker_walking;
        int color = R.color.trip_planner_walking_gray;
        // Checked first, because a switch on a null enum throws NullPointerException.
        if (detail.mode != null) {
            switch (detail.mode) {
                case transit:
                    icon = R.drawable.marker_transit;
                    color = R.color.trip_planner_transit_purple;
                    break;

                case uber:
                    icon = R.drawable.marker_uber;
                    color = R.color.trip_planner_uber_blue;
                    break;

                default:
                    break;
            }
        }
        // White replaces the mode's colour but keeps its icon.
        if (type == Type.White) {
            color = android.R.color.white;
        }

        imageView.setImageResource(icon);
        // A null price shows as empty text.
        textView.setText(detail.price);
        // color holds a resource id, so it is resolved here. Passed to setTextColor directly, it
        // would be read as a colour value.
        textView.setTextColor(getResources().getColor(color));
    }
}
