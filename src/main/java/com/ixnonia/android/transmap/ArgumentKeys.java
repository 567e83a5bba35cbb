/*
 * Holds the string keys for a map fragment's arguments, nested under TransitMapFragment so callers
 * write ArgumentKeys.TransitMapFragment.ARG_...; the members are constants only and carry no
 * behavior.
 */
package com.ixnonia.android.transmap;

public interface ArgumentKeys {

  interface TransitMapFragment {

    /**
     * Inside the nested interface, TransitMapFragment.class names that interface, whose simple
     * name is TransitMapFragment, so this value is TransitMapFragment_ARG_PADDING_TOP; every key
     * here shares that prefix.
     */
    String ARG_PADDING_TOP = TransitMapFragment.class.getSimpleName() + "_ARG_PADDING_TOP";
    String ARG_PADDING_LEFT = TransitMapFragment.class.getSimpleName() + "_ARG_PADDING_LEFT";
    String ARG_PADDING_RIGHT = TransitMapFragment.class.getSimpleName() + "_ARG_PADDING_RIGHT";
    String ARG_PADDING_BOTTOM = TransitMapFragment.class.getSimpleName() + "_ARG_PADDING_BOTTOM";

    String ARG_VIEW_MODE = TransitMapFragment.class.getSimpleName() + "_ARG_VIEW_MODE";

    String ARG_STARTING_MAP_POS = TransitMapFragment.class.getSimpleName() + "_ARG_STARTING_MAP_POS";
    String ARG_RELEVANT_MAP_POS = TransitMapFragment.class.getSimpleName() + "_ARG_RELEVANT_MAP_POS";

    String ARG_STARTING_USER_POS = TransitMapFragment.class.getSimpleName() + "_ARG_STARTING_USER_POS";
    String ARG_HAS_USER_POS = TransitMapFragment.class.getSimpleName() + "_ARG_HAS_USER_POS";
    String ARG_USER_COLOR = TransitMapFragment.class.getSimpleName() + "_ARG_USER_COLOR";

    String ARG_STOP = TransitMapFragment.class.getSimpleName() + "_ARG_STOP";

    String ARG_CUSTOM_ZOOM_CONTROLS = TransitMapFragment.class.getSimpleName() + "_ARG_CUSTOM_ZOOM_CONTROLS";

  }

}
