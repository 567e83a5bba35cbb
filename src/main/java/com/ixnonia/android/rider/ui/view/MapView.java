/*
 * Root frame for the map screen. It inflates the navigation layout, binds its toggle views with
 * ButterKnife and forwards toggle clicks to every registered MapViewListener. It also places the
 * injected bottom drawer in the body at 40% of the screen height, hidden at first. The status
 * setters show, hide or restyle the on-demand and clownfish toggles, and the clownfish setter can
 * also show a showcase tooltip on the first run.
 */
package com.ixnonia.android.rider.ui.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.clownfish.ClownfishStatus;
import com.ixnonia.android.rider.map.bottom.BottomDrawerView;
import com.ixnonia.android.rider.ondemand.OnDemandStatus;
import com.ixnonia.android.rider.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MapView extends FrameLayout {

    private Activity activity;
    /**
     * The click handlers read this list on each tap, so listeners added later take effect on the
     * next click. There is no removal, and a listener added twice is called twice.
     */
    private List<MapViewListener> listeners = new ArrayList<>();
    private BottomDrawerView bottomDrawerView;

    // MapView Layout
    @BindView(R.id.ondemand_toggle) View onDemandToggle;
    @BindView(R.id.ondemand_image) ImageView onDemandButton;

    @BindView(R.id.clownfish_toggle) View clownfishToggle;
    @BindView(R.id.clownfish_image) ImageView clownfishButton;

    @BindView(R.id.body) FrameLayout body;


    @Inject public MapView (
            final Activity activity, DisplayUtil displayUtil, BottomDrawerView bottomDrawerView) {

        super(activity);
        // Inflation must come before ButterKnife.bind, whose required-view lookups throw if the
        // ids are not yet in the hierarchy.
        inflate(activity, R.layout.single_pane_activity_with_navigation, this);
        ButterKnife.bind(this);

        this.activity = activity;
        this.bottomDrawerView = bottomDrawerView;

        onDemandToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MapViewListener listener :listeners) {
                    listener.onDemandPressed();
                }
            }
        });

        clownfishToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MapViewListener listener :listeners) {
                    listener.onClownfishPressed();
                }
            }
        });

        // TODO calculate this better? use percent?
        int heightOfBottomDrawer = (int) (displayUtil.getScreenHeight() * 0.4);

        // main content that needs to be in the bottom drawer
        LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightOfBottomDrawer);
        // The drawer is pinned to the bottom of the body and is 40% of the screen height,
        // truncated to whole pixels; for example, a 1920-pixel screen gives 768.
        params.gravity = Gravity.BOTTOM;

        body.addView(bottomDrawerView, params);

        // The drawer is hidden as soon as it is added, so nothing covers the map until other code
        // shows it.
        this.bottomDrawerView.hide(false);
    }

    public void setOnDemandStatus(OnDemandStatus onDemandStatus) {
        // InService and OutOfService keep the toggle visible with different images, and
        // NotAvailable removes it from the layout.
        switch (onDemandStatus) {
            case InService:
                onDemandButton.setImageResource(R.drawable.selectable_ondemand);
                this.onDemandToggle.setVisibility(View.VISIBLE);
                break;
            case OutOfService:
                onDemandButton.setImageResource(R.drawable.selectable_ondemand_disabled);
                this.onDemandToggle.setVisibility(View.VISIBLE);
                break;
            case NotAvailable:
                this.onDemandToggle.setVisibility(View.GONE);
        }
    }

    public void setClownfishStatus(
            ClownfishStatus clownfishStatus, final boolean firstRunWithClownfish) {
        switch (clownfishStatus) {
            case NoTripPlanning:
                this.clownfishToggle.setVisibility(View.GONE);
                break;
            case HasTripPlanning:
                this.clownfishToggle.setVisibility(View.VISIBLE);

                // The showcase points at the clownfish image, is dismissed by touching outside it,
                // and has its button hidden. The string resource is parsed as HTML.
                if (firstRunWithClownfish) {
                    new ShowcaseView.Builder(this.activity)
                            .withMaterialShowcase()
                            .hideOnTouchOutside()
                            .setTarget(new ViewTarget(clownfishButton))
                            .setStyle(R.style.ShowcaseTheme)
                            .setContentText(Html.fromHtml(this.activity.getString(R.string.showcase_clownfish)))
                            .build()
                            .hideButton();
                }
                break;
        }
    }

    public BottomDrawerView getBottomDrawer() {
        return bottomDrawerView;
    }

    /**
     * Appends to the list read by both toggle click handlers.
     */
    public void addListener(MapViewListener listenerToAdd) {
        listeners.add(listenerToAdd);
    }
}
