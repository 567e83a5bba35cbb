/*
 * Builds and parses content URIs that name PNG marker images under one provider authority, with
 * one nested class per marker kind. Each builder appends fixed path words and values to its kind's
 * CONTENT_URI. The matching getters read the values back by fixed path-segment index, so a
 * builder's segment order and its getters' indices must change together. The update methods copy a
 * URI's path segment by segment onto the base URI and swap in one new value, so the result keeps
 * the same layout.
 */
package com.ixnonia.android.transmap.provider;

import android.net.Uri;

import java.util.List;

public class MarkerContract {

    /**
     * User URIs put the color last, giving the segments user, zoom, level, selected, flag, color,
     * value at indices 0 to 6.
     */
    public static class UserMarker {

        /**
         * Reading this non-constant outer field first initializes MarkerContract, so
         * BASE_CONTENT_URI is already set here.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

        public static final String MIME_TYPE = "image/png";

        //Marker/user/zoom/#/selected/[true, false]/color/{color}
        public static Uri buildUserMarkerUri(String color, int zoomLvl, boolean isSelected){
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_ZOOM)
                    .appendPath(String.valueOf(zoomLvl))
                    .appendPath(PATH_SELECTED)
                    .appendPath(String.valueOf(isSelected))
                    .appendPath(PATH_COLOR)
                    .appendPath(String.valueOf(color))
                    .build();
        }

        /**
         * Rebuilds the path from the base URI, copying each segment but writing the new flag at
         * index 4, where this layout keeps selection; a URI with five or fewer segments comes back
         * with its path unchanged, and query or fragment are not carried over. The URI must be
         * non-null.
         */
        public static Uri updateSelectionState(Uri userMarkUri, boolean isSelected){
            Uri.Builder userUriBuilder = BASE_CONTENT_URI.buildUpon();
            List<String> segments = userMarkUri.getPathSegments();
            // count is the zero-based index of the current segment, since the for-each loop gives
            // none.
            int count = 0;
            for(String segment : segments){
                switch(count){
                    case 4: // (0 index) selection state segment
                        userUriBuilder.appendPath(String.valueOf(isSelected));
                        break;
                    default:
                        userUriBuilder.appendPath(segment);
                        break;
                }
                count++;
            }
            return userUriBuilder.build();
        }

        public static int getUserMarkerZoomLvl(Uri userMarkUri){
            // Defaults to 0 for a null URI or one with three or fewer segments; non-numeric text
            // at index 2 still makes parseInt throw NumberFormatException.
            int zoomLvl = 0;
            if(userMarkUri != null && userMarkUri.getPathSegments() != null && userMarkUri.getPathSegments().size() > 2){
                zoomLvl = Integer.parseInt(userMarkUri.getPathSegments().get(2));
            }
            return zoomLvl;
        }

        public static boolean getUserMarkerSelectionState(Uri userMarkUri){
            // False for a null or short URI, and also for any flag text other than a
            // case-insensitive "true".
            boolean isSelected = false;
            if(userMarkUri != null && userMarkUri.getPathSegments() != null && userMarkUri.getPathSegments().size() > 4){
                isSelected = Boolean.parseBoolean(userMarkUri.getPathSegments().get(4));
            }
            return isSelected;
        }

        public static String getUserMarkerColor(Uri userMarkUri){
            // Stays null when there is no segment at index 6.
            String color = null;
            if(userMarkUri != null && userMarkUri.getPathSegments() != null && userMarkUri.getPathSegments().size() > 6){
                color = userMarkUri.getPathSegments().get(6);
            }
            return color;
        }

    }

    /**
     * Segment layout is vehicle, color, zoom, level, selected, flag at indices 0 to 5; stop, hub
     * and cluster URIs use the same indices with their own value at index 1.
     */
    public static class VehicleMarker {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VEHICLE).build();

        public static final String MIME_TYPE = "image/png";

        //Marker/vehicle/{color}/zoom/#/selected/[true,false]
        public static Uri buildVehicleMarkerUri(String color, int zoomLvl, boolean isSelected){
            // Example: color "blue", zoom 12, selected gives
            // .../vehicle/blue/zoom/12/selected/true.
            return CONTENT_URI.buildUpon()
                    .appendPath(color)
                    .appendPath(PATH_ZOOM)
                    .appendPath(String.valueOf(zoomLvl))
                    .appendPath(PATH_SELECTED)
                    .appendPath(String.valueOf(isSelected))
                    .build();
        }

        /**
         * Same copy-and-replace as the user version, but the flag sits at index 5 in this layout.
         */
        public static Uri updateSelectionState(Uri vehicleMarkerUri, boolean isSelected){
            Uri.Builder vehicleMarkerBuilder = BASE_CONTENT_URI.buildUpon();
            List<String> segments = vehicleMarkerUri.getPathSegments();
            int count = 0;
            for(String segment : segments){
                switch(count){
                    case 5: // (0 index) selection state segment
                        vehicleMarkerBuilder.appendPath(String.valueOf(isSelected));
                        break;
                    default:
                        vehicleMarkerBuilder.appendPath(segment);
                        break;
                }
                count++;
            }
            return vehicleMarkerBuilder.build();
        }

        public static int getVehicleMarkerZoomLvl(Uri vehicleMarkerUri){
            // No default here: for a null or short URI the string stays null and Integer.parseInt
            // rejects it with NumberFormatException, so callers must pass a full vehicle URI.
            String zoomLvlStr = null;
            if(vehicleMarkerUri != null && vehicleMarkerUri.getPathSegments() != null && vehicleMarkerUri.getPathSegments().size() > 3){
                zoomLvlStr = vehicleMarkerUri.getPathSegments().get(3);
            }
            return Integer.parseInt(zoomLvlStr);
        }

        public static boolean getVehicleMarkerSelectionState(Uri vehicleMarkerUri){
            // Boolean.parseBoolean(null) returns false, so a null or short URI reads as not
            // selected.
            String isSelectedStr = null;
            if(vehicleMarkerUri != null && vehicleMarkerUri.getPathSegments() != null && vehicleMarkerUri.getPathSegments().size() > 5){
                isSelectedStr = vehicleMarkerUri.getPathSegments().get(5);
            }
            return Boolean.parseBoolean(isSelectedStr);
        }

        //Marker/vehicle/{color}/zoom/#/selected/[true,false]
        public static String getVehicleMarkerColor(Uri vehicleMarkerUri){
            // Index 1 holds the color because it is appended directly after the vehicle word.
            String markerColor = null;
            if(vehicleMarkerUri != null && vehicleMarkerUri.getPathSegments() != null && vehicleMarkerUri.getPathSegments().size() > 1){
                markerColor = vehicleMarkerUri.getPathSegments().get(1);
            }
            return markerColor;
        }
    }

    public static class StopMarker {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STOP).build();

        public static final String MIME_TYPE = "image/png";

        //Marker/stop/{env_color}/zoom/#/selected/[true, false]
        public static Uri buildStopMarkerUri(String envColor, int zoomLvl, boolean isSelected){
            // Example: env color "#123456", zoom 15, selected gives the decoded path
            // stop/#123456/zoom/15/selected/true; appendPath percent-encodes the '#'.
            return CONTENT_URI.buildUpon()
                    .appendPath(envColor)
                    .appendPath(PATH_ZOOM)
                    .appendPath(String.valueOf(zoomLvl))
                    .appendPath(PATH_SELECTED)
                    .appendPath(String.valueOf(isSelected))
                    .build();
        }

        /**
         * Returns the env color exactly as built, or null for a null or short URI.
         */
        public static String getStopMarkerColor(Uri stopMarkerUri){
            String stopColor = null;
            if(stopMarkerUri != null && stopMarkerUri.getPathSegments() != null && stopMarkerUri.getPathSegments().size() > 1){
                stopColor = stopMarkerUri.getPathSegments().get(1);
            }
            return stopColor;
        }

        public static int getStopZoomLvl(Uri stopMarkerUri){
            // Defaults to 0 for a null or short URI; otherwise index 3 is parsed.
            int lvl = 0;
            if(stopMarkerUri != null && stopMarkerUri.getPathSegments() != null && stopMarkerUri.getPathSegments().size() > 3){
                lvl = Integer.parseInt(stopMarkerUri.getPathSegments().get(3));
            }
            return lvl;
        }

        public static boolean getStopSelected(Uri stopMarkerUri){
            // Defaults to false; otherwise reads the flag at index 5.
            boolean isSelected = false;
            if(stopMarkerUri != null && stopMarkerUri.getPathSegments() != null && stopMarkerUri.getPathSegments().size() > 5){
                isSelected = Boolean.parseBoolean(stopMarkerUri.getPathSegments().get(5));
            }
            return isSelected;
        }

        /**
         * Copies the path onto the base URI, writing the new zoom at index 3 so color and
         * selection are kept; the URI must be non-null.
         */
        public static Uri updateZoomState(Uri stopMarkerUri, int zoom){
            Uri.Builder stopBuilder = BASE_CONTENT_URI.buildUpon();
            List<String> segments = stopMarkerUri.getPathSegments();
            int count = 0;
            for(String segment : segments){
                switch(count){
                    case 3: // (0 index) zoom level segment
                        stopBuilder.appendPath(String.valueOf(zoom));
                        break;
                    default:
                        stopBuilder.appendPath(segment);
                        break;
                }
                count++;
            }
            return stopBuilder.build();
        }

        /**
         * Joins the decoded path segments with no separator, dropping '#' and turning ':' into
         * '_'. Example: stop, #123456, zoom, 15, selected, true gives
         * stop123456zoom15selectedtrue. Authority, query and fragment play no part, so URIs
         * differing only there share a key.
         */
        public static String StopMarkertoCacheKey(Uri stopMarkerUri){
            StringBuilder cacheKeyBuilder = new StringBuilder();
            List<String> segments = stopMarkerUri.getPathSegments();
            for(String segment : segments){
                cacheKeyBuilder.append(segment.replace("#", "").replace(":", "_"));
            }
            return cacheKeyBuilder.toString();
        }
    }

    public static class HubMarker {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_HUB).build();

        public static final String MIME_TYPE = "image/png";

        //Marker/hub/1/zoom/#/selected/[true, false]
        public static Uri buildHubMarkerUri(int zoomLvl, boolean isSelected){
            // Index 1 is always the literal "1", so hub URIs vary only by zoom and selection.
            return CONTENT_URI.buildUpon()
                    .appendPath("1")
                    .appendPath(PATH_ZOOM)
                    .appendPath(String.valueOf(zoomLvl))
                    .appendPath(PATH_SELECTED)
                    .appendPath(String.valueOf(isSelected))
                    .build();
        }

        /**
         * Replaces the selection flag at index 5 and copies every other segment unchanged.
         */
        public static Uri updateSelectionState (Uri hubMarkerUri, boolean isSelected ){
            Uri.Builder hubUriBuilder = BASE_CONTENT_URI.buildUpon();
            List<String> segments = hubMarkerUri.getPathSegments();
            int count = 0;
            for(String segment : segments){
                switch(count){
                    case 5 :// (0 index) position to update
                        hubUriBuilder.appendPath(String.valueOf(isSelected));
                        break;
                    default:
                        hubUriBuilder.appendPath(segment);
                        break;
                }
                count++;
            }
            return hubUriBuilder.build();
        }

        public static int getHubMarkerZoomLvl (Uri hubMarkerUri){
            // Defaults to 0 for a null or short URI.
            int zoomLvl = 0;
            if(hubMarkerUri != null && hubMarkerUri.getPathSegments() != null && hubMarkerUri.getPathSegments().size() > 3){
                zoomLvl = Integer.parseInt(hubMarkerUri.getPathSegments().get(3));
            }
            return zoomLvl;
        }

        public static boolean getHubMarkerSelectionState(Uri hubMarkerUri){
            boolean isSelected = false;
            if(hubMarkerUri != null && hubMarkerUri.getPathSegments() != null && hubMarkerUri.getPathSegments().size() > 5){
                isSelected = Boolean.parseBoolean(hubMarkerUri.getPathSegments().get(5));
            }
            return isSelected;
        }
    }

    public static class ClusterMarker {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CLUSTER).build();

        public static final String MIME_TYPE = "image/png";

        //Marker/cluster/{size}/zoom/#/selected/[true, false]
        public static Uri buildClusterMarkerUri(String clusterSize, int zoomLvl, boolean isSelected){
            // The cluster size travels as text at index 1 and is never parsed as a number in this
            // class.
            return CONTENT_URI.buildUpon()
                    .appendPath(clusterSize)
                    .appendPath(PATH_ZOOM)
                    .appendPath(String.valueOf(zoomLvl))
                    .appendPath(PATH_SELECTED)
                    .appendPath(String.valueOf(isSelected))
                    .build();
        }

        public static String getClusterSize(Uri clusterMarkerUri){
            String clusterSize = null;
            if(clusterMarkerUri != null && clusterMarkerUri.getPathSegments() != null && clusterMarkerUri.getPathSegments().size() > 1){
                clusterSize = clusterMarkerUri.getPathSegments().get(1);
            }
            return clusterSize;
        }

        public static int getClusterMarkerZoomLvl(Uri clusterMarkUri){
            // As with the vehicle getter, a null or short URI passes null to parseInt, which
            // throws NumberFormatException.
            String zoomLvlStr = null;
            if(clusterMarkUri != null && clusterMarkUri.getPathSegments() != null && clusterMarkUri.getPathSegments().size() > 3){
                zoomLvlStr = clusterMarkUri.getPathSegments().get(3);
            }
            return Integer.parseInt(zoomLvlStr);
        }

        public static boolean getClusterMarkerSelectionState(Uri clusterMarkUri){
            String isSelectedStr = null;
            if(clusterMarkUri != null && clusterMarkUri.getPathSegments() != null && clusterMarkUri.getPathSegments().size() > 5){
                isSelectedStr = clusterMarkUri.getPathSegments().get(5);
            }
            return Boolean.parseBoolean(isSelectedStr);
        }

        /**
         * Replaces the selection flag at index 5 and copies the rest, matching the vehicle and hub
         * versions.
         */
        public static Uri updateSelectionState(Uri clusterMarkerUri, boolean isSelected){
            Uri.Builder clusterMarkerBuilder = BASE_CONTENT_URI.buildUpon();
            List<String> segments = clusterMarkerUri.getPathSegments();
            int count = 0;
            for(String segment : segments){
                switch(count){
                    case 5:
                        clusterMarkerBuilder.appendPath(String.valueOf(isSelected));
                    break;
                    default:
                        clusterMarkerBuilder.appendPath(segment);
                        break;
                }
                count++;
            }
            return clusterMarkerBuilder.build();
        }
    }

    public static class TestMarker{
        /**
         * Only a root URI under the test word and the PNG type are declared for this kind.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEST).build();

        public static final String MIME_TYPE = "image/png";
    }

    /**
     * Every marker URI carries this authority, so the provider that serves them must be registered
     * under this exact string.
     */
    public static final String AUTHORITY =
            "com.ixnonia.android.rider.transmap.provider.MarkerProvider";

    /**
     * Every CONTENT_URI and update method starts from this root, so updated URIs always get this
     * authority whatever the input had.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Path words are appended as literal segments; getters skip them by position and never compare
     * their text.
     */
    public static final String PATH_COLOR = "color";

    public static final String PATH_STOP = "stop";

    public static final String PATH_HUB = "hub";

    public static final String PATH_CLUSTER = "cluster";

    public static final String PATH_VEHICLE = "vehicle";

    public static final String PATH_USER = "user";

    public static final String PATH_SELECTED = "selected";

    public static final String PATH_ZOOM = "zoom";

    public static final String PATH_TEST = "test";
}
