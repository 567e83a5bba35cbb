/*
 * Shows one planned trip: origin and destination labels, a duration, price rows, a list of leg
 * rows that can be tapped, and a map with route polylines and markers, plus a warning snackbar.
 * The constructor inflates the layout before binding the views, and every setter depends on that
 * order. Map work is queued through getMapAsync and runs later in OnMapReadyCallback; the
 * polylines and markers it draws are kept in two lists so they can be removed. User choices go
 * back through TripPlannerDetailsViewListener: a tapped leg calls onLegSelected, and a row picked
 * in the options dialog calls onTripSelected with its index.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Strings;
import com.google.maps.android.PolyUtil;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.base.BaseActivity;
import com.ixnonia.android.rider.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The graph reuses one instance, so the marker and polyline lists carry over between calls.
 */
@Singleton
public class TripPlannerDetailsView extends LinearLayout {

  /**
   * These views are assigned by ButterKnife.bind in the constructor; they are null before that
   * call and after the binding's unbind.
   */
  @BindView(R.id.trip_planner_details_from) TextView fromTextView;
  @BindView(R.id.trip_planner_details_to) TextView toTextView;
  @BindView(R.id.trip_details_container) LinearLayout detailsContainer;
  @BindView(R.id.trip_planner_duration) TextView durationTextView;
  @BindView(R.id.gesture_stealing_support_map) GestureStealingSupportMapView mapView;
  @BindView(R.id.trip_planner_coordinator) CoordinatorLayout coordinatorLayout;
  @BindView(R.id.trip_legs_container) LinearLayout legsContainer;

  /**
   * These are Providers rather than instances, so each get call can yield a fresh adapter or child
   * view for each dialog or row.
   */
  private final Provider<TripOptionsAdapter> adapterProvider;
  private final Provider<TripLegItemView> legListItemProvider;
  private final Provider<TripLegDetailView> detailViewProvider;
  private final DisplayUtil displayUtil;

  /**
   * These lists hold the map objects this view has added; removeAllPolylines and removeAllMarkers
   * remove those objects from the map and then empty the lists.
   */
  private List<Polyline> addedPolylines = new ArrayList<>();
  private List<Marker> addedMarkers = new ArrayList<>();

  /**
   * This field is not final because setListener can replace it; the anonymous click handlers read
   * it when clicked, so they always use the latest listener.
   */
  private TripPlannerDetailsViewListener listener;

  @Inject
  public TripPlannerDetailsView(BaseActivity activity, Provider<TripLegDetailView> detailViewProvider,
      Provider<TripOptionsAdapter> adapterProvider, Provider<TripLegItemView> legListItemProvider,
      TripPlannerDetailsViewListener listener, DisplayUtil displayUtil) {
    super(activity);
    // Passing this as the root attaches the inflated children to this layout; binding before this
    // step would fail, because the required ids could not be found yet.
    inflate(activity, R.layout.trip_planner_details, this);
    ButterKnife.bind(this);
    this.detailViewProvider = detailViewProvider;
    this.adapterProvider = adapterProvider;
    this.legListItemProvider = legListItemProvider;
    this.displayUtil = displayUtil;
    this.listener = listener;
  }

  public void setOrigin(String origin) {
    fromTextView.setText(origin);
  }

  public void setDestination(String destination) {
    toTextView.setText(destination);
  }

  public void setTripDetails(TripDetails tripDetails) {
    durationTextView.setText(tripDetails.duration);
    // Both containers are emptied first, so a repeated call replaces the rows instead of appending
    // to them.
    detailsContainer.removeAllViews();
    legsContainer.removeAllViews();
    // Each price entry gets its own detail view in the White style; an empty list leaves the
    // container empty.
    for (TripLegPrice legPrice : tripDetails.legPriceDetails) {
      TripLegDetailView tripLegDetailView = detailViewProvider.get();
      tripLegDetailView.setDetail(legPrice, TripLegDetailView.Type.White);
      detailsContainer.addView(tripLegDetailView,
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    for (TripLegItem legItem : tripDetails.legItems) {
      TripLegItemView legListItem = legListItemProvider.get();
      legListItem.setLegItem(legItem);
      // Each row forwards the TripLegItem that was pressed to the current listener.
      legListItem.setListener(new TripLegItemViewListener() {
        @Override public void onTripLegPressed(TripLegItem item) {
          listener.onLegSelected(item);
        }
      });
      legsContainer.addView(legListItem,
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  public void showTripOptions(List<TripDetails> tripItineraries) {
    TripOptionsAdapter adapter = adapterProvider.get();
    adapter.setTripOptions(tripItineraries);
    // Tapping a row in the dialog first removes every tracked marker and then reports the row's
    // position, which is the index into tripItineraries.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            removeAllMarkers();
            listener.onTripSelected(i);
          }
        });
    builder.show();
  }

  public void setBounds(final LatLngBounds boundingBox) {
    mapView.getSupportMapFragment().getMapAsync(new OnMapReadyCallback() {
      @Override public void onMapReady(GoogleMap googleMap) {
        // The camera fits the bounds into an area as wide as the screen and map_height tall, with
        // 20 dp of padding. The size is given explicitly instead of being read from the map's own
        // layout.
        float mapHeight = getResources().getDimension(R.dimen.map_height);
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngBounds(boundingBox, displayUtil.getScreenWidth(), (int) mapHeight,
                displayUtil.pixelsFromDp(20)));
      }
    });
  }

  /**
   * This overload takes coordinates instead of a label and adds a destination marker once the map
   * is ready.
   */
  public void setDestination(final LatLng destinationLatLng) {
    mapView.getSupportMapFragment().getMapAsync(new OnMapReadyCallback() {
      @Override public void onMapReady(GoogleMap googleMap) {
        placeMarker(googleMap, destinationLatLng, R.drawable.marker_destination);
      }
    });
  }

  private void placeMarker(GoogleMap googleMap, LatLng latLng, int markerRes) {
    MarkerOptions markerOptions = new MarkerOptions();
    BitmapDescriptor icon =
        BitmapDescriptorFactory.fromResource(markerRes);
    markerOptions.icon(icon);
    markerOptions.position(latLng);
    // An anchor of (0.5, 0.5) centers the icon on the coordinate instead of placing its bottom
    // there.
    markerOptions.anchor(0.5f, 0.5f);
    // The returned Marker is kept so that removeAllMarkers can remove it later.
    addedMarkers.add(googleMap.addMarker(markerOptions));
  }

  public void setTripPolylines(final List<String> polylines, final List<Integer> colors,
      final List<Integer> markers) {
    mapView.getSupportMapFragment().getMapAsync(new OnMapReadyCallback() {
      @Override public void onMapReady(GoogleMap googleMap) {
        // Only earlier polylines are cleared here; markers from earlier calls stay until a trip is
        // picked in the options dialog.
        removeAllPolylines();
        // The three lists are read in parallel by index, so colors and markers need at least as
        // many entries as polylines. Each colors entry is a color resource id and each markers
        // entry is a drawable id.
        for (int i = 0; i < polylines.size(); i++) {
          PolylineOptions polylineOptions = new PolylineOptions();
          List<LatLng> decodedPolyLine = PolyUtil.decode(polylines.get(i));
          polylineOptions.addAll(decodedPolyLine);
          polylineOptions.color(getContext().getResources().getColor(colors.get(i)));
          addedPolylines.add(googleMap.addPolyline(polylineOptions));
          // A marker goes on the first decoded point of each route; a polyline that decodes to no
          // points gets no marker.
          if (polylineOptions.getPoints().size() > 0) {
            placeMarker(googleMap, polylineOptions.getPoints().get(0), markers.get(i));
          }
        }
      }
    });
  }

  public void setTripPlannerWarning(String warning, String action,
      final View.OnClickListener onClickListener) {
    // A null or empty warning shows nothing; otherwise the snackbar stays up until it is dismissed
    // or its action is tapped.
    if (!Strings.isNullOrEmpty(warning)) {
      Snackbar warningSnackBar =
          Snackbar.make(coordinatorLayout, warning, Snackbar.LENGTH_INDEFINITE)
              .setAction(action, new View.OnClickListener() {
                @Override public void onClick(View view) {
                  // A null listener is allowed, and the action tap then does nothing more.
                  if (onClickListener != null) {
                    onClickListener.onClick(view);
                  }
                }
              });
      warningSnackBar.show();
    }
  }

  public void setListener(TripPlannerDetailsViewListener listener) {
    this.listener = listener;
  }

  private void removeAllMarkers() {
    for (Marker marker : addedMarkers) {
      marker.remove();
    }
    addedMarkers.clear();
  }

  private void removeAllPolylines() {
    for (Polyline polyline : addedPolylines) {
      polyline.remove();
    }
    addedPolylines.clear();
  }

  /**
   * These two views are looked up directly each time instead of through ButterKnife bindings.
   */
  public void noRoutesFound() {
    findViewById(R.id.no_routes_text_view).setVisibility(View.VISIBLE);
    findViewById(R.id.summary_layout).setVisibility(View.GONE);
  }
}
