/*
 * Shows a Google map with route and stop tiles, a user-position marker, vehicle markers and one
 * selected-stop marker, and reports camera and selection changes to the host activity. State comes
 * from the saved instance state or the fragment arguments in onCreate. The MapView is built in
 * onCreateView, and the GoogleMap arrives later in onMapReady, so most map work first checks
 * mGoogleMap for null. Each camera change runs onCameraChange, which rebuilds the list of tappable
 * stops, sets vehicle visibility and updates the user marker. The MapView is disabled for touch:
 * taps reach handleMotionEvent through the TouchableWrapper and a GestureDetector, whose
 * single-tap handler hit-tests stops, the user and vehicles and cycles through overlapping items.
 * The current selection is kept in mSelectedMarkerIdentifier, mMarkerClickList and
 * mMarkerClickListClickOrder, and every select and clear path reads and rewrites them.
 */
package com.ixnonia.android.transmap.ui.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transmap.ArgumentKeys;
import com.ixnonia.android.transmap.BundleKeys;
import com.ixnonia.android.transmap.R;
import com.ixnonia.android.transmap.RouteAndStopTileProvider;
import com.ixnonia.android.transmap.model.LatLngInterpolator;
import com.ixnonia.android.transmap.model.MapElementClosestToPointComparator;
import com.ixnonia.android.transmap.model.MapUser;
import com.ixnonia.android.transmap.model.MapVehicle;
import com.ixnonia.android.transmap.model.SelectedMapItem;
import com.ixnonia.android.transmap.model.TouchableWrapper;
import com.ixnonia.android.transmap.model.TransitMapChangeListener;
import com.ixnonia.android.transmap.provider.MarkerContract;
import com.ixnonia.android.transmap.ui.adapter.MapBubble;
import com.ixnonia.android.transmap.util.BitmapCache;
import com.ixnonia.android.transmap.util.MapAnimationHelper;
import com.ixnonia.android.transmap.util.MapHelper;
import com.ixnonia.android.transmap.util.MarkerAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment that owns the MapView and its markers; it is its own camera-change and
 * info-window-click listener, and the TouchableWrapper passes it raw touches.
 */
public class TransitMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, TouchableWrapper.DelegatedMotionHandler {

    public static final String TAG = TransitMapFragment.class.getSimpleName();

    // zoom level from which colored stops are shown
    public static final int SHOW_SELECTED_STOPS_ROUTES_AT_ZOOM_LEVEL = 11;
    // zoom level from which all stops are shown
    public static final int SHOW_ALL_STOPS_AT_ZOOM_LEVEL = 14;

    // animation time used when centering the map on a position
    public static final int CENTER_MAP_DURATION_MS = 7;


    /**
     * Handled the same way as MODE_BROWSE_ROUTE_VIEW when deciding which stops are tappable.
     */
    public static final int MODE_BROWSE_VIEW = 0;

    public static final int MODE_BROWSE_ROUTE_VIEW = 1;

    // in this view all stops are shown regardless of the colored stop list
    public static final int MODE_ROUTE_DETAIL_VIEW = 2;

    // user marker is not updated while loading
    public static final int MODE_LOADING_VIEW = 3;


    /**
     * Created in onCreateView only when the layout contains the map frame; the lifecycle forwards
     * in onResume, onPause, onLowMemory and onDestroy dereference it without a check.
     */
    protected MapView mMapView;
    /**
     * Null until onMapReady runs, so camera, marker and padding code checks it before use.
     */
    protected GoogleMap mGoogleMap;

    /**
     * Draws routes and stop dots as tiles; it exists before the map is ready, so route and stop
     * data can be handed to it early.
     */
    protected RouteAndStopTileProvider mTileProvider;
    /**
     * Null until onMapReady adds the overlay; setRoutesAndStops clears its tile cache so new data
     * is redrawn.
     */
    protected TileOverlay mTileOverlay;

    protected Handler mUiThreadHandle;
    /**
     * Weak reference to the host activity, set in onAttach and read by notifyTransitMap.
     */
    protected WeakReference<TransitMapChangeListener> mTransitMapChangeListener;
    public static final int STARTING_ZOOM_LEVEL = 15;
    protected float mDpiScaleFactor;
    /**
     * Every stop known to the map; null until setStopData replaces it, and setRoutesAndStops and
     * the tappable-stop list read it.
     */
    protected List<Stop> mStops;

    /**
     * Stop id from ARG_STOP, or -1 when that argument is missing.
     */
    protected int mPassedInStopSelection = -1;


    /**
     * Id of the current selection: a stop or vehicle id written as a decimal string, or "user" for
     * the user marker; an empty string means nothing is selected.
     */
    protected String mSelectedMarkerIdentifier = "";

    // items found under the last tap
    ArrayList<SelectedMapItem> mMarkerClickList = new ArrayList<SelectedMapItem>();

    // order in which overlapping items are cycled through on repeated taps
    ArrayList<String> mMarkerClickListClickOrder = new ArrayList<String>();

    /**
     * Info-window adapter shared by all markers; created in onMapReady, so it is null before the
     * map is ready. Its bubble type is 1 for stops and the user and 2 for vehicles.
     */
    protected MapBubble infoWindow = null;
    protected BitmapCache mBitmapCache = null;
    /**
     * One of the MODE_ constants; it chooses the zoom thresholds, which stops are tappable and
     * whether info windows are shown.
     */
    protected int mCurrentViewMode = MODE_BROWSE_ROUTE_VIEW;
    /**
     * Last camera target. onCameraChange and onPause update it, it is saved with the instance
     * state, and onCreateView prefers it as the starting camera.
     */
    protected LatLng mCurrentMapPosition = null;

    /**
     * Second choice for the starting camera; it is used at the all-stop zoom level when there is
     * no persisted position.
     */
    protected LatLng mRelevantStartPosition = null;

    /**
     * Last known camera zoom as a float; marker bitmap URIs and threshold checks use its integer
     * part.
     */
    protected float mCurrentZoomLevel = STARTING_ZOOM_LEVEL;


    // when set the host provides its own zoom controls, so the map's built-in ones are disabled
    protected boolean mIsCustomZoomEvents = false;

    /**
     * Vehicles received through setVehicles; the tap handler hit-tests all of them, not just those
     * with a marker.
     */
    protected ArrayList<MapVehicle> mVehicles = new ArrayList<MapVehicle>();

    // agencies whose data is shown; set by the host
    protected ArrayList<Agency> mAgencies = new ArrayList<Agency>();


    /**
     * User position, color, selection flag and bitmap URI; it is restored from saved state or
     * built from the arguments.
     */
    protected MapUser mMapUser = new MapUser();
    /**
     * When false, the user marker is not refreshed on camera change and taps never hit the user.
     */
    protected boolean mIsUserPositionShown = true;
    /**
     * Color string produced by setStopColor; setRoutesAndStops uses it for the default stop
     * bitmap.
     */
    protected String mStopColor = null;
    /**
     * mUserMarker is the drawn user marker; mSelectedStopMarker is the single highlighted stop,
     * because ordinary stops are drawn as tiles rather than markers.
     */
    protected Marker mUserMarker = null, mSelectedStopMarker;
    /**
     * Stops inside the expanded camera bounds that may be tapped in the current mode and zoom; it
     * only feeds the tap hit test and draws nothing.
     */
    protected List<Stop> mVisibleStopMarkers = new ArrayList<Stop>();
    /**
     * Vehicle markers currently on the map, keyed by vehicle id; addVehiclesToMap adds and removes
     * entries as vehicles enter or leave the bounds or the list.
     */
    protected HashMap<Integer, Marker> mVisibleVehicle = new HashMap<Integer, Marker>();

    /**
     * Map padding in pixels, kept here so it can be applied when the map becomes ready and saved
     * across recreation.
     */
    int mMapPaddingTop = 0, mMapPaddingLeft = 0, mMapPaddingRight = 0, mMapPaddingBottom = 0;

    /**
     * Ids of vehicles with a running marker animation, so a vehicle is not animated twice at once.
     */
    protected ArrayList<Integer> mAnimatingVehicles = new ArrayList<Integer>();

    /**
     * Only saved and restored along with the instance state.
     */
    protected boolean mHasFocusedBounds = false;
    /**
     * Colors per stop id for stops served by highlighted routes; set by setRoutesAndStops, and it
     * decides which stops are tappable between the colored and all-stop zoom levels.
     */
    protected SparseArray<ArrayList<String>> mColoredStops = new SparseArray<ArrayList<String>>();

    /**
     * Fed every touch by handleMotionEvent; its double-tap listener mMapDoubleTap does the tap
     * selection.
     */
    GestureDetector mFlingListener = null;

    /**
     * Does nothing, because taps are handled by the gesture detector instead.
     */
    GoogleMap.OnMapClickListener mMapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng latLng) {

        }
    };

    /**
     * Returning true consumes the click, so the map does not run its default marker behavior of
     * centering and showing the info window.
     */
    GoogleMap.OnMarkerClickListener mMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            return true;
        }


    };

    /**
     * Bitmap URI for stops with no colors, built in setRoutesAndStops from mStopColor.
     */
    public Uri mDefaultStopUri = null;

    /**
     * Starts true and updateVehicles adds vehicle markers only while it is true.
     */
    boolean vehiclesInViewInvalidated = true;

    /**
     * Reads its state from the saved state when the fragment is recreated, otherwise from the
     * arguments; any key that is missing keeps the field default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // restore from the saved state if there is one, otherwise read the arguments

        if (savedInstanceState != null) {

            // Each key is checked first, so a partial bundle restores only what it has.
            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_MAP_LOCATION)) {
                mCurrentMapPosition = savedInstanceState.getParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_MAP_LOCATION);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_RELEVANT_LOCATION)) {
                mRelevantStartPosition = savedInstanceState.getParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_RELEVANT_LOCATION);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_ZOOM_HEIGHT)) {
                mCurrentZoomLevel = savedInstanceState.getFloat(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_ZOOM_HEIGHT);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_HAS_FOCUSED_TO_ROUTE_BOUNDS)) {
                mHasFocusedBounds = savedInstanceState.getBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_HAS_FOCUSED_TO_ROUTE_BOUNDS);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_LEFT)) {
                mMapPaddingLeft = savedInstanceState.getInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_LEFT);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_RIGHT)) {
                mMapPaddingRight = savedInstanceState.getInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_RIGHT);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_TOP)) {
                mMapPaddingTop = savedInstanceState.getInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_TOP);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_BOTTOM)) {
                mMapPaddingBottom = savedInstanceState.getInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_BOTTOM);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_VIEW_MODE)) {
                mCurrentViewMode = savedInstanceState.getInt(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_VIEW_MODE);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_USER_LOCATION_USED)) {
                mIsUserPositionShown = savedInstanceState.getBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_USER_LOCATION_USED);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_MAP_USER)) {
                mMapUser = savedInstanceState.getParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_MAP_USER);
                // The map user is read and then removed from the incoming bundle.
                savedInstanceState.remove(BundleKeys.TransitMapFragment.LAST_SEEN_MAP_USER);
            }

            if(savedInstanceState.containsKey(BundleKeys.TransitMapFragment.LAST_SEEN_CUSTOM_ZOOM_EVENT)){
                mIsCustomZoomEvents = savedInstanceState.getBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_CUSTOM_ZOOM_EVENT);
            }


        } else {


            // Without saved state the arguments must be set, since they are dereferenced here
            // without a null check.
            Bundle args = getArguments();

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_PADDING_LEFT)) {
                mMapPaddingLeft = args.getInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_LEFT);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_PADDING_RIGHT)) {
                mMapPaddingRight = args.getInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_RIGHT);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_PADDING_TOP)) {
                mMapPaddingTop = args.getInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_TOP);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_PADDING_BOTTOM)) {
                mMapPaddingBottom = args.getInt(ArgumentKeys.TransitMapFragment.ARG_PADDING_BOTTOM);
            }
            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_VIEW_MODE)) {
                mCurrentViewMode = args.getInt(ArgumentKeys.TransitMapFragment.ARG_VIEW_MODE);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_STARTING_MAP_POS)) {
                mCurrentMapPosition = args.getParcelable(ArgumentKeys.TransitMapFragment.ARG_STARTING_MAP_POS);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_RELEVANT_MAP_POS)) {
                mRelevantStartPosition = args.getParcelable(ArgumentKeys.TransitMapFragment.ARG_RELEVANT_MAP_POS);
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_STARTING_USER_POS)) {
                // The starting user position goes into the existing MapUser instead of replacing
                // it, so its default color is kept unless ARG_USER_COLOR follows.
                mMapUser.setPosition((LatLng)args.getParcelable(ArgumentKeys.TransitMapFragment.ARG_STARTING_USER_POS));
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_HAS_USER_POS)) {
                mIsUserPositionShown = args.getBoolean(ArgumentKeys.TransitMapFragment.ARG_HAS_USER_POS);
            }
            if(args.containsKey(ArgumentKeys.TransitMapFragment.ARG_USER_COLOR)) {
                mMapUser.setColor(args.getString(ArgumentKeys.TransitMapFragment.ARG_USER_COLOR));
            }

            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_STOP)) {
                // Stored only; nothing else in this class reads it.
                mPassedInStopSelection = args.getInt(ArgumentKeys.TransitMapFragment.ARG_STOP);
            }


            if (args.containsKey(ArgumentKeys.TransitMapFragment.ARG_CUSTOM_ZOOM_CONTROLS)) {
                mIsCustomZoomEvents = args.getBoolean(ArgumentKeys.TransitMapFragment.ARG_CUSTOM_ZOOM_CONTROLS);
            }
        }

        // Bitmap cache obtained through the fragment manager and used for every marker bitmap
        // lookup.
        mBitmapCache = BitmapCache.getInstance(getFragmentManager());

        // Screen density, for example 2.0 on a screen with twice the baseline density.
        mDpiScaleFactor = getResources().getDisplayMetrics().density;
    }

    /**
     * Inflates the layout and, when it has the TouchableWrapper frame, builds the MapView in code
     * with the starting camera, then requests the GoogleMap asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GoogleMapOptions mapOptions = new GoogleMapOptions();
        View root = inflater.inflate(R.layout.transit_map, container, false);

        // The frame is cast to TouchableWrapper because touches are routed through it rather than
        // through the MapView.
        final TouchableWrapper mapFrame = root != null ? (TouchableWrapper) root.findViewById(R.id.map_frame) : null;


        if (mapFrame != null) {


            final CameraPosition cameraPosition;

            // prefer the persisted position, then the relevant start position, then the default location

            if (mCurrentMapPosition != null) {

                Log.d(TAG, "********* set persisted");
                // A persisted position keeps the zoom that was last saved with it.
                cameraPosition = new CameraPosition.Builder().target(mCurrentMapPosition)
                        .zoom(mCurrentZoomLevel).build();
            } else if (mRelevantStartPosition != null) {
                Log.d(TAG, "********* set relevant location");

                // The relevant position opens at the all-stop level: zoom 14 in browse modes, or 6
                // in route detail mode.
                cameraPosition = new CameraPosition.Builder().target(mRelevantStartPosition)
                        .zoom(getShowAllStopZoomLvl()).build();
            } else {
                Log.d(TAG, "********* setDef");
                // With neither position known, the camera starts on MapHelper.IXNONIA at zoom 8.
                cameraPosition = new CameraPosition.Builder().target(MapHelper.IXNONIA).zoom(8f).build();
            }

            // Rotation and tilt are off, and the built-in zoom buttons are turned off when the
            // host supplies its own zoom controls.
            mapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL).compassEnabled(false).mapToolbarEnabled(false)
                    .rotateGesturesEnabled(false).tiltGesturesEnabled(false).scrollGesturesEnabled(true)
                    .zoomGesturesEnabled(true).zoomControlsEnabled(mIsCustomZoomEvents ? false : true)
                    .camera(cameraPosition)
                    .zOrderOnTop(false);

            mMapView = new MapView(getActivity(), mapOptions);

            // Prevent the MapView from being touchable and clickable. This enables us to capture touch/click events on the parent
            // ViewGroup
            mMapView.setEnabled(false);
            mMapView.setClickable(false);

            // MapView requires its lifecycle calls to be forwarded, starting with onCreate and the
            // saved state.
            mMapView.onCreate(savedInstanceState);


            mTileProvider = new RouteAndStopTileProvider(getActivity());


            // The callback runs once the map is ready; from then on mGoogleMap is set and marker
            // code can take effect.
            mMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mGoogleMap = googleMap;

                    // Tells the host the map exists, so it can start pushing stops, routes and
                    // vehicles.
                    notifyTransitMapChanged(TransitMapChangeListener.MAP_VIEW_SET);

                    mGoogleMap.setOnCameraChangeListener(TransitMapFragment.this);
                    mGoogleMap.setOnMarkerClickListener(mMarkerClickListener);
                    mGoogleMap.setOnMapClickListener(mMapClickListener);
                    // Applies padding stored from the arguments, the saved state or earlier
                    // updatePadding calls.
                    mGoogleMap.setPadding(mMapPaddingLeft, mMapPaddingTop, mMapPaddingRight,
                            mMapPaddingBottom);
                    mGoogleMap.setOnInfoWindowClickListener(TransitMapFragment.this);

                    // The bubble is told the view mode in force when the map becomes ready.
                    infoWindow = new MapBubble(getActivity(), mCurrentViewMode);

                    // the light font is only applied on older platforms
                    if(Build.VERSION.SDK_INT <= 15) {
                        infoWindow.setLegacyTypeFace(getLightFontFace());
                    }
                    mGoogleMap.setInfoWindowAdapter(infoWindow);

                    // Initialises the Maps SDK, which BitmapDescriptorFactory needs before marker
                    // icons are made.
                    MapsInitializer.initialize(getActivity());

                    // Route and stop tiles are drawn by the provider through this overlay instead
                    // of by one marker per stop.
                    mTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mTileProvider));

                }
            });

            // touches on the map frame are delegated to this fragment
            mapFrame.setDelegatedMotionHandler(this);

            // The MapView becomes a child of the touch wrapper, so the wrapper sees touches before
            // the map does.
            mapFrame.addView(mMapView);


        }

        // mTraverseMapByFling and mMapDoubleTap are field initializers, so they are already set
        // when the detector is built here.
        mFlingListener = new GestureDetector(getActivity(), mTraverseMapByFling);

        mFlingListener.setOnDoubleTapListener(mMapDoubleTap);

        return root;
    }

    /**
     * Keeps a weak reference to the host as the change listener, so the fragment does not keep a
     * finished activity alive.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // This assert is checked only when assertions are enabled; it is the cast on the next
            // line that enforces the type.
            assert(activity instanceof TransitMapChangeListener);
            // A failed cast is swallowed and leaves the reference unset, yet notifyTransitMap
            // calls get on it, so the host activity must implement TransitMapChangeListener.
            mTransitMapChangeListener = new WeakReference<TransitMapChangeListener>((TransitMapChangeListener) activity);

        } catch (Exception e) {
        }


    }


    /**
     * Stores the new user position and calls setUserMarkerState with the current selection and no
     * pan, which moves an existing marker or creates one when none is on the map.
     */
    public void updatedCurrentLocation(LatLng location) {
        if(mMapUser == null){
            mMapUser = new MapUser(location);
        }else{
            mMapUser.setPosition(location);
        }


        mMapUser.setPosition(location);
        setUserMarkerState(mMapUser.isSelected(), false);

    }

    /**
     * Refreshes the user marker after a camera move: inside the bounds it rebuilds the marker when
     * the bitmap URI changed, otherwise it only shows it; outside the bounds it hides it.
     */
    protected void updateUserMarker(LatLngBounds mapViewBounds) {

        if (mUserMarker != null
                && mapViewBounds.contains(mUserMarker.getPosition())) {

            // The URI encodes color, integer zoom and selection. A zoom change from 14.6 to 15.2
            // changes the integer part from 14 to 15, so the URI differs and the marker is rebuilt
            // with a bitmap sized for the new level.
            Uri bitmapUri = MarkerContract.UserMarker.buildUserMarkerUri(mMapUser.getColor(),
                    (int) mCurrentZoomLevel, mMapUser.isSelected());


            if (!bitmapUri.equals(mMapUser.getBitmapUri())) {

                mMapUser.setBitmapUri(bitmapUri);
                removeMarker(mUserMarker);

                // The bitmap comes from the cache, or from the provider behind the URI on a cache
                // miss; when it is null no new marker is added.
                Bitmap userMarker = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(),
                        mMapUser.getBitmapUri());

                if (mGoogleMap != null) {

                    MarkerOptions newMarker = new MarkerOptions().visible(true).anchor(0.5f, 0.5f)
                            .position(mMapUser.getLocation()).title(getString(R.string.location_label));

                    if (userMarker != null) {
                        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(userMarker);
                        newMarker.icon(bd);
                        mUserMarker = mGoogleMap.addMarker(newMarker);
                    }
                }

            } else {
                // The bitmap is unchanged, so the marker is only made visible again after it may
                // have been hidden outside the bounds.
                mUserMarker.setVisible(true);
            }

            // A selected user keeps its info window open after each refresh.
            if (mMapUser.isSelected()) {
                mUserMarker.showInfoWindow();
            }

        } else if (mUserMarker != null) {
            // the user marker is outside the visible bounds
            mUserMarker.setVisible(false);
        }
    }


    /*
    *
    * Sets the selected state of the user position marker and recreates the marker if needed.
    * If requested, pans the map to the user and, when selected, shows the info window afterwards.
    *
    * @param isSelected sets the position to be selected or not
    * @param panMapToMarker shows we should pan and animate the map to the user's position
    *
     */
    protected void setUserMarkerState(boolean isSelected, final boolean panMapToMarker) {

        // Records whether the marker has to be rebuilt because its selected look changes.
        boolean createNewMarker = false;

        // The old marker is removed only when the selection really flips and a marker exists;
        // otherwise it can be moved in place.
        if (mMapUser.isSelected() != isSelected && mUserMarker != null) {
            removeMarker(mUserMarker);
            createNewMarker = true;
        }


        mMapUser.setSelected(isSelected);
        // The URI is rebuilt for every call, so it always matches the new selection and the
        // current integer zoom.
        mMapUser.setBitmapUri(MarkerContract.UserMarker.buildUserMarkerUri(mMapUser.getColor(),
                (int) mCurrentZoomLevel, mMapUser.isSelected()));

        if (mGoogleMap != null) {

            if (!createNewMarker && mUserMarker != null) {
                // the existing marker can be kept, only update its position
                mUserMarker.setPosition(mMapUser.getPosition());

            } else {
                // Runs when there is no marker yet or the selection flipped; when the bitmap is
                // missing no marker is added.
                Bitmap userMarker = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(),
                        mMapUser.getBitmapUri());

                if (userMarker != null) {
                    mUserMarker = mGoogleMap.addMarker(new MarkerOptions().visible(true).anchor(0.5f, 0.5f)
                            .position(mMapUser.getLocation()).title(getString(R.string.location_label))
                            .icon(BitmapDescriptorFactory.fromBitmap(userMarker)));
                }
            }

            if (panMapToMarker) {


                // Runs after the pan ends. It shows the user bubble outside route detail mode and
                // notifies USER_SELECTED, but only when the user was selected.
                GoogleMap.CancelableCallback panCompleteCallback = new GoogleMap.CancelableCallback() {

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onFinish() {

                        if (isSelected) {
                            if (mCurrentViewMode != MODE_ROUTE_DETAIL_VIEW) {

                                infoWindow.setBubbleType(1);
                                mUserMarker.showInfoWindow();
                            }
                            notifyTransitMapSelectUser();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // do nothing if canceled
                    }
                };

                // When there is no user marker, no pan happens and this callback is never called.
                centerMapOnUserPosition(panCompleteCallback);
            }
        }
    }


    /**
     * Selects the nearest stop on start-up. When the camera is not already at the location, it
     * pans there at STARTING_ZOOM_LEVEL and selects once the pan ends; otherwise it selects at
     * once.
     */
    public void animateTransitMapIntro(LatLng mapLocation, final Stop nearestStop) {


        // Two-decimal comparison against the current camera target, see isTooCloseToAnimate.
        if (!isTooCloseToAnimate(mapLocation.latitude, mapLocation.longitude)) {
            // pan to location
            int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The selection id and the click list are set before the pan, so a tap during the
            // animation already treats this stop as selected.
            mSelectedMarkerIdentifier = String.valueOf(nearestStop.getStopId());
            mMarkerClickList.clear();
            mMarkerClickList.add(0, new SelectedMapItem(mSelectedMarkerIdentifier, SelectedMapItem.MARKER_TYPE_STOP, nearestStop));


            GoogleMap.CancelableCallback animationCompleteCallback = new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {

                    // The fragment may be detached when the animation ends, and setStopSelection
                    // needs the activity for its bitmap lookup.
                    if (getActivity() != null) {

                        setStopSelection(nearestStop, true);
                        mSelectedMarkerIdentifier = String.valueOf(nearestStop.getStopId());
                        mMarkerClickList.add(new SelectedMapItem(mSelectedMarkerIdentifier, SelectedMapItem.MARKER_TYPE_STOP, nearestStop));

                    }


                }

                @Override
                public void onCancel() {

                }
            };

            // setStopSelection later pans at mCurrentZoomLevel, so setting it here keeps the
            // selection pan at this same zoom.
            mCurrentZoomLevel = STARTING_ZOOM_LEVEL;


            MapAnimationHelper.panAndZoomMap(mGoogleMap, mapLocation, mCurrentZoomLevel, shortDuration, animationCompleteCallback);
        } else {

            // The camera is already there, so the stop is selected without the intro pan.
            if(getActivity() != null) {
                setStopSelection(nearestStop, true);
                mSelectedMarkerIdentifier = String.valueOf(nearestStop.getStopId());
                mMarkerClickList.add(new SelectedMapItem(mSelectedMarkerIdentifier, SelectedMapItem.MARKER_TYPE_STOP, nearestStop));
            }
        }

    }

    /**
     * Determines whether the camera is already at the given location, compared at two decimal places,
     * so that animating there would be pointless. Without a map this is always true.
     *
     * @param latitude  passed in latitude
     * @param longitude passed in longitude
     * @return result of close proximity check
     */
    protected boolean isTooCloseToAnimate(double latitude, double longitude) {

        // Starts true, so without a map nothing is animated.
        boolean isTooClose = true;

        if (mGoogleMap != null) {

            CameraPosition camPosition = mGoogleMap.getCameraPosition();


            // Floors both values to two decimals before comparing. A camera latitude of 47.6789
            // and a target of 47.6712 both give 47.67 and count as the same; floor rounds down, so
            // -122.331 gives -122.34.
            if (Math.floor(camPosition.target.latitude * 100) / 100 != Math.floor(latitude * 100) / 100 ||
                    Math.floor(camPosition.target.longitude * 100) / 100 != Math.floor(longitude * 100) / 100) {
                isTooClose = false;
            }
        }
        return isTooClose;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory callback to the MapView, as its lifecycle requires.
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        // The tile provider is torn down together with the map view.
        mTileProvider.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map's camera is read so the saved position and zoom are current before the state is
        // saved.
        if (mGoogleMap != null) { // the map might not be ready yet
            mCurrentZoomLevel = mGoogleMap.getCameraPosition().zoom;
            mCurrentMapPosition = mGoogleMap.getCameraPosition().target;
        }
        // The zoom is reported as its integer part, for example 15.7 becomes 15.
        notifyTransitMapZoomChanged((int) mCurrentZoomLevel);


        // clear out any markers we added to the map
        clearAllMapMarkers();


        // The selection id is cleared while mMarkerClickList is kept; onResume adds the user entry
        // again when the user stays selected.
        mSelectedMarkerIdentifier = "";

        mMapView.onPause();


        super.onPause();
    }

    public LatLng getCurrentPosition() {
        // Null until a position comes from the arguments, the saved state or a camera change.
        return mCurrentMapPosition;
    }

    public float getCurrentZoom() {
        return mCurrentZoomLevel;
    }

    /**
     * Pans to the user marker's position at the current zoom; without a marker or a map nothing
     * happens and the callback is not called.
     */
    public void centerMapOnUserPosition(GoogleMap.CancelableCallback callback) {

        if (mUserMarker != null && mGoogleMap != null) {
            int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            MapAnimationHelper.panAndZoomMap(mGoogleMap, mUserMarker.getPosition(),
                    mCurrentZoomLevel, shortDuration, callback);
        }


    }


    public void centerMapOnUserPosition() {

        centerMapOnUserPosition(null);
    }


    public void centerMapOnPosition(LatLng pos, float zoomLvl) {


        // Passes CENTER_MAP_DURATION_MS as the animation duration, with no completion callback.
        MapAnimationHelper.panAndZoomMap(mGoogleMap, pos,
                zoomLvl, CENTER_MAP_DURATION_MS, null);
    }

    public void centerMapOnBounds(LatLngBounds bounds) {

        int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Edge padding of 16 dp converted to pixels, for example 32 px at density 2.0.
        MapAnimationHelper.panToMapBounds(mGoogleMap, bounds, shortDuration,
                (int) (16 * getDpiScaleFactor()), null);
    }

    /*
    * Clears the user marker, the selected stop marker and all vehicle markers from the map
     */
    protected void clearAllMapMarkers() {

        if (mUserMarker != null) {
            removeMarker(mUserMarker);
            mMapUser.setBitmapUri(MarkerContract.UserMarker.buildUserMarkerUri(mMapUser.getColor(),
                    (int) mCurrentZoomLevel, false));
            mUserMarker = null;

        }

        // removeMarker skips null, so this is a no-op when no stop was ever selected.
        removeMarker(mSelectedStopMarker);

        if (mVisibleVehicle != null && mVisibleVehicle.size() > 0) {


            // Each vehicle marker is removed from the map before the map of entries is emptied,
            // since emptying the map alone would leave them drawn.
            Set<Map.Entry<Integer, Marker>> set = mVisibleVehicle.entrySet();
            Iterator<Map.Entry<Integer, Marker>> iterator = set.iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Marker> mentry = iterator.next();
                removeMarker(mentry.getValue());
            }
            mVisibleVehicle.clear();
        }
    }


    /**
     * Writes the keys that onCreate reads back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_MAP_LOCATION, mCurrentMapPosition);
        outState.putParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_RELEVANT_LOCATION, mRelevantStartPosition);
        outState.putFloat(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_ZOOM_HEIGHT, mCurrentZoomLevel);
        outState.putBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_HAS_FOCUSED_TO_ROUTE_BOUNDS, mHasFocusedBounds);
        outState.putInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_LEFT, mMapPaddingLeft);
        outState.putInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_RIGHT, mMapPaddingRight);
        outState.putInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_TOP, mMapPaddingTop);
        outState.putInt(BundleKeys.TransitMapFragment.LAST_SEEN_PADDING_BOTTOM, mMapPaddingBottom);
        outState.putInt(BundleKeys.TransitMapFragment.LAST_SEEN_CURRENT_VIEW_MODE, mCurrentViewMode);
        outState.putBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_USER_LOCATION_USED, mIsUserPositionShown);
        outState.putBoolean(BundleKeys.TransitMapFragment.LAST_SEEN_CUSTOM_ZOOM_EVENT, mIsCustomZoomEvents);
        // The MapUser is stored whole, with its position, color, selection and bitmap URI.
        outState.putParcelable(BundleKeys.TransitMapFragment.LAST_SEEN_MAP_USER, mMapUser);


    }

    @Override
    public void onResume() {

        super.onResume();
        // MapView needs onResume forwarded after the fragment resumes.
        mMapView.onResume();
        // A new handler bound to the main thread is created on every resume.
        mUiThreadHandle = new Handler();

        // Below the colored-stop zoom no stops are tappable in browse modes, so the list is
        // rebuilt only at or above that level.
        if (mCurrentZoomLevel >= getShowColoredStopZoomLvl()) {
            refreshVisibleStopMarkers();
        }

        // restore the user selection and its info window
        if (mMapUser.isSelected()) {
            setUserMarkerState(true, false);
            if (infoWindow != null && mUserMarker != null) {
                infoWindow.setBubbleType(1);
                mUserMarker.showInfoWindow();
            }
            mMarkerClickList.add(new SelectedMapItem("user", SelectedMapItem.MARKER_TYPE_USER, mMapUser));
            mSelectedMarkerIdentifier = "user";
        }

    }

    /**
     * Rebuilds the tappable-stop list from the current visible region, passed through the same
     * MapHelper.getExpandedBounds call used on camera changes; it does nothing before the map is
     * ready.
     */
    protected void refreshVisibleStopMarkers() {
        if (mGoogleMap != null) {
            LatLngBounds mapViewBounds = MapHelper.getExpandedBounds(mGoogleMap.getProjection().getVisibleRegion().latLngBounds, 10);
            updateVisibleStopMarkers(mapViewBounds);
        }
    }


    /**
     * Runs after each camera move. It records position and zoom, reports zoom changes, sets
     * vehicle visibility for the zoom, rebuilds tappable stops, refreshes the user marker and
     * reports the new bounds.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (mGoogleMap != null) {

            // The zoom is read from the map itself; the cameraPosition argument is not used.
            float currentZoomLevel = mGoogleMap.getCameraPosition().zoom;

            Log.d(TAG, "new zoom lvl " + currentZoomLevel);

            mCurrentMapPosition = mGoogleMap.getCameraPosition().target;

            // The floats are compared exactly, so a move from 14.3 to 14.7 counts as a change and
            // notifies, even though both are reported as 14.
            if (currentZoomLevel != mCurrentZoomLevel) {

                mCurrentZoomLevel = currentZoomLevel;
                notifyTransitMapZoomChanged((int) currentZoomLevel);


                // vehicles are only visible from the colored stop zoom level on
                if (mCurrentViewMode != MODE_ROUTE_DETAIL_VIEW
                        && mVisibleVehicle.size() > 0) {


                    Set<Map.Entry<Integer, Marker>> set = mVisibleVehicle.entrySet();
                    Iterator<Map.Entry<Integer, Marker>> iterator = set.iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Marker> mentry = iterator.next();
                        // Outside route detail mode vehicles show only at or above the
                        // colored-stop level: at zoom 10.5 they are hidden, at 11.0 they are
                        // shown. In route detail mode their visibility is left as it is.
                        mentry.getValue().setVisible(currentZoomLevel >= getShowColoredStopZoomLvl());
                    }
                }
            }

            LatLngBounds mapViewBounds = MapHelper.getExpandedBounds(mGoogleMap.getProjection().getVisibleRegion().latLngBounds, 10);

            updateVisibleStopMarkers(mapViewBounds);

            // The user marker is not refreshed while loading or when the user position is hidden.
            if (mCurrentViewMode != MODE_LOADING_VIEW && mIsUserPositionShown) {
                updateUserMarker(mapViewBounds);
            }

            // The host gets the expanded bounds, the same ones used for the stop and user checks.
            notifyTransitMapBoundsChanged(mapViewBounds);
            // Requests a redraw of the map view after the markers changed.
            mMapView.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // A configuration change can resize the visible region, so the tappable stops are worked
        // out again.
        refreshVisibleStopMarkers();
    }


    /**
     * Rebuilds the list of stops that are inside the given bounds and should be selectable for the current
     * view mode and zoom level. Between the colored stop zoom level and the all stop zoom level only colored
     * stops are included.
     */
    public void updateVisibleStopMarkers(LatLngBounds viewBounds) {

        // Clears the list first so it holds only stops from this call, never stops left from
        // earlier bounds.
        mVisibleStopMarkers.clear();

        switch (mCurrentViewMode) {
            case MODE_BROWSE_VIEW:
            case MODE_BROWSE_ROUTE_VIEW:

                // Browse modes make nothing tappable below the colored-stop level, 11.
                if (mCurrentZoomLevel >= getShowColoredStopZoomLvl()) {
                    if (mStops != null) {
                        for (Stop s : mStops) {

                            boolean inColoredList = true;

                            // Between the colored level and the all-stop level only colored stops
                            // qualify. At zoom 12.5 a stop missing from mColoredStops is skipped,
                            // while at 14.0 every stop inside the bounds is kept.
                            if (mCurrentZoomLevel >= getShowColoredStopZoomLvl()
                                    && mCurrentZoomLevel < getShowAllStopZoomLvl()) {

                                if (mColoredStops.get(s.getStopId(), null) != null) {
                                    inColoredList = true;
                                } else {
                                    inColoredList = false;
                                }
                            }

                            if (inColoredList && viewBounds.contains(s.getPosition())) {

                                // The list check is linear and equals-based, so a stop that
                                // appears twice in mStops is added only once.
                                if (!mVisibleStopMarkers.contains(s)) {

                                    mVisibleStopMarkers.add(s);
                                }
                            }
                        }
                    }
                }
                break;

            // Route detail mode ignores zoom and color: every stop inside the bounds is tappable.
            case MODE_ROUTE_DETAIL_VIEW:
                // in this mode all stops are shown
                if (mStops != null) {

                    for (Stop s : mStops) {

                        if (viewBounds.contains(s.getPosition())) {

                            if (!mVisibleStopMarkers.contains(s)) {

                                mVisibleStopMarkers.add(s);

                            }
                        }
                    }
                }
                break;
            // Any other mode, such as MODE_LOADING_VIEW, leaves the list empty, so taps find no
            // stops.
            default:
                break;
        }

    }


    /**
     * Clears the current selection only when its id is found in mMarkerClickList; then its marker
     * is reset and all selection state is emptied. If the id is not found, nothing changes.
     */
    protected void clearSelectedMarkers() {

        SelectedMapItem selectedItem = null;

        // The match uses the first entry whose id equals the selection id; the entry's type
        // chooses how the marker is reset.
        for (SelectedMapItem marker : mMarkerClickList) {

            if (marker.getItemId().compareTo(mSelectedMarkerIdentifier) == 0) {
                selectedItem = marker;
                break;
            }
        }

        if (selectedItem != null) {
            clearMarkerSelection(selectedItem.getType());
            mSelectedMarkerIdentifier = "";
            mMarkerClickList.clear();
            mMarkerClickListClickOrder.clear();
        }

    }

    /**
     * Resets the selected markers of the given type to their unselected look and notifies that the selection
     * was cleared.
     *
     * @param type type of the selected item: 0 user, 1 vehicle, 2 stop
     */
    protected void clearMarkerSelection(int type) {

        // Restores the unselected look for the given item type and then always notifies
        // SELECTION_CLEARED, even for an unknown type.
        Bitmap normalMarkerBitmap = null;
        switch (type) {
            case SelectedMapItem.MARKER_TYPE_USER:

                // Builds the unselected user bitmap URI at the current integer zoom and recreates
                // the marker from it; when the bitmap is null the old marker is still removed.
                mMapUser.setBitmapUri(MarkerContract.UserMarker.buildUserMarkerUri(mMapUser.getColor(),
                        (int) mCurrentZoomLevel, false));

                normalMarkerBitmap = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(),
                        mMapUser.getBitmapUri());

                mMapUser.setSelected(false);

                removeMarker(mUserMarker);

                if (mGoogleMap != null && normalMarkerBitmap != null) {
                    mUserMarker = mGoogleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .position(mMapUser.getLocation()).title(getString(R.string.location_label))
                            .icon(BitmapDescriptorFactory.fromBitmap(normalMarkerBitmap)));
                }
                break;


            case SelectedMapItem.MARKER_TYPE_VEHICLE:

                // Clears every vehicle flagged as selected, but only vehicles that have a marker
                // on the map get a rebuilt unselected marker.
                for (MapVehicle mapVehicle : mVehicles) {
                    if (mapVehicle.isSelected()) {
                        mapVehicle.setSelected(false);

                        if (mVisibleVehicle.containsKey(mapVehicle.getVehicle().getVehicleId())) {
                            // This URI uses the current integer zoom, whereas setVehicleSelection
                            // builds its URI with a fixed 17.
                            mapVehicle.setBitmapUri(MarkerContract.VehicleMarker.buildVehicleMarkerUri(mapVehicle.getColor(),
                                    (int) mCurrentZoomLevel, false));

                            removeMarker(mVisibleVehicle.get(mapVehicle.getVehicle().getVehicleId()));

                            normalMarkerBitmap = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(), mapVehicle.getBitmapUri());


                            if (mGoogleMap != null && normalMarkerBitmap != null) {
                                Marker vehicleMarker = mGoogleMap.addMarker(new MarkerOptions().visible(true).anchor(0.5f, 0.5f)
                                        .position(mapVehicle.getVehicle().getPosition()).title(mapVehicle.getRouteName())
                                        .rotation(mapVehicle.getVehicle().getHeading())
                                        .icon(BitmapDescriptorFactory.fromBitmap(normalMarkerBitmap)));

                                // The entry is replaced with the new marker, since the old one was
                                // removed from the map.
                                mVisibleVehicle.put(mapVehicle.getVehicle().getVehicleId(), vehicleMarker);
                            }

                        }
                    }
                }
                break;

            case SelectedMapItem.MARKER_TYPE_STOP:

                // Only the highlighted marker is removed; the stop's tile dot stays drawn.
                removeMarker(mSelectedStopMarker);
                break;

            default:
                break;

        }

        notifyTransitMapSelectCleared();
    }

    /**
     * Selects or deselects a vehicle. Selecting deselects any other selected vehicle, recreates the marker
     * with the matching bitmap and shows the vehicle info window.
     *
     * @param vehicle     vehicle to change the selection of
     * @param isTurningOn if we are selecting or unselecting the marker
     */
    public void setVehicleSelection(MapVehicle vehicle, boolean isTurningOn) {


        boolean createNewMarker = false;
        int vehicleID = vehicle.getVehicle().getVehicleId();

        if (isTurningOn) {


            // an already selected vehicle gets its marker recreated so the info window can be shown again
            if (mSelectedMarkerIdentifier.compareTo(String.valueOf(vehicleID)) == 0) {

                if (mVisibleVehicle != null && mVisibleVehicle.containsKey(vehicleID)) {

                    removeMarker(mVisibleVehicle.get(vehicleID));
                    createNewMarker = true;
                }
            }

            // only one vehicle can be selected, so deselect the others
            if (mVehicles != null && mVehicles.size() > 0) {
                for (MapVehicle mapVehicle : mVehicles) {

                    if (mapVehicle.getVehicle().getVehicleId() != vehicle.getVehicle().getVehicleId()) {

                        if (mapVehicle.isSelected()) {
                            // Each deselected vehicle also triggers its own VEHICLE_SELECTED
                            // notification, carrying that vehicle's id, in the call below.
                            setVehicleSelection(mapVehicle, false);
                        }
                    }
                }
            }
        }

        vehicle.setSelected(isTurningOn);

        // The URI uses a fixed zoom value of 17 and the selection flag. When it equals the stored
        // URI the marker is kept, so a vehicle added by addVehiclesToMap at zoom 15 gets a new
        // marker on its first selection.
        Uri bitmapUri = MarkerContract.VehicleMarker.buildVehicleMarkerUri(vehicle.getColor(),
                17, vehicle.isSelected());
        if (!bitmapUri.equals(vehicle.getBitmapUri())) {

            vehicle.setBitmapUri(bitmapUri);
            if (mVisibleVehicle != null && mVisibleVehicle.containsKey(vehicleID)) {
                removeMarker(mVisibleVehicle.get(vehicleID));
            }
            createNewMarker = true;
        }


        // VEHICLE_SELECTED is sent for selection and deselection alike.
        notifyTransitMapSelectVehicle(vehicleID);

        if (mGoogleMap != null) {

            Marker vehicleMarker = null;

            if (mVisibleVehicle.containsKey(vehicleID)) {
                vehicleMarker = mVisibleVehicle.get(vehicleID);
            }

            // Without a rebuild the existing marker only moves to the vehicle's latest position.
            if (!createNewMarker && vehicleMarker != null) {
                vehicleMarker.setPosition(vehicle.getVehicle().getPosition());
            } else {
                // When the bitmap is null no new marker is added, and the map entry keeps the
                // marker removed above.
                Bitmap vehicleBitmap = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(), vehicle.getBitmapUri());


                if (vehicleBitmap != null) {
                    vehicleMarker = mGoogleMap.addMarker(new MarkerOptions().visible(true).anchor(0.5f, 0.5f)
                            .position(vehicle.getLocation()).title(vehicle.getRouteName())
                            .rotation(vehicle.getVehicle().getHeading())
                            .icon(BitmapDescriptorFactory.fromBitmap(vehicleBitmap)));
                    mVisibleVehicle.put(vehicleID, vehicleMarker);
                }
            }


            if (isTurningOn) {
                // The vehicle becomes the current selection and is added to the click list, so tap
                // cycling and clearing can find it.
                mSelectedMarkerIdentifier = String.valueOf(vehicleID);
                mMarkerClickList.add(new SelectedMapItem(String.valueOf(vehicleID), SelectedMapItem.MARKER_TYPE_VEHICLE, vehicle));

                if (mCurrentViewMode != MODE_ROUTE_DETAIL_VIEW) {

                    // Type 2 marks a vehicle bubble; onInfoWindowClick turns clicks on it into a
                    // route selection for the route id set here.
                    infoWindow.setBubbleType(2);
                    infoWindow.setVehicleInfo(vehicle.getVehicleDescription());
                    infoWindow.setRouteId(vehicle.getRouteId());
                    mGoogleMap.setInfoWindowAdapter(infoWindow);
                    mGoogleMap.setOnInfoWindowClickListener(this);
                    if (vehicleMarker != null) {
                        vehicleMarker.showInfoWindow();
                    }
                }
            }
        }
    }


    /**
     * Selects a stop: adds a selected stop marker, pans to it and afterwards shows the info window and
     * notifies the listener.
     */
    protected void setStopSelection(final Stop stopSelectable, boolean isTurningOn) {


        if (isTurningOn && stopSelectable != null) {


            // The selected-stop bitmap URI uses a fixed color string, size 16 and the selected
            // flag, so every selected stop looks the same.
            final Uri mBitmapUri = MarkerContract.StopMarker.buildStopMarkerUri("#00000000", 16, true);
            Bitmap selectedBitmap = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(), mBitmapUri);

            // The previous highlight is removed first, so at most one selected stop marker exists.
            removeMarker(mSelectedStopMarker);

            final int stopId = stopSelectable.getStopId();
            if (mGoogleMap != null) {

                // The anchor at the bottom center places the marker's tip on the stop position.
                MarkerOptions newMarker = new MarkerOptions().visible(true).anchor(0.5f, 1.0f)
                        .position(stopSelectable.getPosition()).title(stopSelectable.getName());

                // When the bitmap is missing no marker is added, although the pan and the
                // notification below still happen.
                if (selectedBitmap != null) {
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(selectedBitmap);
                    if (bd != null) {
                        newMarker.icon(bd);
                    }
                    mSelectedStopMarker = mGoogleMap.addMarker(newMarker);
                }

                GoogleMap.CancelableCallback panCompleteCallback = new GoogleMap.CancelableCallback() {

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onFinish() {

                        // show info window
                        if (mCurrentViewMode != MODE_ROUTE_DETAIL_VIEW) {

                            infoWindow.setBubbleType(1);

                            if (mSelectedStopMarker != null) {
                                mSelectedStopMarker.showInfoWindow();
                            }
                        }
                        // STOP_SELECTED is sent after the pan ends, in every view mode.
                        notifyTransitMapSelectStop(stopId);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing if canceled
                    }
                };
                int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                // Pans to the stop at the current zoom, so selecting a stop does not change the
                // zoom.
                MapAnimationHelper.panAndZoomMap(mGoogleMap, stopSelectable.getPosition(), mCurrentZoomLevel, shortDuration, panCompleteCallback);
            }
        }
    }




    /**
     * Delivers a status code and an optional bundle to the host; when the host activity has been
     * collected the call is dropped.
     */
    protected void notifyTransitMap(int status, Bundle data) {

        TransitMapChangeListener parentRef = mTransitMapChangeListener.get();

        if (parentRef != null) {

            parentRef.onTransitMapChange(status, data);
        }
    }


    protected void notifyTransitMapChanged(int changeKey) {
        notifyTransitMap(changeKey, null);
    }


    protected void notifyTransitMapSelectStop(int stopIdSelection) {

        // The stop id travels under the key "stop_id"; the host has to read it with the same key.
        final String KEY_STOP_ID = "stop_id";

        final Bundle dcBundle = new Bundle();

        dcBundle.putInt(KEY_STOP_ID, stopIdSelection);
        notifyTransitMap(TransitMapChangeListener.STOP_SELECTED, dcBundle);

    }

    protected void notifyTransitMapSelectVehicle(int vehicleId) {

        final String KEY_VEHICLE_ID = "vehicle_id";

        final Bundle dcBundle = new Bundle();

        dcBundle.putInt(KEY_VEHICLE_ID, vehicleId);
        notifyTransitMap(TransitMapChangeListener.VEHICLE_SELECTED, dcBundle);
    }

    protected void notifyTransitMapRouteSelected(int routeId) {

        Log.d(TAG, "**************************** notify map route selected "
                + routeId);
        final Bundle dcBundle = new Bundle();

        // The route id comes from the vehicle bubble and travels under "bundle_route_id".
        dcBundle.putInt("bundle_route_id", routeId);
        notifyTransitMap(TransitMapChangeListener.ROUTE_SELECTED, dcBundle);
    }

    protected void notifyTransitMapSelectUser() {
        notifyTransitMap(TransitMapChangeListener.USER_SELECTED, null);
    }

    protected void notifyTransitMapSelectCleared() {
        notifyTransitMap(TransitMapChangeListener.SELECTION_CLEARED, null);
    }

    protected void notifyTransitMapBoundsChanged(final LatLngBounds mapViewBounds) {

        final Bundle dcBundle = new Bundle();

        // The bounds are the expanded ones from onCameraChange, not the raw visible region.
        dcBundle.putParcelable("bundle_bounds", mapViewBounds);
        notifyTransitMap(TransitMapChangeListener.MAP_BOUNDS_CHANGED, dcBundle);
    }

    protected void notifyTransitMapZoomChanged(int currentZoom) {

        final Bundle dcBundle = new Bundle();

        // The integer zoom is stored as a float, so the host reads 15.0 for a camera at 15.7.
        dcBundle.putFloat("bundle_zoom_lvl", currentZoom);
        notifyTransitMap(TransitMapChangeListener.MAP_ZOOM_CHANGE, dcBundle);
    }

    /**
     * The parameters come as top, left, right, bottom, which differs from setPadding's left, top,
     * right, bottom. The values are stored so onMapReady applies them when the map is not ready
     * yet.
     */
    public void updatePadding(int topPadding, int leftPadding, int rightPadding, int bottomPadding) {

        mMapPaddingLeft = leftPadding;
        mMapPaddingBottom = bottomPadding;
        mMapPaddingTop = topPadding;
        mMapPaddingRight = rightPadding;

        if (mGoogleMap != null) {

            mGoogleMap.setPadding(mMapPaddingLeft, mMapPaddingTop, mMapPaddingRight,
                    mMapPaddingBottom);
        }
    }

    public void setStopData(List<Stop> data) {

        // Null becomes an empty list. The tappable-stop list is not rebuilt here;
        // setRoutesAndStops and camera changes rebuild it, and setRoutesAndStops needs these stops
        // to split them into tile sets.
        mStops = data != null ? data : new LinkedList<>();
    }


    public void incrementZoom() {
        int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Used by the double-tap handler and available to hosts that supply their own zoom
        // controls.
        MapAnimationHelper.ZoomInMap(mGoogleMap, shortDuration, null);
    }


    public void decrementZoom() {
        int shortDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        MapAnimationHelper.ZoomOutMap(mGoogleMap, shortDuration, null);
    }

    /**
     * Returns the agency names in list order, or an empty list when no agencies are set.
     */
    protected ArrayList<String> getAgencySlug() {

        ArrayList<String> slug = new ArrayList<String>();

        if (mAgencies != null) {
            for (Agency agency : mAgencies) {

                slug.add(agency.getName());
            }
        }
        return slug;
    }

    /*
    * Color used for the default stop markers, as an #AARRGGBB string
     */
    public void setStopColor(int color) {
        // Formats the color as eight uppercase hex digits. 0xFF3366CC gives "#FF3366CC", and -1
        // gives "#FFFFFFFF" because %X prints an int as unsigned. Call it before setRoutesAndStops
        // so the default stop bitmap uses this color.
        mStopColor = String.format("#%08X", color);
    }

    public void setVehicles(ArrayList<MapVehicle> data) {
        // Null becomes an empty list, and updateVehicles then removes every vehicle marker.
        mVehicles = data != null ? data : new ArrayList<MapVehicle>();

        updateVehicles();
    }

    /**
     * Splits mStops into default and colored point sets keyed by position and hands them, with the
     * route lines, to the tile provider. Both maps are keyed by LatLng, so two stops at the same
     * exact position keep only the later one.
     */
    public void setRoutesAndStops(List<PolylineOptions> routes, SparseArray<ArrayList<String>> coloredStops) {

        final int stopListSize;
        coloredStops = coloredStops != null ? coloredStops : new SparseArray<>();
        mColoredStops = coloredStops;

        // The stops must be set first; with no stops both point sets stay empty and only routes
        // are drawn.
        stopListSize = mStops != null ? mStops.size() : 0;


        LinkedHashMap<LatLng, Uri> defaultStopPoints = new LinkedHashMap<LatLng, Uri>();
        LinkedHashMap<LatLng, Uri> coloredStopPoints = new LinkedHashMap<LatLng, Uri>();

        mDefaultStopUri = MarkerContract.StopMarker.buildStopMarkerUri(mStopColor, 16, false);

        if (stopListSize > 0) {

            // split the stops into default and colored sets for the tile provider
            boolean hasColoredStops = mColoredStops != null && mColoredStops.size() > 0;

            ArrayList<String> agencySlugList = getAgencySlug();
            StringBuilder sb = new StringBuilder();
            for (String slug : agencySlugList) {
                // Joins the names with underscores, so names A and B give "A_B".
                sb.append((sb.length() > 0 ? "_" : "") + slug);
            }

            for (int i = 0; i < stopListSize; i++) {
                final Stop currentStop = mStops.get(i);

                // A stop counts as colored only when mColoredStops has an entry for its id.
                if (hasColoredStops && mColoredStops.get(currentStop.getStopId(), null) != null) {

                    final ArrayList<String> colorList = coloredStops.get(currentStop.getStopId());
                    Uri stopBitmapUri = null;

                    // stops served by more than four colors are drawn as hubs
                    if (colorList != null && colorList.size() > 4) {

                        stopBitmapUri = MarkerContract.HubMarker.buildHubMarkerUri(16,
                                false);
                    } else if (colorList != null) {
                        // The colors are joined with colons in list order, so a list of a red
                        // string and a blue string becomes "red:blue" in the stop URI.
                        StringBuilder colorStringBuilder = new StringBuilder();
                        for (String color : colorList) {
                            if (colorStringBuilder.length() > 0) {
                                colorStringBuilder.append(":");
                            }
                            colorStringBuilder.append(color);
                        }

                        stopBitmapUri = MarkerContract.StopMarker.buildStopMarkerUri(colorStringBuilder.toString(),
                                16, false);
                    }

                    if (stopBitmapUri  != null) {

                        coloredStopPoints.put(currentStop.getPosition(), stopBitmapUri);
                    }
                } else {

                    defaultStopPoints.put(currentStop.getPosition(), mDefaultStopUri);
                }
            }
        }


        // The colored set may have changed, so the tappable-stop list is rebuilt with it.
        refreshVisibleStopMarkers();

        mTileProvider.setRoutes(routes);
        mTileProvider.setDefaultStops(defaultStopPoints);
        mTileProvider.setColoredStops(coloredStopPoints);

        if (mTileOverlay != null) {

            // Cached tiles would still show the old routes and stops, so the cache is cleared to
            // force a redraw.
            mTileOverlay.clearTileCache();
        }

    }


    /**
     * Linear search that returns the first stop with the id, or null when the id is absent or the
     * list is null.
     */
    protected Stop findStopInList(int stopId, List<Stop> stops) {

        Stop foundStop = null;
        List<Stop> stopList = stops != null ? stops : new ArrayList<Stop>();

        for (Stop stop : stopList) {
            if (stop.getStopId() == stopId) {
                foundStop = stop;
                break;
            }
        }
        return foundStop;
    }

    public void setIsUserPositionShown(boolean isUserPositionShown) {
        this.mIsUserPositionShown = isUserPositionShown;
    }

    /**
     * Adds, moves or removes vehicle markers for the current expanded bounds; it does nothing
     * before the map is ready.
     */
    protected void updateVehicles() {

        if (mGoogleMap != null) {

            LatLngBounds cameraBounds = MapHelper.getExpandedBounds(mGoogleMap.getProjection().getVisibleRegion().latLngBounds, 10);


            // The zoom must be strictly above the colored level: in browse modes zoom 11.0 adds
            // nothing and 11.1 does.
            if (mVehicles != null && vehiclesInViewInvalidated && mCurrentZoomLevel > getShowColoredStopZoomLvl()) {

                addVehiclesToMap(cameraBounds, mVehicles, mGoogleMap);
            }
        }
    }

    protected int getShowColoredStopZoomLvl() {

        // Route detail mode drops the threshold to 6, and because both thresholds are then 6, the
        // colored-only band is empty.
        return mCurrentViewMode == MODE_ROUTE_DETAIL_VIEW ? 6
                : SHOW_SELECTED_STOPS_ROUTES_AT_ZOOM_LEVEL;
    }

    protected int getShowAllStopZoomLvl() {

        return mCurrentViewMode == MODE_ROUTE_DETAIL_VIEW ? 6
                : SHOW_ALL_STOPS_AT_ZOOM_LEVEL;
    }

    /**
     * Reconciles the vehicle markers with the list. Vehicles in the bounds get a new marker or an
     * animation to their new position, vehicles outside lose their marker, and markers of vehicles
     * no longer in the list are removed.
     */
    protected void addVehiclesToMap(LatLngBounds cameraBounds, ArrayList<MapVehicle> vehicles, GoogleMap googleMap) {

        vehicles = vehicles != null ? vehicles : new ArrayList<MapVehicle>();

        if (vehicles.size() > 0) {


            for (MapVehicle mapVehicle : vehicles) {
                if (cameraBounds.contains(mapVehicle.getLocation())) {


                    if (!mVisibleVehicle.containsKey(mapVehicle.getVehicle().getVehicleId())) {

                        // new vehicle in view: add a marker for it
                        mapVehicle.setBitmapUri(MarkerContract.VehicleMarker.buildVehicleMarkerUri(mapVehicle.getColor(),
                                (int) mCurrentZoomLevel, mSelectedMarkerIdentifier.compareTo(String.valueOf(mapVehicle.getVehicle().getVehicleId())) == 0));

                        Bitmap vehicleBitmap = mBitmapCache.getBitmapFromCacheOrProvider(getActivity().getApplicationContext(),
                                mapVehicle.getBitmapUri());




                        Marker vehicleMarker = null;
                        if (googleMap != null) {
                            MarkerOptions newMarker = new MarkerOptions().visible(true).anchor(0.5f, 0.5f)
                                    .position(mapVehicle.getVehicle().getPosition()).title(mapVehicle.getRouteName())
                                    .rotation(mapVehicle.getVehicle().getHeading());

                            // When no bitmap is available the vehicle gets no entry, so it is
                            // tried again as new on the next update.
                            if (vehicleBitmap != null) {

                                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(vehicleBitmap);
                                if (bd != null) {
                                    newMarker.icon(bd);
                                    vehicleMarker = googleMap.addMarker(newMarker);

                                    mVisibleVehicle.put(mapVehicle.getVehicle().getVehicleId(), vehicleMarker);
                                }
                            }
                        }


                    } else {

                        Marker vehicleMarker = mVisibleVehicle.get(mapVehicle.getVehicle().getVehicleId());

                        // start an animation unless one is already running for this vehicle
                        if (!mAnimatingVehicles.contains(mapVehicle.getVehicle().getVehicleId())) {
                            mAnimatingVehicles.add(mapVehicle.getVehicle().getVehicleId());

                            animateVehicle(vehicleMarker, mapVehicle.getVehicle());
                        }
                    }
                } else {


                    // vehicle left the view: remove its marker
                    if (mVisibleVehicle.containsKey(mapVehicle.getVehicle().getVehicleId())) {

                        Marker oldMarker = mVisibleVehicle.get(mapVehicle.getVehicle().getVehicleId());

                        if (oldMarker != null) {

                            removeMarker(oldMarker);
                        }

                        mVisibleVehicle.remove(mapVehicle.getVehicle().getVehicleId());

                        removeAnimatingVehicle(mapVehicle.getVehicle().getVehicleId());
                    }

                }
            }
        }

        // remove markers of vehicles that are no longer in the list
        if (mVisibleVehicle.size() > 0) {

            if (vehicles.size() > 0) {
                Set<Integer> vehicleSet = mVisibleVehicle.keySet();
                Iterator<Integer> mapIterator = vehicleSet.iterator();

                // Removal goes through the iterator, because changing the map directly while
                // iterating its key set would throw ConcurrentModificationException.
                while (mapIterator.hasNext()) {
                    boolean found = false;

                    int vehicleId = mapIterator.next();
                    for (MapVehicle mapVehicle : vehicles) {

                        if (mapVehicle.getVehicle().getVehicleId() == vehicleId) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        removeMarker(mVisibleVehicle.get(vehicleId));
                        mapIterator.remove();
                    }
                }
            } else {

                // An empty vehicle list removes every vehicle marker.
                Set<Map.Entry<Integer, Marker>> set = mVisibleVehicle.entrySet();
                Iterator<Map.Entry<Integer, Marker>> iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<Integer, Marker> mentry = iterator.next();
                    removeMarker(mentry.getValue());
                }
                mVisibleVehicle.clear();
            }

        }
    }


    /**
     * Removes a marker if it is not null, hiding its info window first.
     *
     * @param marker marker to remove
     */
    protected void removeMarker(Marker marker) {
        // The info window is hidden first, so no bubble stays open for a marker that is gone.
        if (marker != null) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            marker.remove();
        }
    }

    protected void removeAnimatingVehicle(int id) {
        if (mAnimatingVehicles.contains(id)) {
            // The index is looked up first because remove with a plain int removes by position;
            // this removes the element equal to the id.
            mAnimatingVehicles.remove(mAnimatingVehicles.indexOf(id));
        }
    }

    /**
     * Animates the marker to the vehicle's position along a spherical interpolation; ending or
     * cancelling clears the id so the next update can animate it again.
     */
    protected void animateVehicle(final Marker vehicleMarker, final Vehicle vehicle) {

        MarkerAnimation.animateVehicleMarker(vehicleMarker, vehicle, new LatLngInterpolator.Spherical(), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                removeAnimatingVehicle(vehicle.getVehicleId());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                removeAnimatingVehicle(vehicle.getVehicleId());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
    }

    /**
     * Reads the density each call, falling back to 1.0 while the fragment is detached.
     */
    public double getDpiScaleFactor() {

        double scaleFactor = 1.0;

        if (getActivity() != null) {
            scaleFactor = getActivity().getResources().getDisplayMetrics().density;
        }
        return scaleFactor;
    }


    /**
     * A positive id selects that stop unless it is already selected; zero or a negative id clears
     * the selection.
     */
    public void setSelectedStopId(int selectedStopId) {

        if (selectedStopId > 0) {
            if (mSelectedMarkerIdentifier.compareTo(String.valueOf(selectedStopId)) != 0) {

                // Clearing runs before the id is overwritten, because clearSelectedMarkers looks
                // up the old selection by its id.
                clearSelectedMarkers();
                mSelectedMarkerIdentifier=String.valueOf(selectedStopId);
                animateToStop = true;

                Stop selectedStop = findStopInList(selectedStopId, mStops);
                if (selectedStop != null) {

                    // When the stop is found, the click list is reset to hold only it, so the next
                    // tap treats it as the current selection.
                    mMarkerClickList.clear();
                    mMarkerClickList.add(new SelectedMapItem(String.valueOf(selectedStopId), SelectedMapItem.MARKER_TYPE_STOP, selectedStop));


                    setStopSelection(selectedStop, true);
                }
            }
        } else {

            clearSelectedMarkers();
        }
    }

    boolean animateToStop = false;


    GestureDetector.OnDoubleTapListener mMapDoubleTap = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {

            incrementZoom();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {

            // collects the user, stops and vehicles under the tap; overlapping items are cycled through on repeated taps

            boolean hasFocus = false;

            boolean clearSelection = false;

            // When something is selected outside route detail mode, the tap clears the selection
            // unless it selects something.
            if (mMarkerClickList.size() > 0 && mCurrentViewMode != MODE_ROUTE_DETAIL_VIEW) {

                clearSelection = true;
            }

            LatLng touchLatLng = getTouchLatLngFromEvent(motionEvent);
            // The hit box is 24 dp around the touch point, worked out in getTouchBoundsFromEvent.
            LatLngBounds touchSpace = getTouchBoundsFromEvent(motionEvent);
            final int stopCount = mVisibleStopMarkers.size();

            // Items are collected in a fixed order: tappable stops first, then the user, then
            // every vehicle in mVehicles.
            ArrayList<SelectedMapItem> mapItems = new ArrayList<SelectedMapItem>();

            if (stopCount > 0) {

                for (Stop stop : mVisibleStopMarkers) {

                    if (touchSpace.contains(stop.getPosition())) {
                        mapItems.add(new SelectedMapItem(String.valueOf(stop.getStopId()), SelectedMapItem.MARKER_TYPE_STOP, stop));
                    }
                }
            }

            if (mIsUserPositionShown && mMapUser.getLocation() != null && touchSpace.contains(mMapUser.getLocation())) {
                mapItems.add(new SelectedMapItem("user", SelectedMapItem.MARKER_TYPE_USER, mMapUser));


            }

            if (mVehicles.size() > 0) {

                for (MapVehicle vehicle : mVehicles) {

                    if (touchSpace.contains(vehicle.getVehicle().getPosition())) {
                        mapItems.add(new SelectedMapItem(String.valueOf(vehicle.getVehicle().getVehicleId()),
                                SelectedMapItem.MARKER_TYPE_VEHICLE, vehicle));
                    }
                }
            }

            boolean isInBubbleBound = false;

            // The id "user" is not all digits and is skipped; a stop id is all digits and is
            // looked up among the vehicle markers like a vehicle id.
            if (mSelectedMarkerIdentifier != null
                    && mSelectedMarkerIdentifier.length() > 0
                    && TextUtils.isDigitsOnly(mSelectedMarkerIdentifier)) {

                int selectedVehicleId = Integer.parseInt(mSelectedMarkerIdentifier);
                if (mVisibleVehicle.containsKey(selectedVehicleId)) {

                    // check whether the tap lies on the selected vehicle's info window
                    final View viewBubble = infoWindow.getInfoContents(mVisibleVehicle.get(selectedVehicleId));

                    // Raw screen coordinates are used because isPointWithinViewBounds compares
                    // against the view's position on screen.
                    if (isPointWithinViewBounds(viewBubble, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                        isInBubbleBound = true;
                    }
                }
            }

            int tapCount = mapItems.size();


            if (tapCount > 0) {

                SelectedMapItem clickItem = null;
                SelectedMapItem currentSelection = null;

                // Finds the current selection's entry so that a switch to another type can reset
                // the old marker.
                if (mSelectedMarkerIdentifier.length() > 0 && mMarkerClickList.size() > 0) {
                    for (SelectedMapItem selectedMarker : mMarkerClickList) {

                        if (selectedMarker.getItemId().compareTo(mSelectedMarkerIdentifier) == 0) {

                            currentSelection = selectedMarker;
                            break;
                        }
                    }
                }

                // Any tap that hits at least one item is consumed.
                hasFocus = true;
                switch (tapCount) {

                    case 1:

                        clickItem = mapItems.get(0);
                        // Tapping the only item under the finger while it is already selected
                        // skips the selection. clearSelection then keeps its earlier value, so a
                        // repeated tap on the selected item clears the selection below.
                        if (!(mSelectedMarkerIdentifier.compareTo(clickItem.getItemId()) == 0)) {

                            // only clear the marker if its different type
                            if (currentSelection != null && currentSelection.getType() != clickItem.getType()) {

                                // Same-type switches need no clearing here, because the select
                                // methods replace the previous marker of their own type.
                                clearMarkerSelection(currentSelection.getType());
                            }

                            mSelectedMarkerIdentifier = clickItem.getItemId();


                            // The click list now holds just the tapped item, but the cycle order
                            // list is left as it was.
                            mMarkerClickList = mapItems;
                            switch (mapItems.get(0).getType()) {


                                case SelectedMapItem.MARKER_TYPE_USER:
                                    setUserMarkerState(true, true);
                                    break;

                                case SelectedMapItem.MARKER_TYPE_VEHICLE:
                                    setVehicleSelection((MapVehicle) clickItem.getData(), true);

                                    break;

                                case SelectedMapItem.MARKER_TYPE_STOP:

                                    setStopSelection((Stop) clickItem.getData(), true);
                                    break;

                                default:
                                    break;
                            }
                            clearSelection = false;
                        }
                        break;


                    default:

                        // a different set of overlapping items starts a new cycle
                        if (!mMarkerClickList.equals(mapItems)) {

                            mMarkerClickList = mapItems;
                            mMarkerClickListClickOrder.clear();
                        }

                        // build the cycle order: closest to the tap first, the current selection last
                        if (mMarkerClickListClickOrder.size() == 0) {

                            boolean clickedListIncludesSelectedMarker = false;
                            MapElementClosestToPointComparator mapComparator = new MapElementClosestToPointComparator(touchLatLng);

                            // Sorts the click list in place by distance to the tap.
                            Collections.sort(mMarkerClickList, mapComparator);

                            // Example: items A, B and C sorted by distance with B currently
                            // selected give the order A, C, B; taps then select A, C and B in
                            // turn, and the next tap builds a new order.
                            for (SelectedMapItem s : mMarkerClickList) {
                                if (mSelectedMarkerIdentifier.compareTo(s.getItemId()) == 0) {
                                    clickedListIncludesSelectedMarker = true;
                                } else {
                                    mMarkerClickListClickOrder.add(s.getItemId());
                                }
                            }

                            if (clickedListIncludesSelectedMarker) {
                                mMarkerClickListClickOrder.add(mSelectedMarkerIdentifier);
                            }
                        }




                        if (mMarkerClickListClickOrder.size() > 0) {

                            // The first remaining id is selected next.
                            String nextFromKey = mMarkerClickListClickOrder.iterator().next();

                            for (SelectedMapItem selectedItem : mMarkerClickList) {

                                // There is no break, so if ids repeat, the last matching item
                                // wins.
                                if (selectedItem.getItemId().compareTo(nextFromKey) == 0) {
                                    clickItem = selectedItem;
                                }
                            }
                            if (clickItem != null) {

                                if (currentSelection != null && currentSelection.getType() != clickItem.getType()) {

                                    clearMarkerSelection(currentSelection.getType());
                                }

                                mSelectedMarkerIdentifier = clickItem.getItemId();


                                clearSelection = false;
                                switch (clickItem.getType()) {


                                    case SelectedMapItem.MARKER_TYPE_USER:
                                        setUserMarkerState(true, true);
                                        break;

                                    case SelectedMapItem.MARKER_TYPE_VEHICLE:
                                        setVehicleSelection((MapVehicle) clickItem.getData(), true);

                                        break;


                                    case SelectedMapItem.MARKER_TYPE_STOP:
                                        setStopSelection((Stop) clickItem.getData(), true);
                                        break;

                                    default:
                                        break;
                                }

                                // The used id is removed from the front of the order, so each tap
                                // moves one step through the cycle.
                                int limiter = mMarkerClickListClickOrder.indexOf(nextFromKey);
                                mMarkerClickListClickOrder.remove(limiter);
                            }
                        }
                        break;
                }

            }

            // a tap that selected nothing clears the current selection
            if(clearSelection){

                // Reached when nothing was hit, or when the single item under the finger was
                // already selected.
                clearSelectedMarkers();
            }

            // Returning false for an empty tap leaves the event unconsumed.
            return hasFocus;
        }




        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consumes the events within a double tap so they are not handled as separate taps.
            return true;
        }
    };

    /**
     * Base listener that the detector needs; scrolls, flings and presses are not consumed, and
     * taps are handled by mMapDoubleTap.
     */
    GestureDetector.OnGestureListener mTraverseMapByFling = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Reports the tap as handled; selection still waits for onSingleTapConfirmed.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    };



    @Override
    public void onInfoWindowClick(Marker marker) {

        // Only a vehicle bubble (type 2) turns into a route selection; stop and user bubbles (type
        // 1) ignore clicks.
        if(infoWindow.getBubbleType() == 2) {
            notifyTransitMapRouteSelected(infoWindow.getRouteId());
        }
    }

    public Typeface getLightFontFace(){
        // Loads the font from the assets on every call and needs an attached activity.
        return  Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
    }



    /**
     * Setting the same mode does nothing. A new mode switches the tile provider between
     * route-detail and full-map drawing and reruns onCameraChange to rebuild the stops, vehicle
     * visibility and user marker.
     */
    public void setCurrentViewMode(int newCurrentViewMode){

        if(newCurrentViewMode != mCurrentViewMode){

            mCurrentViewMode = newCurrentViewMode;

            mTileProvider.setViewMode(mCurrentViewMode == MODE_ROUTE_DETAIL_VIEW ? RouteAndStopTileProvider.ViewMode.ROUTE_DETAILS : RouteAndStopTileProvider.ViewMode.FULL_MAP);
            if(mGoogleMap != null) {
                onCameraChange(mGoogleMap.getCameraPosition());
            }
        }
    }


    public ArrayList<Agency> getAgencies() {
        return mAgencies;
    }

    public void setAgencies(ArrayList<Agency> mAgencies) {
        // Stored as given, and it may be null; getAgencySlug then returns an empty list.
        this.mAgencies = mAgencies;
    }

    /** Determine area of touched bounds from an event being fed.
     *
     * @param event event to process
     * @return bounding box of event
     */
    protected LatLngBounds getTouchBoundsFromEvent(MotionEvent event){

        // Without a map the bounds shrink to the single point (0,0), so taps hit nothing except
        // items at exactly that point.
        LatLngBounds touchRegionBounds;

        if(mGoogleMap != null) {

            MotionEvent.PointerCoords cords = new MotionEvent.PointerCoords();
            // Uses the first pointer's coordinates, which are relative to the view that received
            // the event.
            event.getPointerCoords(0, cords);

            Point touchScreenPos = new Point((int)cords.getAxisValue(MotionEvent.AXIS_X) ,
                    (int)cords.getAxisValue(MotionEvent.AXIS_Y));


            // touch tolerance of 24dp around the touch point
            int fuzzyPointMaxBounds = (int)(24 * getDpiScaleFactor());


            Point neScreen = new Point(touchScreenPos.x + fuzzyPointMaxBounds,
                    touchScreenPos.y + fuzzyPointMaxBounds);
            Point swScreen = new Point(touchScreenPos.x - fuzzyPointMaxBounds,
                    touchScreenPos.y - fuzzyPointMaxBounds);


            // Screen y grows downward, so the "ne" point is really south-east; the builder works
            // out the true corners from both points.
            LatLngBounds.Builder touchSpacePostBuilder = new LatLngBounds.Builder();
            touchSpacePostBuilder.include(mGoogleMap.getProjection().fromScreenLocation(neScreen));
            touchSpacePostBuilder.include(mGoogleMap.getProjection().fromScreenLocation(swScreen));

            touchRegionBounds = touchSpacePostBuilder.build();

        }else{

            touchRegionBounds = new LatLngBounds(new LatLng(0,0), new LatLng(0,0));

        }

        return touchRegionBounds;
    }

    /**
     * Converts the first pointer's view coordinates to a map position for the distance sort;
     * without a map it returns (0,0).
     */
    protected LatLng getTouchLatLngFromEvent(MotionEvent event){

        LatLng touchLocation;
        if(mGoogleMap == null){

            touchLocation = new LatLng(0,0);
        }else {
            MotionEvent.PointerCoords cords = new MotionEvent.PointerCoords();
            event.getPointerCoords(0, cords);

            Point fuzzyTouchLatLngScreen = null;

            fuzzyTouchLatLngScreen = new Point((int) cords.getAxisValue(MotionEvent.AXIS_X),
                    (int) cords.getAxisValue(MotionEvent.AXIS_Y));


            touchLocation = mGoogleMap.getProjection().fromScreenLocation(fuzzyTouchLatLngScreen);
        }

        return touchLocation;
    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {

        // Every touch the wrapper passes in goes through the gesture detector, and its result
        // tells the wrapper whether the touch was consumed.
        return mFlingListener.onTouchEvent(event);
    }

    /** Checks whether a raw screen point lies within the on-screen bounds of a view.
     *
     * @param view view to test, false if null
     * @param rawX raw screen x coordinate
     * @param rawY raw screen y coordinate
     * @return true if the point is inside the view
     */
    protected boolean isPointWithinViewBounds(View view, int rawX, int rawY){

        // A null view counts as outside. Edges count as inside: a view at x 100 with width 50
        // accepts rawX from 100 to 150.
        boolean inBounds = true;
        if(view != null) {

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int x = location[0];
            int y = location[1];

            int w = view.getWidth();

            int h = view.getHeight();

            if(rawX < x || rawX > x + w || rawY < y || rawY > y + h){
                inBounds = false;
            }

        }else{
            inBounds = false;

        }

        return inBounds;
    }
}
