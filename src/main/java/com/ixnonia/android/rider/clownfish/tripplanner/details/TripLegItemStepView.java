/*
 * Shows one direction step. The constructor inflates the step layout into this view, binds its
 * three child views and sets their fonts once. setStep renders the instruction as HTML, colors the
 * gutter line and shows the distance only when there is one.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Strings;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.FontUtil;

import javax.inject.Inject;

public class TripLegItemStepView extends RelativeLayout {
    @BindView(R.id.trip_leg_step_instructions) TextView instructions;
    @BindView(R.id.trip_leg_step_distance) TextView distance;
    @BindView(R.id.trip_leg_step_gutter_line) View gutterLine;

    @Inject public TripLegItemStepView(@ForActivity Context context, FontUtil fontUtil) {
        super(context);
        inflate(context, R.layout.trip_leg_item_step, this);
        // Binding must follow inflate, because the bound child views exist only after the layout
        // has been inflated into this view.
        ButterKnife.bind(this);

        instructions.setTypeface(fontUtil.getMediumFontFace());
        distance.setTypeface(fontUtil.getRegularFontFace());
    }

    public void setStep(TripLegItemStep step) {
        instructions.setText(Html.fromHtml(step.instruction));
        // gutterLineColor is used directly as a color int.
        gutterLine.setBackgroundColor(step.gutterLineColor);

        // A null or empty distance sets GONE, so the distance view takes no space. A non-empty one
        // also sets VISIBLE, which restores a view hidden by an earlier call.
        if (!Strings.isNullOrEmpty(step.distance)) {
            distance.setText(step.distance);
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
    }
}
