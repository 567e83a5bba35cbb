/*
 * Stacks a trip leg's step views vertically and lets a toggle button either spread them out or
 * collapse them into an overlapping pile. Child 0 is always the button, which reset adds, and the
 * step views follow it, so the measure, layout and animation loops all start at index 1. A
 * collapsed step gets a negative top margin that leaves only collapsedMargin pixels of it showing.
 * Drawing order is reversed, so earlier steps paint over later ones and the button paints over all
 * of them. The button sits centered on the bottom edge of the last step, overlapping it by half
 * its height.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * All the steps associated with a trip leg
 */
public class TripStepsView extends FrameLayout {

  private final Provider<TripLegItemStepView> stepViewProvider;

  private final Provider<TripLegItemStepButton> tripLegButtonProvider;
  /**
   * A new button is created on every reset, and it is always child 0.
   */
  private TripLegItemStepButton button;

  /**
   * When true, the steps are fully shown; each button press flips this value.
   */
  private boolean expanded = false;

  /**
   * This is the visible strip of each collapsed step: 8 dp converted to pixels.
   */
  private int collapsedMargin;

  /**
   * Maps a child index to the height last used to compute its top margin. A margin is recomputed
   * only when that height changes, so repeated measure passes do not overwrite margins that are
   * being animated.
   */
  private Map<Integer, Integer> initialLayoutComplete = new HashMap<>();

  @Inject public TripStepsView(@ForActivity Context context, DisplayUtil displayUtil,
      Provider<TripLegItemStepView> tripLegItemStepViewProvider,
      Provider<TripLegItemStepButton> tripLegItemStepButtonProvider) {
    super(context);
    this.stepViewProvider = tripLegItemStepViewProvider;
    this.tripLegButtonProvider = tripLegItemStepButtonProvider;
    collapsedMargin = displayUtil.pixelsFromDp(8);
    // Drawing order is taken from getChildDrawingOrder, which reverses it.
    setChildrenDrawingOrderEnabled(true);
    // Collapsed steps can be placed partly above the top edge; turning off clipping keeps those
    // parts from being cut off.
    setClipChildren(false);
    reset();
  }

  public void addLegSteps(List<TripLegItemStep> steps, boolean showButton, boolean expandedByDefault) {
    // The state is set before the steps are added, so their first measure pass computes margins
    // for that state.
    expanded = expandedByDefault;
    reset();
    // Null steps leave only the button as a child.
    if (steps != null) {
      for (TripLegItemStep step : steps) {
        TripLegItemStepView tripLegItemStepView = stepViewProvider.get();
        tripLegItemStepView.setStep(step);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(tripLegItemStepView, layoutParams);
      }
    }

    setShowButton(showButton);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int totalHeight = 0;
    int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
    // The loop starts at 1 to skip the button, which is measured separately below.
    for (int i = 1; i < getChildCount(); i++) {
      View child = getChildAt(i);
      LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

      // The exact width and unspecified height give each step its natural height, and the margin
      // is then computed from that height.
      child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      updateLayoutParametersIfNecessary(i, child, layoutParams);

      // Example: two steps 100 px tall with an 8 px collapsedMargin get margins of -92, so each
      // adds 8 px and the steps take 16 px in total.
      totalHeight += child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
    }
    if (button.getVisibility() == View.VISIBLE) {
      totalHeight += getButtonHeight(availableWidth);
    }
    // The height spec is ignored; the view is always as tall as its stacked steps plus the
    // button's share.
    setMeasuredDimension(availableWidth, totalHeight);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // super places every child the way FrameLayout would; the loop then repositions the steps, and
    // layoutButton repositions the button.
    super.onLayout(changed, left, top, right, bottom);

    int currentTop = 0;
    for (int i = 1; i < getChildCount(); i++) {
      View view = getChildAt(i);
      LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
      // Example, collapsed: a 100 px first step spans -92 to 8, and the second spans -84 to 16, so
      // each step shows 8 px below the one before it.
      view.layout(params.leftMargin, currentTop + params.topMargin, right - left - params.rightMargin, currentTop + params.topMargin + view.getMeasuredHeight());
      currentTop += view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
    }

    if (button.getVisibility() == View.VISIBLE) {
      layoutButton(left, right, currentTop);
    }
  }

  @Override protected int getChildDrawingOrder(int childCount, int index) {
    // With 3 children the draw order is 2, 1, 0, so the button at index 0 is drawn last and sits
    // on top.
    return childCount - index - 1;
  }

  private void reset() {
    removeAllViews();
    initialLayoutComplete.clear();
    addButton();
  }

  private void updateLayoutParametersIfNecessary(int position, View child, LayoutParams layoutParams) {
    // Example: a 100 px child with an 8 px collapsedMargin gets a margin of -92.
    int collapsedTopMargin = 0 - child.getMeasuredHeight() + collapsedMargin;

    // The margin is recomputed when the index has no entry or its measured height has changed.
    if (!(initialLayoutComplete.get(position) != null && initialLayoutComplete.get(position).equals(child.getMeasuredHeight()))) {
      layoutParams.topMargin = expanded ? 0 : collapsedTopMargin;
      initialLayoutComplete.put(position, child.getMeasuredHeight());
    }
  }

  private void setShowButton(boolean show) {
    button.setVisibility(show ? VISIBLE : GONE);
    // A layout is requested because the button's visibility changes the measured height.
    requestLayout();
  }

  private void addButton() {
    button = tripLegButtonProvider.get();
    button.setVisibility(GONE);
    button.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        handleButtonPress();
      }
    });
    // Inserting at index 0 keeps the button first no matter how many steps are added later.
    // FrameLayout converts these plain params to its own type, and the cast in getButtonHeight
    // depends on that.
    addView(button, 0, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  private int getButtonHeight(int availableWidth) {
    LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
    button.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    // Only half of the button extends below the last step. Example: a 40 px button with no bottom
    // margin adds 20 px.
    return button.getMeasuredHeight() / 2 + layoutParams.bottomMargin;
  }

  private void layoutButton(int left, int right, int bottom) {
    int leftMargin = (right - left - button.getMeasuredWidth()) / 2;
    // The button is centered horizontally and spans from half its height above the given edge to
    // half its height below it.
    button.layout(leftMargin, bottom - button.getMeasuredHeight() / 2, leftMargin + button.getMeasuredWidth(), bottom + button.getMeasuredHeight() / 2);
  }

  private void handleButtonPress() {
    // Flips the state, then animates the margins and rotates the button to match it.
    expanded = !expanded;
    triggerExpandCollapse();
    button.rotate(expanded);
  }

  private void triggerExpandCollapse() {
    for (int i = 1, length = getChildCount(); i < length; i++) {
      final View child = getChildAt(i);
      final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
      // This uses the laid-out height, not the measured height, to compute the collapsed margin.
      final int topMarginTarget = expanded ? 0 : 0 - child.getHeight() + collapsedMargin;

      // Over 200 ms the margin moves from its current value to the target, and each frame requests
      // a new layout. Because the height recorded for the child is unchanged, the measure pass
      // keeps the animated margin.
      ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, topMarginTarget);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          layoutParams.topMargin = (int) animation.getAnimatedValue();
          child.requestLayout();
        }
      });
      valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      valueAnimator.setDuration(200L);
      valueAnimator.start();
    }
  }
}
