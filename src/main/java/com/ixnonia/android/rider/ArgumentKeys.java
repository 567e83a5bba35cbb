package com.ixnonia.android.rider;

/**
 * Keys for fragment arguments and intent extras, each prefixed with the simple name of the nested
 * interface so they do not collide with keys from other classes in the same Bundle.
 */
public interface ArgumentKeys {

    interface FeedbackFragment {
        /** int: 1 for feedback to an agency, 2 for feedback on the app. */
        String FEEDBACK_TYPE = FeedbackFragment.class.getSimpleName() + "_FEEDBACK_TYPE";
    }

    interface MapActivity {
        /** int: the stop to show on the map. */
        String STOP_ID = MapActivity.class.getSimpleName() + "_STOP_ID";
    }

    interface RouteDetailActivity {
        String ROUTE_ID = RouteDetailActivity.class.getSimpleName() + "_ROUTE_ID";
        String ROUTE_NAME = RouteDetailActivity.class.getSimpleName() + "_ROUTE_NAME";
        /**
         * The prefix keeps this key apart from MapActivity.STOP_ID, since the two become
         * "RouteDetailActivity_STOP_ID" and "MapActivity_STOP_ID".
         */
        String STOP_ID = RouteDetailActivity.class.getSimpleName() + "_STOP_ID";
    }

    interface RouteStopFragment {
        /**
         * The prefix makes this "RouteStopFragment_ROUTE_ID", so it does not clash with
         * RouteDetailActivity.ROUTE_ID in one Bundle.
         */
        String ROUTE_ID = RouteStopFragment.class.getSimpleName() + "_ROUTE_ID";
        /** String "#RRGGBB". */
        String ROUTE_COLOR = RouteStopFragment.class.getSimpleName() + "_ROUTE_COLOR";
    }
}
