/*
 * Singleton bottom drawer that lists nearby stops under two header rows: a survey card and a
 * header showing the selected stop's name and distance. The constructor inflates the drawer
 * layout, wraps both headers in HeaderContainer so they can be hidden without leaving the list,
 * and binds the header's views with ButterKnife. Callers fill the list with showStops, update the
 * header with setStopInfo, and slide the drawer in and out with the show and hide methods through
 * AnimationUtil. Touches on the drawer itself go to a GestureDetector fed by the injected
 * StopListGestureListener.
 */
package com.ixnonia.android.rider.map.bottom;

import android.content.Context;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.survey.Question;
import com.ixnonia.android.rider.dto.get.survey.Survey;
import com.ixnonia.android.rider.map.bottom.stops.AlertOnClickListener;
import com.ixnonia.android.rider.map.bottom.stops.StopInfoBoxAdapter;
import com.ixnonia.android.rider.map.bottom.stops.StopListGestureListener;
import com.ixnonia.android.rider.map.bottom.stops.StopOnItemClickListener;
import com.ixnonia.android.rider.model.StopInfoAdapterItem;
import com.ixnonia.android.rider.modules.ForApplication;
import com.ixnonia.android.rider.survey.SurveyCardLayout;
import com.ixnonia.android.rider.ui.view.MarqueeTextView;
import com.ixnonia.android.rider.util.AnimationUtil;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.HeaderContainer;
import com.ixnonia.android.transdata.model.Stop;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BottomDrawerView extends LinearLayout {

    @BindView(R.id.distance)
    TextView distanceTextView;
    @BindView(R.id.distance_unit)
    TextView distanceUnitTextView;
    @BindView(R.id.waiting_location_spinner)
    ProgressBar waitingLocationSpinner;
    @BindView(R.id.waiting_location_spinner_label)
    MarqueeTextView waitingLocationLabel;
    @BindView(R.id.stop_name)
    TextView stopView;
	private final HeaderContainer<SurveyCardLayout> surveyView;
	private final ListView stopList;
	private final HeaderContainer<View> stopHeader;
	private Context context;
	private StopInfoBoxAdapter stopInfoBoxAdapter;
    private AnimationUtil animationUtil;

	@Inject
    public BottomDrawerView(
            @ForApplication Context context,
            SurveyCardLayout surveyCardLayout,
            StopInfoBoxAdapter stopInfoBoxAdapter,
            StopOnItemClickListener stopOnItemClickListener,
            StopListGestureListener stopListGestureListener,
            AlertOnClickListener alertOnClickListener,
            AnimationUtil animationUtil) {
        super(context);

		// Inflating with this as root adds the drawer layout as children, which is why stop_list
		// can be found on the next lines.
		inflate(context, R.layout.map_bottom_drawer, this);
		this.context = context;
		this.stopInfoBoxAdapter = stopInfoBoxAdapter;
        this.animationUtil = animationUtil;

		stopList = (ListView) findViewById(R.id.stop_list);

		surveyView = new HeaderContainer<>(context, surveyCardLayout);
		// The header layout is inflated without a parent, so its views live outside this view's
		// hierarchy until it is added to the list.
		stopHeader = new HeaderContainer<>(context, inflate(context, R.layout.stop_header, null));
		// Binds the annotated fields from stopHeader rather than from this, so the distance and
		// stop name views must be in the stop_header layout.
		ButterKnife.bind(this, stopHeader);
		stopInfoBoxAdapter.setAlertClick(alertOnClickListener);
		stopList.setOnItemClickListener(stopOnItemClickListener);
		// Headers are added before setAdapter, which older ListView versions require; the survey
		// header comes first, so it sits above the stop header.
		stopList.addHeaderView(surveyView);
		stopList.addHeaderView(stopHeader);
		stopList.setAdapter(stopInfoBoxAdapter);

		// Both headers start hidden; setStopInfo and showSurveyQuestion reveal them.
		stopHeader.hideContainedView();
		surveyView.hideContainedView();

		// Only touch events delivered to the drawer itself reach this detector.
		final GestureDetector gestureDetector = new GestureDetector(context, stopListGestureListener);
		setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		setOrientation(VERTICAL);
	}

    /**
     * A null stop leaves the header unchanged. With a device position, the distance and unit are
     * shown and the spinner is hidden; without one, the distance is hidden and the spinner shows
     * only while location updates are subscribed.
     */
    public void setStopInfo(Stop stop, LatLng deviceLatLng, boolean isSubscribedToLocationUpdate) {
        if (stop != null) {
            stopHeader.showContainedView();
            stopView.setText(stop.getName());

            if (deviceLatLng != null) {
                // The pair's list holds the distance text at index 0 and its unit label at index
                // 1, and both are written to separate views.
                Pair<Float, ArrayList<String>> floatArrayListPair = DistanceUnitHelper.getDistanceAndLabel(context, deviceLatLng, stop.getPosition());
                distanceTextView.setText(floatArrayListPair.second.get(0));
                distanceUnitTextView.setText(floatArrayListPair.second.get(1));
                waitingLocationSpinner.setVisibility(GONE);
                waitingLocationLabel.setVisibility(GONE);
                distanceTextView.setVisibility(VISIBLE);
                distanceUnitTextView.setVisibility(VISIBLE);
            } else {
                distanceTextView.setVisibility(GONE);
                distanceUnitTextView.setVisibility(GONE);
                if (isSubscribedToLocationUpdate) {
                    waitingLocationSpinner.setVisibility(VISIBLE);
                    waitingLocationLabel.setVisibility(VISIBLE);
                } else {
                    waitingLocationSpinner.setVisibility(GONE);
                    waitingLocationLabel.setVisibility(GONE);
                }
            }
        }
    }

	public void clearStops() {
		stopInfoBoxAdapter.clear();
	}

    /**
     * Clears the list first, then moves the drawer down by its layout height; this needs layout
     * params, so the view must already have them.
     */
    public void hide(boolean animated) {
        clearStops();
        final int height = getLayoutParams().height;
        if (animated) {
            animationUtil.animateDownAndHide(this, height);
        } else {
            // Without animation it jumps straight to the off-screen offset, so isShown becomes
            // false at once.
            setTranslationY(height);
            setVisibility(GONE);
        }
    }

    /**
     * Items are appended to what the adapter already holds; to replace the list, call clearStops
     * first.
     */
    public void showStops(List<StopInfoAdapterItem> items) {
		for (StopInfoAdapterItem item : items) {
			stopInfoBoxAdapter.addItem(item);
		}

		stopInfoBoxAdapter.notifyDataSetChanged();
        show();
	}

	/**
	 * The survey header is the first list row, so the list scrolls to the top to bring it into
	 * view.
	 */
	public void showSurveyQuestion(Survey survey, Question question) {
		surveyView.getContainedView().setSurvey(survey, question);
		surveyView.showContainedView();
        show();
		scrollTop();
	}

	public void dismissSurvey() {
		surveyView.hideContainedView();
		// Requests a new layout so the list reflows once the survey header is hidden.
		requestLayout();
	}

    @Override
    public boolean isShown() {
        // Shown means visible and fully slid into place
        return getVisibility() == VISIBLE
                && getTranslationY() == 0f;
    }

    /**
     * Animates to a translation of 0, the state isShown checks for.
     */
    private void show() {
        animationUtil.showAndAnimateUp(this, 0);
    }

    /**
     * Scrolls only when the last visible position is not row 0, that is, when more than the first
     * row is visible or the list has moved away from the top.
     */
    private void scrollTop() {
		if ( stopList.getLastVisiblePosition() != 0 ) {
			stopList.smoothScrollToPosition(0);
		}
	}
}
