/*
 * Hosts a map fragment inside a frame layout and keeps touch gestures on the map from being taken
 * over by enclosing parents. Each constructor calls init, which inflates the layout, finds the
 * SupportMapFragment by id in the hosting activity's fragment manager and turns off tilt gestures
 * once the map is ready. dispatchTouchEvent asks the parent not to intercept before handing each
 * event on, so drags inside the map reach the map rather than a scrolling container.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixnonia.android.rider.R;

/**
 * Grabs all touch events in the bounds of the view and does not allow its parent to
 * intercept them.
 */
public class GestureStealingSupportMapView extends FrameLayout {

  /**
   * Stays null in edit mode because init returns before the lookup; callers of
   * getSupportMapFragment must allow for that.
   */
  private SupportMapFragment supportMapFragment;

  public GestureStealingSupportMapView(Context context) {
    super(context);
    init();
  }

  public GestureStealingSupportMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GestureStealingSupportMapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    // Disallow the parent View from intercepting the touch event
    getParent().requestDisallowInterceptTouchEvent(true);
    return super.dispatchTouchEvent(ev);
  }

  public SupportMapFragment getSupportMapFragment() {
    return supportMapFragment;
  }

  private void init() {
    // Layout previews have no FragmentActivity or map fragment, so inflation and map setup are
    // skipped there.
    if (isInEditMode()) {
      return;
    }

    inflate(getContext(), R.layout.gesture_stealing_support_map_view, this);

    // The view's context must be a FragmentActivity or this cast throws; the fragment is found by
    // the id declared in the layout inflated just above, so inflation must come first.
    supportMapFragment = (SupportMapFragment) ((FragmentActivity) getContext())
        .getSupportFragmentManager()
        .findFragmentById(R.id.gesture_stealing_support_map);

    supportMapFragment.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
      }
    });
  }
}
