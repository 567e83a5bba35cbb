package com.ixnonia.android.rider.clownfish.tripplanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The trip planner's start screen: a prompt that asks for the destination, a link back to the
 * last planned trip, and a progress bar while a trip is being planned. One instance per graph,
 * shared by the activity (its content view) and the presenter.
 */
@Singleton
public class TripPlannerView extends LinearLayout {

    @BindView(R.id.trip_planner_progress_bar) ProgressBar progressBar;
    @BindView(R.id.enter_your_destination) TextView enterYourDestination;
    @BindView(R.id.see_last_trip) TextView seeLastTrip;

    /**
     * Read at click time in both handlers, so the listener the presenter sets replaces the
     * injected one for all later clicks.
     */
    private TripPlannerViewListener listener;

    @Inject
    public TripPlannerView(@ForActivity Context context, TripPlannerViewListener listener) {
        super(context);
        this.listener = listener;
        // The layout must be inflated before ButterKnife.bind, or the required views are not found
        // and binding throws.
        inflate(context, R.layout.trip_planner, this);
        ButterKnife.bind(this);

        enterYourDestination.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This click only opens the dialog. The listener is called from the dialog's
                // positive button.
                showDestinationDialog();
            }
        });
        seeLastTrip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so a listener set later through setListener is
                // the one called.
                TripPlannerView.this.listener.onSeeLastTripPressed();
            }
        });
    }

    public void setListener(TripPlannerViewListener listener) {
        this.listener = listener;
    }

    /**
     * While loading, the progress bar shows and neither prompt can be pressed.
     */
    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the layout closes up when nothing is loading.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // Disabling both prompts means no second request and no details screen can start while a
        // request runs.
        enterYourDestination.setEnabled(!loading);
        seeLastTrip.setEnabled(!loading);
    }

    public void setLastTripAvailable(boolean available) {
        // GONE takes the link out of the layout entirely when no plan is stored.
        seeLastTrip.setVisibility(available ? VISIBLE : GONE);
    }

    public void showMessage(String message) {
        // Anchored to this view. A new message replaces one that is still showing.
        Snackbar.make(this, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Asks for the destination in a dialog; an empty entry is ignored.
     */
    private void showDestinationDialog() {
        final EditText destinationEditText = new EditText(getContext());
        // One line only, so the enter key does not insert a newline.
        destinationEditText.setSingleLine(true);
        // A text field with the postal address variation, so the keyboard suits an address.
        destinationEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        destinationEditText.setHint(R.string.trip_planner_destination_hint);

        // A new dialog and field each time, so no earlier entry is filled in.
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.trip_planner_enter_your_destination)
            .setView(destinationEditText)
            .setPositiveButton(R.string.trip_planner_plan_trip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Trimmed first, so "   " becomes "" and is dropped, while "  Main St " is
                    // sent as "Main St".
                    String destination = destinationEditText.getText().toString().trim();
                    if (!destination.isEmpty()) {
                        // Called on the UI thread. planTrip is what moves the work off it.
                        listener.onDestinationEntered(destination);
                    }
                }
            })
            .setNegativeButton(R.string.button_cancel, null)
            .show();
    }
}
