/*
 * Holds the string keys for a map fragment's saved-state bundle entries, nested under
 * TransitMapFragment like the argument keys; both sets share the TransitMapFragment prefix but use
 * different suffixes (LAST_SEEN_ versus ARG_).
 */
package com.ixnonia.android.transmap;

public interface BundleKeys {

  interface TransitMapFragment {
    /**
     * getSimpleName() is a method call, so each value is built when the interface is initialized
     * rather than being a compile-time constant; this one reads
     * TransitMapFragment_LAST_SEEN_CURRENT_VIEW_MODE.
     */
    String LAST_SEEN_CURRENT_VIEW_MODE = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_CURRENT_VIEW_MODE";
    String LAST_SEEN_HAS_FOCUSED_TO_ROUTE_BOUNDS = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_HAS_FOCUSED_TO_ROUTE_BOUNDS";
    String LAST_SEEN_CURRENT_ZOOM_HEIGHT = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_CURRENT_ZOOM_HEIGHT";
    String LAST_SEEN_CURRENT_MAP_LOCATION = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_CURRENT_MAP_LOCATION";
    /**
     * The string suffix is RELEVANT_MAP_LOCATION while the constant name says RELEVANT_LOCATION;
     * only the string value goes into the bundle.
     */
    String LAST_SEEN_RELEVANT_LOCATION = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_RELEVANT_MAP_LOCATION";
    String LAST_SEEN_PADDING_TOP = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_PADDING_TOP";
    String LAST_SEEN_PADDING_LEFT = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_PADDING_LEFT";
    String LAST_SEEN_PADDING_RIGHT = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_PADDING_RIGHT";
    String LAST_SEEN_PADDING_BOTTOM = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_PADDING_BOTTOM";
    String LAST_SEEN_USER_LOCATION_USED = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_USER_LOCATION_USED";
    String LAST_SEEN_MAP_USER = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_MAP_USER";
    String LAST_SEEN_CUSTOM_ZOOM_EVENT = TransitMapFragment.class.getSimpleName() +
        "_LAST_SEEN_CUSTOM_ZOOM_EVENT";
  }

}
