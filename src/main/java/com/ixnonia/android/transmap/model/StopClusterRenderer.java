package com.ixnonia.android.transmap.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.ixnonia.android.transmap.provider.MarkerContract;
import com.ixnonia.android.transmap.util.BitmapCache;
import com.ixnonia.android.transmap.util.MapHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A custom renderer for apps that display many stop markers.
 * This renderer will only display stop markers that are visually in the current screen bounds, and
 * reorder rendering operations as needed.
 */
public class StopClusterRenderer implements GoogleMap.OnCameraChangeListener, ClusterRenderer<StopClusterItem> {

    /**
     * Tag for LogCat logging
     */
    private final String TAG = StopClusterRenderer.class.getSimpleName();

    /**
     * The cached markers that we render on the map. The keys are themselves dependent on the newly
     * rendered data set and used to add and remove markers at the same time.
     */
    private final Map<String, Marker> mMarkerCache = new HashMap<>();

    /**
     * A cache of markers that are ready to be added to the GoogleMap at any time. This is useful
     * to avoid rendering newly clustered items at the last possible moment after a new cluster set
     * is obtained from a computation thread for example. This may provide no use in this
     * implementation though.
     */
    private final Map<String, StopMarkerOptions> mOptionCache = new HashMap<>();

    /**
     * A BitmapCache holding the rendered cluster marker icons
     */
    private final BitmapCache mBitmapCache;

    /**
     * The Google map we render markers on
     */
    private final GoogleMap mMap;

    /**
     * The ClusterManager for access to the Marker Collections
     */
    private final ClusterManager<StopClusterItem> mClusterManager;

    /**
     * Reference to the current RenderTask
     */
    private RenderTask mRenderTask;

    /**
     * Last zoom level used when clusters changed
     */
    private float mLastZoom;

    /**
     * Last cluster set after a rendering was performed
     */
    private Set<Cluster<StopClusterItem>> mLastClusters;

    /**
     * Context needed to access the content provider for marker icons
     */
    private final Context mContext;

    /**
     * Constructor
     * @param context The Context needed to access the content provider for marker icons
     * @param cache The BitmapCache we can access to create the custom thumbnails
     * @param map The GoogleMap view we put markers on
     * @param manager The ClusterManager with access to the MarkerCollection
     */
    public StopClusterRenderer(Context context, BitmapCache cache, GoogleMap map, ClusterManager<StopClusterItem> manager) {
        super();
        mContext = context;
        mBitmapCache = cache;
        mMap = map;
        mClusterManager = manager;
    }

    @Override
    public void onAdd() {}

    @Override
    public void onRemove() {
        if (mRenderTask != null) {
            mRenderTask.cancel(true);
        }
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<StopClusterItem> listener) {}

    @Override
    public void setOnClusterInfoWindowClickListener(ClusterManager.OnClusterInfoWindowClickListener<StopClusterItem> listener) {}

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<StopClusterItem> listener) {}

    @Override
    public void setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener<StopClusterItem> listener) {}

    /**
     * Creates the marker from the StopClusterItem to be rendered on the map.
     * If a cluster has more than one item within it, creates a base stop marker with a custom icon thumbnail rendered
     * to a bitmap with the included text.
     * @param cluster The cluster to create the marker from
     * @return The marker options to be rendered on the map
     */
    private StopMarkerOptions createMarker(Cluster<StopClusterItem> cluster) {
        MarkerOptions options = new MarkerOptions();
        options.position(cluster.getPosition());
        options.anchor(.5f, .5f);
        Uri uri = null;
        String text = String.valueOf(cluster.getSize());
        // Create custom icons only for stop clusters
        if(cluster.getSize() != 1) {
            // Single-item clusters keep a null Uri and get the default marker icon; larger
            // clusters get a generated icon showing the count.
            uri = MarkerContract.ClusterMarker.buildClusterMarkerUri(text, 15, false);
        }
        // The key combines position and size, so a cluster that gains or loses an item at the same
        // position is treated as a new marker.
        String cacheKey = options.getPosition().toString() + "/" + cluster.getSize();
        // Options are built once per key and reused; mOptionCache never evicts, so it grows with
        // every distinct key.
        if (mOptionCache.containsKey(cacheKey)) {
            return mOptionCache.get(cacheKey);
        }
        else {
            //render the icon now
            Bitmap image = getBitmapFromCacheOrProvider(uri);
            if(image != null)
                options.icon(BitmapDescriptorFactory.fromBitmap(image));

            // Only a size above one marks a cluster, which later routes it to the cluster marker
            // collection.
            StopMarkerOptions opts = new StopMarkerOptions(options, cluster.getSize() > 1, cacheKey);
            mOptionCache.put(cacheKey, opts);
            return opts;
        }
    }

    /**
     * Attempts to retrieve the bitmap using the supplied URI, first from the BitmapCache and
     * then from the content provider
     * @param uri The Uri referencing a bitmap on the local content provider
     * @return The bitmap, or null if there is no Uri or it cannot be read
     */
    private Bitmap getBitmapFromCacheOrProvider(Uri uri) {
        // Single stops have no custom icon
        if (uri == null) {
            return null;
        }
        //try to get the bitmap from our memory cache
        String filenameFromUri = uri.toString().replace("content://", "").replace(":", "_").replace("/", "-");
        Bitmap clusterBitmap = mBitmapCache.getBitmapFromMemCache(filenameFromUri);
        if(clusterBitmap == null){
            Log.d(TAG, "No mem cache hit for " + filenameFromUri);
            InputStream in;
            try {
                in = mContext.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Log.e(TAG,"Cannot read bitmap from provider", e);
                return null;
            }

            // The decode result may be null and is cached as returned; the stream is closed
            // after decoding.
            try {
                clusterBitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Cannot close bitmap stream", e);
                    }
                }
            }
            mBitmapCache.addBitmapToMemoryCache(filenameFromUri, clusterBitmap);
        }
        return clusterBitmap;
    }

    @Override
    public void onCameraChange(CameraPosition pos) {
        // Re-render the last clusters for the new bounds when the zoom doesn't change
        if (pos.zoom == mLastZoom && mLastClusters != null) {
            onClustersChanged(mLastClusters);
        }
    }
    //end render logic


    @Override
    public void onClustersChanged(Set<? extends Cluster<StopClusterItem>> clusters) {
        if (mRenderTask != null) {
            // Only the newest request should apply its result, so any running task is cancelled
            // first.
            mRenderTask.cancel(true);
        }
        mRenderTask = new RenderTask();
        RenderRequest req = new RenderRequest();
        req.clusters =(Set<Cluster<StopClusterItem>>) clusters;
        // The visible bounds are widened by 10 before filtering, so markers just off screen are
        // already present while panning.
        req.bounds = MapHelper.getExpandedBounds(mMap.getProjection().getVisibleRegion().latLngBounds, 10);

        // Zoom and clusters are recorded for onCameraChange, which re-renders at an unchanged
        // zoom.
        mLastZoom = mMap.getCameraPosition().zoom;
        mLastClusters = req.clusters;
        mRenderTask.execute(req);
    }


    private static class RenderResponse {
        public List<String> remove = new LinkedList<>();
        public List<StopMarkerOptions> add = new LinkedList<>();
    }

    private static class RenderRequest {
        public Set<Cluster<StopClusterItem>> clusters;
        public LatLngBounds bounds;
    }


    /**
     * An aync task that runs filtering on clusters off of the UI thread and then renders the
     * relevant clusters on the map.
     */
    private class RenderTask extends AsyncTask<RenderRequest, Void, RenderResponse> {

        @Override
        protected RenderResponse doInBackground(RenderRequest... params) {
            RenderRequest req = params[0];

            RenderResponse res = new RenderResponse();
            List<StopMarkerOptions> markers = new LinkedList<>();
            // Runs off the UI thread but calls createMarker, so mOptionCache and the bitmap cache
            // are touched from this worker thread.
            for (Cluster<StopClusterItem> c : req.clusters) {
                // Handle cancellations
                if (isCancelled()) {
                    // Stopping early leaves a partial list, but a cancelled task never delivers
                    // its result to onPostExecute.
                    break;
                }

                // We only care for the cluster if it is within the current map bounds
                if (req.bounds.contains(c.getPosition())) {
                    markers.add(createMarker(c));
                }
            }

            // Locked because onPostExecute changes mMarkerCache on the UI thread while this diff
            // is being computed.
            synchronized (mMarkerCache) {
                // Assume all the markers need to be removed before we calculate the new ones
                res.remove.addAll(mMarkerCache.keySet());

                // Determine the markers that are unaccounted for
                for (StopMarkerOptions opts : markers) {
                    // Keys already on the map are not added again, so an unchanged cluster keeps
                    // its existing Marker.
                    if (!mMarkerCache.containsKey(opts.getCacheKey())) {
                        res.add.add(opts);
                    }

                    // They're still on the map if we don't need to remove them
                    res.remove.remove(opts.getCacheKey());
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(RenderResponse res) {
            // Runs on the UI thread, where map markers may be changed.
            synchronized (mMarkerCache) {
                // Remove markers that are no longer in the set
                for (String key : res.remove) {
                    // Removing the key from the cache and the marker from the map together keeps
                    // the two in step.
                    Marker m = mMarkerCache.remove(key);
                    if (m != null) {
                        mClusterManager.getMarkerManager().remove(m);
                    }
                }

                // Add new markers
                for (StopMarkerOptions options : res.add) {
                    MarkerManager.Collection coll = mClusterManager.getMarkerCollection();
                    if (options.isCluster()) {
                        // Multi-item clusters go to the cluster collection and single stops to the
                        // item collection, so each gets its collection's click handling.
                        coll = mClusterManager.getClusterMarkerCollection();
                    }

                    // Each new Marker is stored under its cache key so the next diff can remove it
                    // or keep it.
                    mMarkerCache.put(options.getCacheKey(), coll.addMarker(options.getOptions()));
                }
            }
        }
    }

    /**
     * Realization of a class wrapping a MarkerOptions to know whether or not it is a cluster
     * and it's cache key
     */
    private static class StopMarkerOptions{

        /**
         * The MarkerOptions to be rendered
         */
        private final MarkerOptions mMarkerOptions;

        /**
         * Whether or not this represents a stop cluster
         */
        private final boolean mIsCluster;

        /**
         * The key for caching this stop marker
         */
        private final String mCacheKey;

        /**
         * Constructor
         * @param options The marker options
         * @param isCluster Whether or not this stop marker represents a cluster
         * @param cacheKey The cache key of this stop marker
         */
        public StopMarkerOptions(MarkerOptions options, boolean isCluster, String cacheKey){
            mMarkerOptions = options;
            mIsCluster = isCluster;
            mCacheKey = cacheKey;
        }

        /**
         * Gets the underlying marker options
         * @return The marker options
         */
        public MarkerOptions getOptions() {
            return this.mMarkerOptions;
        }

        /**
         * Gets whether or not this marker represents a stop cluster
         * @return True if the marker is a cluster
         */
        public boolean isCluster(){
            return this.mIsCluster;
        }

        /**
         * Gets the cache key to use when this marker is rendered
         * @return The cache key of this marker
         */
        public String getCacheKey(){
            return this.mCacheKey;
        }
    }
    //end Stop icon logic
}
