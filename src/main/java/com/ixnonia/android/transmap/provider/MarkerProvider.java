/*
 * Serves map marker images as PNG streams through a content provider. openFile matches the URI to
 * one of six marker kinds and reads that kind's parameters through the MarkerContract helpers. For
 * every kind except the test marker, it builds a cache key and first looks the key up in a
 * DiskLruCache. On a miss, a builder method draws the bitmap from asset graphics, gradients and
 * blur, writes it to the cache and encodes it again into memory. A TransferThread copies the bytes
 * into a pipe whose read end is returned to the caller, while mDiskCacheLock and two flags hold
 * cache access until the background open finishes and keep writes one at a time.
 */
package com.ixnonia.android.transmap.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseIntArray;

import com.ixnonia.android.transmap.R;
import com.ixnonia.android.transmap.provider.MarkerContract.ClusterMarker;
import com.ixnonia.android.transmap.provider.MarkerContract.HubMarker;
import com.ixnonia.android.transmap.provider.MarkerContract.StopMarker;
import com.ixnonia.android.transmap.provider.MarkerContract.UserMarker;
import com.ixnonia.android.transmap.provider.MarkerContract.VehicleMarker;
import com.ixnonia.android.transmap.util.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* Provides cached versions for marker images. */
public class MarkerProvider extends ContentProvider {
    protected static final String TAG = MarkerProvider.class.getSimpleName();

    /* Vehicle Marker constants. */
    public static final int VEHICLE_MARKER_SIZE = 32;

    /* Hub Marker constants. */
    public static final int HUB_MARKER_SIZE = 32;

    /* Cluster Marker constants. */
    public static final int CLUSTER_MARKER_SIZE = 48;

    /* User Marker constants. */
    public static final int USER_MARKER_SIZE_LARGE = 36;
    /**
     * Base user marker sizes in pixels, large from LARGE_MARKER_ZOOM_LVL_MIN up and small below;
     * buildUserMarker does not multiply them by scale but adds a fixed offset when scale is above
     * 2, so 36 becomes 66 and 24 becomes 48.
     */
    public static final int USER_MARKER_SIZE_SMALL = 24;

    /* Stop Marker constants. */
    public static final int STOP_MARKER_SIZE_SMALL = 10;
    /**
     * Unselected stop icon side before scaling; buildStopMarker multiplies by scale and rounds, so
     * at scale 2 the large icon is 36 px and the small one 20 px, before outline and shadow
     * padding.
     */
    public static final int STOP_MARKER_SIZE_LARGE = 18;

    /**
     * Selected stops use these sizes times scale and come back as the scaled selected asset alone,
     * e.g. 64 by 64 for a large one at scale 2.
     */
    public static final int STOP_MARKER_SMALL_SELECTED_HEIGHT = 24;
    public static final int STOP_MARKER_SMALL_SELECTED_WIDTH = 24;
    public static final int STOP_MARKER_LARGE_SELECTED_HEIGHT = 32;
    public static final int STOP_MARKER_LARGE_SELECTED_WIDTH = 32;

    /**
     * Zoom levels at or above this pick the large user and stop markers; the vehicle, hub and
     * cluster builders do not size by zoom level.
     */
    public static final int LARGE_MARKER_ZOOM_LVL_MIN = 15;

    /* URI match codes. */
    public static final int USER_MARKER = 100;
    /**
     * Codes returned by mUriMatcher for the routes registered in getMarkerRoutes; getType and
     * openFile switch on them.
     */
    public static final int VEHICLE_MARKER = 200;
    public static final int STOP_MARKER = 300;
    public static final int HUB_MARKER = 400;
    public static final int CLUSTER_MARKER = 500;
    public static final int TEST_MARKER = 600;

    /**
     * Built during field initialization, before onCreate, so URI matching works from the moment
     * the provider exists.
     */
    protected final UriMatcher mUriMatcher = getMarkerRoutes();

    /**
     * Whole-number display scale set in onCreate, e.g. density 1.5 rounds to 2 and 4.0 is capped
     * to 3; builders multiply sizes by it and getAssetSuffix picks asset names from it.
     */
    protected float scale;

    /**
     * Overridden to create/open the disk cache in a background thread.
     */
    @Override
    public boolean onCreate(){
        /* Pixel density rounded to a whole scale factor. */
        scale = Math.round(getContext().getResources().getDisplayMetrics().density);

        /* Cap the scale at 3 (xxhdpi). */
        if (scale > 3.0f) scale = 3.0f;

        // Start up the thread running the initialization of the disk cache
        File cacheDir = getDiskCacheDir(getContext(), DISK_CACHE_SUBDIR);
        // The task opens the cache on a worker thread, so onCreate returns at once; until it
        // finishes mDiskCacheStarting stays true and cache calls from openFile block on
        // mDiskCacheLock.
        new InitDiskCacheTask().execute(cacheDir);

        // Creates the cluster text paints now; the later call in buildClusterMarker then finds
        // them set and does nothing.
        initClusterPaint();
        return true;
    }

    /**
     * Every registered route serves a PNG; an unmatched URI throws rather than returning null.
     */
    @Override
    public String getType(Uri uri){
        switch(mUriMatcher.match(uri)){
            case USER_MARKER:
            case VEHICLE_MARKER:
            case STOP_MARKER:
            case HUB_MARKER:
            case CLUSTER_MARKER:
            case TEST_MARKER:
                return "image/png";
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }
    }

    /**
     * There is no table data: query, insert, update and delete ignore their arguments and return
     * null or 0, and images are served through openFile.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException{
        // Resolves the URI to a marker, takes its PNG bytes from the disk cache or builds them,
        // and hands back a pipe's read end while another thread fills the write end. The mode
        // argument is not read.
        InputStream in = null;
        ParcelFileDescriptor[] pipe = null;
        try{
            // Index 0 of the pair is the read end returned to the caller; index 1 is the write end
            // fed by TransferThread.
            pipe = ParcelFileDescriptor.createPipe();
        }catch(IOException e){
            e.printStackTrace();
        }
        ParcelFileDescriptor pfd = pipe[1];

        switch(mUriMatcher.match(uri)){
            case HUB_MARKER:
                // Zoom level and selection are part of the key even though buildHubMarker draws
                // the same asset for any values, so each combination is stored as its own entry.
                int hubMarkerZoomLvl = HubMarker.getHubMarkerZoomLvl(uri);
                boolean markerHubSelected = HubMarker.getHubMarkerSelectionState(uri);
                // Example: zoom 15, unselected gives the key new_hub_image_cache15false.
                String hubCacheKey = CACHE_HUB_IMAGE + hubMarkerZoomLvl + markerHubSelected;

                // The lookup blocks until the cache is open; null means either a miss or no usable
                // cache, and both lead to building the image.
                try{
                    in = getStreamFromDiskCache(hubCacheKey);
                }catch(IOException e){
                    e.printStackTrace();
                }

                /* If the bitmap was not found in the cache, create and decode it. */
                if(in == null){
                    Log.d(TAG, "no file cache hit. Building hub marker " + hubCacheKey);
                    Bitmap markerBitmap = buildHubMarker(hubMarkerZoomLvl, markerHubSelected);

                    /* Add it the cache. */
                    addBitmapToCache(hubCacheKey, markerBitmap);
                    /* Recreate the inputstream so we can create the read/write pipe for clients. */
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // A second encode, into memory, because addBitmapToCache wrote its PNG
                    // straight to the cache entry and returns nothing to send; PNG ignores the
                    // quality argument, so 0 still gives a lossless image.
                    markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    // Recycling has to wait until both encodes are done; afterwards the image
                    // exists only in byteArray, which backs the stream sent to the caller.
                    byte[] byteArray = stream.toByteArray();

                    /* Clean up. */
                    markerBitmap.recycle();
                    in = new ByteArrayInputStream(byteArray);
                }else{
                    Log.d(TAG, "file cache hit for hub marker" + hubCacheKey);
                }
                break;
            case CLUSTER_MARKER:
                int clusterMarkerZoomLvl = ClusterMarker.getClusterMarkerZoomLvl(uri);
                boolean markerClusterSelected = ClusterMarker.getClusterMarkerSelectionState(uri);
                String clusterSize = ClusterMarker.getClusterSize(uri);
                // Example: count "125", zoom 12, selected gives cluster_image_cache_125_12_true;
                // the count is in the key because it is drawn into the image.
                String clusterCacheKey = CACHE_CLUSTER_IMAGE + "_" + clusterSize + "_" + clusterMarkerZoomLvl +
                        "_" + markerClusterSelected;

                try{
                    in = getStreamFromDiskCache(clusterCacheKey);
                }catch(IOException e){
                    e.printStackTrace();
                }

                /* If the bitmap was not found in the cache, create and decode it. */
                if(in == null){
                    Log.d(TAG, "no file cache hit. Building cluster marker " + clusterCacheKey);
                    Bitmap markerBitmap = buildClusterMarker(clusterSize, clusterMarkerZoomLvl, markerClusterSelected);

                    /* Add it the cache. */
                    addBitmapToCache(clusterCacheKey, markerBitmap);
                    /* Recreate the inputstream so we can create the read/write pipe for clients. */
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] byteArray = stream.toByteArray();

                    /* Clean up. */
                    markerBitmap.recycle();
                    in = new ByteArrayInputStream(byteArray);
                }else{
                    Log.d(TAG, "file cache hit for cluster marker " + clusterSize);
                }
                break;
            case TEST_MARKER:
                Log.d(TAG, "Building test marker ");
                // The test marker skips the disk cache and is decoded again on every request.
                Bitmap markerBitmap = buildTestMarker();

                /* Recreate the inputstream so we can create the read/write pipe for clients. */
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();

                /* Clean up. */
                markerBitmap.recycle();
                in = new ByteArrayInputStream(byteArray);
                break;
            case VEHICLE_MARKER:
                int vehicleMarkerZoomLvl = VehicleMarker.getVehicleMarkerZoomLvl(uri);
                boolean markerVehicleSelected = VehicleMarker.getVehicleMarkerSelectionState(uri);
                // Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws
                // IllegalArgumentException otherwise, ending the call before any cache access.
                int markerVehicleColor = Color.parseColor(VehicleMarker.getVehicleMarkerColor(uri));
                // The color enters the key as a signed int: #FF0000 parses to 0xFFFF0000, printed
                // as -65536, so zoom 15 unselected gives new_vehicle_image_cache__15_false-65536.
                String cacheKey = CACHE_VEHICLE_IMAGE + "_" + vehicleMarkerZoomLvl +
                        "_" + markerVehicleSelected + markerVehicleColor;

                try{
                    in = getStreamFromDiskCache(cacheKey);
                }catch(IOException e){
                    e.printStackTrace();
                }

                /* If the bitmap was not found in the cache, create and decode it. */
                if(in == null){
                    Log.d(TAG, "no file cache hit. Building vehicle marker " + cacheKey);
                    // The zoom level is passed on, but the vehicle builder sizes the marker by
                    // scale only.
                    markerBitmap = buildVehicleMarker(markerVehicleColor,
                            vehicleMarkerZoomLvl, markerVehicleSelected);

                    /* Add it the cache. */
                    addBitmapToCache(cacheKey, markerBitmap);
                    /* Recreate the inputstream so we can create the read/write pipe for clients. */
                    stream = new ByteArrayOutputStream();
                    markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byteArray = stream.toByteArray();

                    /* Clean up. */
                    markerBitmap.recycle();
                    in = new ByteArrayInputStream(byteArray);
                }else{
                    Log.d(TAG, "file cache hit for vehicle marker " + cacheKey);
                }
                break;
            case STOP_MARKER:
                // Strip position to route color; it stays empty for selected stops, whose image
                // carries no route colors.
                SparseIntArray stopColorMapping = new SparseIntArray();

                /* Split the colon delimited route color string so each route color gets a part of the
                   stop marker. */
                String stopColor = StopMarker.getStopMarkerColor(uri);
                boolean markerStopSelected = StopMarker.getStopSelected(uri);
                int markerStopZoomLvl = StopMarker.getStopZoomLvl(uri);
                // The rest of the key comes from the URI through MarkerContract; the colors parsed
                // below are used only by buildStopMarker on a miss.
                String stopCacheKey = CACHE_STOP_IMAGE + StopMarker.StopMarkertoCacheKey(uri);

                if (!markerStopSelected){
                    String[] stopColors = stopColor.split(":");
                    for(String color  : stopColors){
                        // Keys are appended as 0, 1, 2 in URI order, so "#FF0000:#00FF00" yields
                        // {0: red, 1: green}, which buildStopMarker reads back with get(index) as
                        // left-to-right strips.
                        stopColorMapping.append(stopColorMapping.size(), Color.parseColor(color));
                    }
                }

                try{
                    in = getStreamFromDiskCache(stopCacheKey);
                }catch(IOException e){
                    e.printStackTrace();
                }

                /* If the bitmap was not found in the cache, create and decode it. */
                if(in == null){
                    markerBitmap = buildStopMarker(stopColorMapping, markerStopZoomLvl, markerStopSelected);

                    /* Add it the cache. */
                    addBitmapToCache(stopCacheKey, markerBitmap);
                    /* Recreate the inputstream so we can create the read/write pipe for clients. */
                    stream = new ByteArrayOutputStream();
                    markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byteArray = stream.toByteArray();


                    markerBitmap.recycle();
                    in = new ByteArrayInputStream(byteArray);
                }
                break;
            case USER_MARKER:
                // The color stays a string: it goes into the key as given and is parsed in
                // buildUserMarker only when no custom image is drawn.
                String markerColor = UserMarker.getUserMarkerColor(uri);
                int markerZoomLvl = UserMarker.getUserMarkerZoomLvl(uri);
                boolean markerSelected = UserMarker.getUserMarkerSelectionState(uri);

                // Example: zoom 16, selected, color #3366CC gives
                // new_user_image_cache_16_true_#3366CC.
                String userCacheKey = CACHE_USER_IMAGE + "_" + markerZoomLvl + "_" + markerSelected + "_" + markerColor;

                try{
                    in = getStreamFromDiskCache(userCacheKey);
                }catch(IOException e){
                    e.printStackTrace();
                }

                /* If the bitmap was not found in the cache, create and decode it. */
                if(in == null){
                    Log.d(TAG, "no file cache hit. Building user marker");
                    markerBitmap = buildUserMarker(markerColor, markerZoomLvl, markerSelected);

                    // If the bitmap is already recycled nothing is cached and in stays null, so
                    // the transfer thread exits without writing.
                    if(!markerBitmap.isRecycled()){
                        /* Add it the cache. */
                        addBitmapToCache(userCacheKey, markerBitmap);
                        /* Recreate the inputstream so we can create the read/write pipe for clients. */
                        stream = new ByteArrayOutputStream();
                        markerBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                        byteArray = stream.toByteArray();
                        in = new ByteArrayInputStream(byteArray);

                        /* Clean up. */
                        markerBitmap.recycle();
                    }


                }else{
                    Log.d(TAG, "file cache hit for user marker");
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }
        // Stream the image to the caller through the pipe on a separate thread.
        TransferThread thread = new TransferThread(in, new ParcelFileDescriptor.AutoCloseOutputStream(pfd));
        // Copying on another thread lets the read end be returned first; writing here could block
        // once the pipe buffer fills, since nothing reads until the caller has the descriptor.
        // AutoCloseOutputStream closes the descriptor with the stream, so the reader then sees end
        // of file.
        thread.start();

        return (pipe[0]);
    }

    /**
     * One route per marker kind under a single authority; each * matches exactly one path segment,
     * so hub/x/zoom/15/selected/false matches HUB_MARKER while paths with extra or missing
     * segments get NO_MATCH.
     */
    public static UriMatcher getMarkerRoutes(){
        UriMatcher builtUriMatcher =
                new UriMatcher(UriMatcher.NO_MATCH);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider",
                "user/zoom/*/selected/*/color/*", USER_MARKER);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider",
                "stop/*/zoom/*/selected/*", STOP_MARKER);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider",
                "vehicle/*/zoom/*/selected/*", VEHICLE_MARKER);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider",
                "cluster/*/zoom/*/selected/*", CLUSTER_MARKER);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider",
                "hub/*/zoom/*/selected/*", HUB_MARKER);
        builtUriMatcher.addURI("com.ixnonia.android.rider.transmap.provider.MarkerProvider", "test", TEST_MARKER);

        return builtUriMatcher;
    }


    /**
     * Builds user marker, this includes any custom user image as provided by users
     * profile or custom on device image.
     *
     * @return Bitmap Returns pointer to bitmap built from specification.
     */
    protected Bitmap buildUserMarker(String borderColorValue, int markerZoomLvl, boolean markerSelected){
        /* Dependent on state (selected, not selected) user markers have different
        characteristics:
        1. Output image (image size)
        2. Inset (diameter of background outline)
        3. Inner circle (diameter of background circle) which is background of user
            image.
        The custom user image, if any, is scaled to the inner circle before it is drawn. */
        int imageSize, insetImage, innerCircle;

        /* Sizes grow on devices with a scale factor above 2. */
        if(markerZoomLvl >= LARGE_MARKER_ZOOM_LVL_MIN){
            // Large zoom at scale 3 sets the offsets to 30 and 5, giving imageSize 66, insetImage
            // 55 and innerCircle 44; at scale 2 or less they stay 0, giving 36, 30 and 24.
            int largerOffsetSelected = 0;
            int innerOffset = 0;

            if(scale > 2) largerOffsetSelected = 5 * 6;
            if(scale > 2) innerOffset = 5;

            imageSize = USER_MARKER_SIZE_LARGE + largerOffsetSelected;
            insetImage = imageSize - innerOffset - 6;
            innerCircle = insetImage - innerOffset - 6;
        }else{
            // Small zoom at scale 3 gives 48, 40 and 32; otherwise 24, 20 and 16.
            int largerOffsetSelected = 0;
            int innerOffset = 0;

            if(scale > 2) largerOffsetSelected = 4 * 6;
            if(scale > 2) innerOffset = 4;

            imageSize = USER_MARKER_SIZE_SMALL + largerOffsetSelected;
            insetImage = imageSize - innerOffset - 4;
            innerCircle = insetImage - innerOffset - 4;
        }

        // getCustomUserUri returns null here, so the block below is skipped and the inner circle
        // gets the flat marker color; an override returning a URI supplies a photo instead.
        Uri customImagePath = getCustomUserUri();
        Bitmap customImageBitmap = null;

        if(customImagePath != null){
            try{
                InputStream in = getContext().getContentResolver().openInputStream(customImagePath);

                int targetH = innerCircle;

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A full decode, so bmOptions.outWidth and outHeight hold the decoded size used
                // for the scale factors below.
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, bmOptions);

                in.close();

                Bitmap scaledBitmap = null;

                // Width and height are scaled separately to the inner diameter, so aspect ratio is
                // not kept: a 200 by 100 photo with innerCircle 24 gets 0.12 and 0.24 and becomes
                // 24 by 24.
                float scaleWidth = (float) targetH / bmOptions.outWidth;
                float scaleHeight = (float) targetH / bmOptions.outHeight;

                // Create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // Resize the bitmap to the inner circle
                matrix.postScale(scaleWidth, scaleHeight);
                // Create our new, resized bitmap
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth,
                        bmOptions.outHeight, matrix, false);

                // The full-size decode is freed once the scaled copy exists.
                bitmap.recycle();
                customImageBitmap = scaledBitmap;
            }catch(FileNotFoundException e){
                // A failed open or read leaves customImageBitmap null, so the color fill below is
                // used.
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        /* Size of output image. */
        Bitmap output = Bitmap.createBitmap(imageSize, imageSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Prepare the filled circle using the custom user image.
        final float cx = imageSize / 2;
        // imageSize is even in every branch above, so the centre falls on a whole pixel, e.g. 33
        // for a 66 px marker.
        final float cy = imageSize / 2;
        final Paint innerCirclePaint = new Paint();
        if (customImageBitmap != null) {
            final Shader imageShader = new BitmapShader(customImageBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix realMatrix = new Matrix();
            // The photo shader is shifted 16 px right and down in marker coordinates before the
            // inner circle clips it.
            realMatrix.preTranslate(4 * 4, 4 * 4);
            imageShader.setLocalMatrix(realMatrix);
            innerCirclePaint.setAntiAlias(true);
            innerCirclePaint.setDither(true);
            innerCirclePaint.setShader(imageShader);
        }else{
            innerCirclePaint.setAntiAlias(true);
            innerCirclePaint.setDither(true);
            // Without a photo the inner circle is a flat disc in the URI color; parseColor throws
            // for an unparseable string.
            innerCirclePaint.setColor(Color.parseColor(borderColorValue));
        }
        final Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        // The ring is a radial gradient from white to a translucent second color; only that second
        // color differs between selected and unselected.
        if(markerSelected == false){
            final Shader gradientShader = new RadialGradient(cx, cy, insetImage /2,
                    Color.WHITE, 0xEEFFFFFF, Shader.TileMode.MIRROR);
            gradientPaint.setShader(gradientShader);
        }else{
            final Shader gradientShader = new RadialGradient(cx, cy, insetImage /2,
                    Color.WHITE, 0xEEED8F1F, Shader.TileMode.MIRROR);
            gradientPaint.setShader(gradientShader);
        }

        /* Drop shadow border. */
        final Paint blurBorderPaint = new Paint();
        blurBorderPaint.setAntiAlias(true);
        blurBorderPaint.setDither(true);
        // A blurred, translucent black disc the size of the ring, drawn first so it shows as a
        // soft shadow around the edge.
        blurBorderPaint.setMaskFilter(new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.NORMAL));
        blurBorderPaint.setColor(0x66000000);

        // Drawn back to front: clear, shadow, gradient ring at insetImage/2, then the inner disc
        // at innerCircle/2, e.g. radii 27 and 22 for a 66 px marker.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(cx, cy, insetImage /2 - 0, blurBorderPaint);
        canvas.drawCircle(cx, cy, insetImage /2, gradientPaint);
        canvas.drawCircle(cx, cy, innerCircle /2, innerCirclePaint);
        // The photo is no longer needed once drawn; openFile recycles the returned output after
        // encoding it.
        if (customImageBitmap != null) customImageBitmap.recycle();

        return output;
    }

    /**
     * Builds vehicle marker: a colored circle with a direction arrow on top.
     *
     * @return Bitmap Returns pointer to bitmap built from specification.
     */
    protected Bitmap buildVehicleMarker(int color, int markerZoomLvl, boolean selected){
        int innerDimension = VEHICLE_MARKER_SIZE;

        // Base size is 32 at scale 1 and 24 above it, then times scale: outer, ring and color disc
        // are 32/28/24 at scale 1, 48/40/32 at scale 2 and 72/60/48 at scale 3.
        if (scale > 1) innerDimension = 24;

        int vehicleMarkerSize = (int) (innerDimension * scale);
        int insetVehicleMarkerSize = (int) (vehicleMarkerSize - 4 * scale);
        int vehicleColorSize = (int) (insetVehicleMarkerSize - 4 * scale);

        String rawGraphicName = "raw_gfx/direction_arrow.png";
        Bitmap graphic = null;
        try{
            InputStream in = getContext().getAssets().open(rawGraphicName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap decodedMap = BitmapFactory.decodeStream(in , null, options);
            in.close();

            // The arrow asset is stretched to the color disc's square so it covers the disc
            // exactly.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedMap, vehicleColorSize, vehicleColorSize, true);
            decodedMap.recycle();
            graphic = scaledBitmap;
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }

        // The arrow is painted into its own bitmap of the disc's size, then that bitmap is drawn
        // centered on the output.
        Bitmap resultBitmap = Bitmap.createBitmap(vehicleColorSize, vehicleColorSize, Bitmap.Config.ARGB_8888);

        /* Size of output image. */
        Bitmap output = Bitmap.createBitmap(vehicleMarkerSize, vehicleMarkerSize,
                Bitmap.Config.ARGB_8888);

        /* Prepare graphic canvas. */
        Canvas canvas = new Canvas(output);

        /* Prepare arrow graphic canvas. */
        Canvas graphicCanvas = new Canvas(resultBitmap);

        canvas.drawARGB(0, 0, 0, 0);
        graphicCanvas.drawARGB(0, 0, 0, 0);

        final float cx = vehicleMarkerSize / 2;
        final float cy = vehicleMarkerSize / 2;

        // Shader over the scaled arrow that fills resultBitmap; its rectangle equals the arrow
        // size, so CLAMP's edge repeat never shows.
        final Shader imageShader = new BitmapShader(graphic,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        android.graphics.Matrix realMatrix = new android.graphics.Matrix();
        realMatrix.preTranslate(vehicleColorSize / 2, vehicleColorSize / 2);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setShader(imageShader);

        final Paint color_paint = new Paint();
        color_paint.setAntiAlias(true);
        color_paint.setDither(true);
        color_paint.setColor(color);

        final Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        if(selected == false){
            final Shader gradientShader = new RadialGradient(cx, cy, insetVehicleMarkerSize /2,
                    Color.WHITE, 0xEEFFFFFF, Shader.TileMode.MIRROR);
            gradientPaint.setShader(gradientShader);
        }else{
            final Shader gradientShader = new RadialGradient(cx, cy, insetVehicleMarkerSize /2,
                    Color.WHITE, 0xEEED8F1F, Shader.TileMode.MIRROR);
            gradientPaint.setShader(gradientShader);
        }

        /* Drop shadow border. */
        final Paint blurBorderPaint = new Paint();
        blurBorderPaint.setAntiAlias(true);
        blurBorderPaint.setDither(true);
        blurBorderPaint.setMaskFilter(new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.NORMAL));
        blurBorderPaint.setColor(0x66000000);

        /* Do not forget the filling circles. */
        canvas.drawCircle(cx, cy, insetVehicleMarkerSize / 2, blurBorderPaint);
        canvas.drawCircle(cx, cy, insetVehicleMarkerSize / 2, gradientPaint);
        // Same back-to-front order as the user marker: shadow and gradient ring at the inset
        // radius, then the color disc, e.g. radii 20 and 16 at scale 2.
        canvas.drawCircle(cx, cy, vehicleColorSize / 2, color_paint);

        graphicCanvas.drawRect(0, 0, vehicleColorSize, vehicleColorSize, paint);
        // Offset (outer - disc) / 2 centers the arrow on the disc, e.g. (48 - 32) / 2 = 16 at
        // scale 2.
        canvas.drawBitmap(resultBitmap, (vehicleMarkerSize - vehicleColorSize) / 2, (vehicleMarkerSize - vehicleColorSize) / 2, null);

        if(graphic != null) graphic.recycle();

        return output;
    }

    /**
     * Draws the density-specific cluster asset and writes the count centered on it, with text size
     * stepping down as the count grows longer; zoom level and selection do not affect the drawing.
     */
    protected Bitmap buildClusterMarker(String clusterSize, int markerZoomLvl, boolean selected){
        int innerDimension = CLUSTER_MARKER_SIZE;

        // Output is 48 px times scale; the asset is drawn unscaled at the top left, so it fills
        // the output exactly only when its pixel size matches.
        int clusterMarkerSize = (int) (innerDimension * scale);

        String rawGraphicName = "raw_gfx/cluster_marker_";
        // At scale 2 this opens raw_gfx/cluster_marker_xhdpi.png.
        rawGraphicName = rawGraphicName + getAssetSuffix();

        Bitmap graphic = null;
        try{
            InputStream in = getContext().getAssets().open(rawGraphicName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            graphic = BitmapFactory.decodeStream(in , null, options);
            in.close();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }

        /* Size of output image. */
        Bitmap output = Bitmap.createBitmap(clusterMarkerSize, clusterMarkerSize,
                Bitmap.Config.ARGB_8888);

        /* Prepare graphic canvas. */
        Canvas canvas = new Canvas(output);

        initClusterPaint();

        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawBitmap(graphic, 0,0, null);

        // One or two characters use the large paint with baseline at 60% of the asset height,
        // three use medium at 58%, four or more use small at 55%; e.g. "42" is large, "125"
        // medium, "1000" small. The paints are center-aligned, so x is the asset midpoint.
        if(clusterSize.length() < 3){
            canvas.drawText(clusterSize, graphic.getWidth() * 0.5f, graphic.getHeight() * 0.6f, mClusterPaintLarge);
        }else if(clusterSize.length() < 4){
            canvas.drawText(clusterSize, graphic.getWidth() * 0.5f, graphic.getHeight() * 0.58f, mClusterPaintMedium);
        }else{
            canvas.drawText(clusterSize, graphic.getWidth() * 0.5f, graphic.getHeight() * 0.55f, mClusterPaintSmall);
        }

        if(graphic != null) graphic.recycle();

        return output;
    }

    /**
     * Both memory callbacks only delegate to the superclass; bitmaps are recycled per request and
     * no in-memory image cache is kept.
     */
    @TargetApi(14)
    @Override
    public void onTrimMemory(int level){
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    /**
     * Builds stop marker, this includes any customizations specified by selected
     * routes.
     *
     * @return Bitmap Returns pointer to bitmap built from specification.
     */
    protected Bitmap buildStopMarker(SparseIntArray routeColors, int markerZoomLvl, boolean selected){
        // Unselected stops use one mask asset scaled three ways, as icon, larger outline and still
        // larger shadow; each layer is filled, cut to its mask with DST_IN and stacked centered.
        // Selected stops return the scaled selected asset alone.
        String rawMaskGraphicName = "raw_gfx/stop_mask.png";
        Bitmap maskGraphic = null;

        String rawMaskGraphicSelectedName = "raw_gfx/selected_stop.png";
        Bitmap maskGraphicForeground = null;
        Bitmap maskGraphicBorder = null;
        Bitmap maskGraphicShadow = null;
        Bitmap maskGraphicSelected = null;
        Bitmap output = null;

        int innerStopTopOffset = 0;
        int innerStopLeftOffset = 0;

        /* We use bigger Bitmap to produce the shadow under the marker icon. */
        int shadowOffset = 0;

        int outputWidth = 0;
        int outputHeight = 0;

        if(selected){
            if(markerZoomLvl >= LARGE_MARKER_ZOOM_LVL_MIN){
                shadowOffset = 0;
                outputWidth = Math.round(STOP_MARKER_LARGE_SELECTED_WIDTH * scale);
                outputHeight = Math.round(STOP_MARKER_LARGE_SELECTED_HEIGHT * scale);
            }else{
                shadowOffset = 0;
                outputWidth = Math.round(STOP_MARKER_SMALL_SELECTED_WIDTH * scale);
                outputHeight = Math.round(STOP_MARKER_SMALL_SELECTED_HEIGHT * scale);
            }
        }else{
            if(markerZoomLvl >= LARGE_MARKER_ZOOM_LVL_MIN){
                // Large unselected at scale 2: shadowOffset 8, icon 36 by 36, outline padding 8;
                // small at scale 2: 4, 20 by 20 and 4.
                shadowOffset = Math.round(4 * scale);
                outputWidth = Math.round(STOP_MARKER_SIZE_LARGE * scale);
                outputHeight = Math.round(STOP_MARKER_SIZE_LARGE * scale);
                innerStopTopOffset = Math.round(4 * scale);
                innerStopLeftOffset = Math.round(4 * scale);
            }else{
                shadowOffset = Math.round(2 * scale);
                outputWidth = Math.round(STOP_MARKER_SIZE_SMALL * scale);
                outputHeight = Math.round(STOP_MARKER_SIZE_SMALL * scale);
                innerStopTopOffset = Math.round(2 * scale);
                innerStopLeftOffset = Math.round(2 * scale);
            }
        }

        /* Outline image adds the stroke padding, shadow image adds the shadow padding on top of that. */
        int imageOutline = outputHeight + innerStopTopOffset;
        // Outline and shadow sizes add the paddings: a large stop at scale 2 gives outline 44 and
        // shadow 52, a small one 24 and 28.
        int imageOutlineWidth = outputWidth + innerStopLeftOffset;

        int imageShadow = imageOutline + shadowOffset;
        int imageShadowWidth = imageOutlineWidth + shadowOffset;

        try{
            String assetFile;
            if(selected){
                assetFile = rawMaskGraphicSelectedName;
            }else{
                assetFile = rawMaskGraphicName;
            }

            InputStream in = getContext().getAssets().open(assetFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap decodedMap = BitmapFactory.decodeStream(in , null, options);
            in.close();

            // Selected stops end here with only the scaled selected asset; no colors, outline or
            // shadow are drawn for them.
            if (selected) {
                maskGraphic = Bitmap.createScaledBitmap(decodedMap, outputWidth, outputHeight, true);
                decodedMap.recycle();
                return maskGraphic;
            } else {
                // The one decoded mask is scaled to the icon, outline and shadow sizes before the
                // decode is freed.
                maskGraphicForeground = Bitmap.createScaledBitmap(decodedMap, outputWidth, outputHeight, true);
                maskGraphicBorder = Bitmap.createScaledBitmap(decodedMap, imageOutlineWidth, imageOutline, true);
                maskGraphicShadow = Bitmap.createScaledBitmap(decodedMap, imageShadowWidth, imageShadow, true);
                decodedMap.recycle();
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }

        /* Dimensions for outline, shadow and inner icon. */
        Rect dstRect = new Rect(0, 0, imageOutlineWidth, imageOutline);
        Rect shadowRect = new Rect(0, 0, imageShadowWidth, imageShadow);
        Rect imageRect = new Rect(0,0, outputWidth, outputHeight);

        Bitmap resultBitmapOutline = null;
        Bitmap resultBitmapIcon = null;
        int routeColorCount = routeColors.size();
        // Each route gets an equal vertical strip of the icon, e.g. 36 px over 3 routes gives 12
        // px strips.
        int colorOverlayWidth = outputWidth / routeColorCount;

        resultBitmapIcon = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

        resultBitmapOutline = Bitmap.createBitmap(imageOutlineWidth, imageOutline, Bitmap.Config.ARGB_8888);
        output = Bitmap.createBitmap(imageShadowWidth, imageShadow, Bitmap.Config.ARGB_8888);

        /* Init three canvases. */
        Canvas outlineCanvas = new Canvas(resultBitmapOutline);
        Canvas iconCanvas = new Canvas(resultBitmapIcon);
        Canvas outputCanvas = new Canvas(output);

        /* Clear the canvases for drawing. */
        outlineCanvas.drawARGB(0, 0, 0, 0);
        outputCanvas.drawARGB(0, 0, 0, 0);
        iconCanvas.drawARGB(0, 0, 0, 0);

        /* Build shader to draw over raw mask with mask source in. */
        final Shader imageOverlayShader = new BitmapShader(maskGraphicForeground,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Shader imageOutlineShader = new BitmapShader(maskGraphicBorder,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Shader imageShadowShader = new BitmapShader(maskGraphicShadow,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        final Paint maskingPaint = new Paint();
        maskingPaint.setAntiAlias(true);
        maskingPaint.setDither(true);
        maskingPaint.setShader(imageShadowShader);
        // DST_IN keeps existing canvas pixels only where the shader's mask is opaque, so drawing
        // this after the blurred fill cuts the shadow to the mask shape.
        maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        /* Drop shadow border. */
        final Paint blurBorderPaint = new Paint();
        blurBorderPaint.setAntiAlias(true);
        blurBorderPaint.setDither(true);
        // A wide, faint blur over the whole shadow rectangle, clipped afterwards by maskingPaint.
        blurBorderPaint.setMaskFilter(new BlurMaskFilter(12.0f, BlurMaskFilter.Blur.NORMAL));
        blurBorderPaint.setColor(0x22000000);

        final Paint maskingPaintOutline = new Paint();
        maskingPaintOutline.setAntiAlias(true);
        maskingPaintOutline.setDither(true);
        maskingPaintOutline.setShader(imageOutlineShader);
        maskingPaintOutline.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        /* Inner outline. */
        final Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        // White to light grey gradient centred in the outline bitmap, using the width for both
        // centre coordinates because unselected outlines are square.
        final Shader gradientShader = new RadialGradient(imageOutlineWidth /2, imageOutlineWidth /2, imageOutlineWidth /2,
                Color.WHITE, 0xFFF3F3F3, Shader.TileMode.MIRROR);
        borderPaint.setShader(gradientShader);

        /* Draw the shadow. */
        outputCanvas.drawRect(shadowRect, blurBorderPaint);
        // Each DST_IN draw must follow the fill it clips; reversed, it would act on an empty
        // canvas and leave nothing.
        outputCanvas.drawRect(shadowRect, maskingPaint);

        /* Draw outline. */
        outlineCanvas.drawRect(dstRect, borderPaint);
        outlineCanvas.drawRect(dstRect, maskingPaintOutline);

        /* Draw a strip with the color of each route, then cut it to the mask shape. */
        if(!selected){
            // This paint masks the color strips to the icon shape once the loop has drawn them.
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setShader(imageOverlayShader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            final Paint color_paint = new Paint();

            /* Iterate over sparse and assign a part of the icon mask. */
            for(int index = 0; index < routeColorCount; index++){
                // Strip index covers columns index*w up to (index+1)*w over the full height, which
                // equals outputWidth since unselected icons are square; 36 px and 3 routes give
                // strips starting at 0, 12 and 24.
                Rect rect = new Rect(index * colorOverlayWidth, 0,
                        (index + 1) * colorOverlayWidth, outputWidth);
                color_paint.setAntiAlias(true);
                color_paint.setDither(true);
                color_paint.setColor(routeColors.get(index));
                iconCanvas.drawRect(rect, color_paint);
            }

            iconCanvas.drawRect(imageRect, paint);
        }

        /* Center the outline and the icon inside the shadow image. */
        outputCanvas.drawBitmap(resultBitmapOutline, shadowOffset / 2, shadowOffset / 2, null);
        // The outline sits at shadowOffset/2 and the icon at (padding + shadowOffset)/2, e.g. 4
        // and 8 for a large stop at scale 2, so a 44 px outline spans 4 to 48 and a 36 px icon 8
        // to 44 inside 52.
        outputCanvas.drawBitmap(resultBitmapIcon, (innerStopTopOffset + shadowOffset) / 2, (innerStopLeftOffset + shadowOffset) / 2, null);

        /* Clean up. */
        if(maskGraphicForeground != null) maskGraphicForeground.recycle();
        // Intermediate bitmaps are freed; only output leaves the method.
        if(maskGraphicBorder != null) maskGraphicBorder.recycle();
        if(maskGraphicSelected != null) maskGraphicSelected.recycle();
        if(maskGraphicShadow != null) maskGraphicShadow.recycle();
        if(resultBitmapOutline != null) resultBitmapOutline.recycle();
        if(resultBitmapIcon != null) resultBitmapIcon.recycle();

        return output;
    }

    /**
     * Returns the hub asset stretched to 32 px times scale, or null if the asset cannot be read;
     * zoom level and selection are accepted but do not change the image.
     */
    protected Bitmap buildHubMarker(int zoomLvl, boolean selected){
        /* Size of output image. */
        String rawGraphicName = "raw_gfx/hub_marker.png";
        int imageSize = Math.round(HUB_MARKER_SIZE * scale);

        Bitmap graphic = null;
        try{
            InputStream in = getContext().getAssets().open(rawGraphicName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap hubGraphic = BitmapFactory.decodeStream(in, null, options);
            in.close();

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(hubGraphic, imageSize, imageSize, true);
            graphic = scaledBitmap;
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }

        return graphic;
    }

    /**
     * Decodes the density-specific hub asset without scaling, e.g. raw_gfx/hub_marker_xxhdpi.png
     * at scale 3; returns null on a read failure.
     */
    protected Bitmap buildTestMarker(){
        String rawGraphicName = "raw_gfx/hub_marker_";
        rawGraphicName = rawGraphicName + getAssetSuffix();

        Bitmap graphic = null;
        try{
            InputStream in = getContext().getAssets().open(rawGraphicName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            graphic = BitmapFactory.decodeStream(in , null, options);
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }

        return graphic;
    }

    /**
     * Key prefixes per cached marker kind; openFile appends the URI parameters to them.
     */
    protected static final String CACHE_USER_IMAGE = "new_user_image_cache";
    protected static final String CACHE_VEHICLE_IMAGE = "new_vehicle_image_cache_";
    protected static final String CACHE_STOP_IMAGE = "new_stop_image_cache_";
    protected static final String CACHE_HUB_IMAGE = "new_hub_image_cache";
    protected static final String CACHE_CLUSTER_IMAGE = "cluster_image_cache";
    /**
     * Size limit passed to DiskLruCache.open: 10,485,760 bytes.
     */
    protected static final long DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
    protected static final String DISK_CACHE_SUBDIR = "markers";
    /**
     * 32,768 bytes, used for the buffered cache write and the TransferThread copy buffer.
     */
    protected static final int IO_BUFFER_SIZE = 8 * 1024 * 4;

    /**
     * Null until InitDiskCacheTask opens it, and after a failed open or shutdown; readers and
     * writers then skip the cache.
     */
    protected DiskLruCache mDiskLruCache;
    /**
     * Guards mDiskLruCache and both flags; waiters are woken with notifyAll after the open and
     * after each write.
     */
    protected final Object mDiskCacheLock = new Object();
    /**
     * Starts true so cache calls arriving before the background task runs wait instead of seeing a
     * null cache.
     */
    protected boolean mDiskCacheStarting = true;
    /**
     * Set while addBitmapToCache writes an entry; other writers wait while it is set.
     */
    protected boolean mDiskCacheBusy;

    /**
     * Opens the cache on an AsyncTask worker thread using the directory passed to execute.
     */
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            // The whole open runs under the lock, so no cache call can see a half-opened cache.
            synchronized (mDiskCacheLock) {
                mDiskCacheStarting = true;
                File cacheDir = params[0];
                try{
                    // The arguments after the directory are 1, 1 and the size limit; reads and
                    // writes use value index 0 of each entry.
                    mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
                }catch(IOException e){
                    e.printStackTrace();
                }
                // Cleared even when the open failed, so waiters are released and fall through to
                // their null checks.
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }

            return null;
        }
    }

    /**
     * Uses the external cache directory when storage is mounted or removable and that directory
     * exists, otherwise the internal one, and appends uniqueName, e.g. the cache directory
     * followed by /markers.
     */
    public static File getDiskCacheDir(Context context, String uniqueName){
        final String cachePath;

        // External cache is used when external storage is mounted or removable and its cache
        // directory is available; otherwise the internal cache directory is used.
        if((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null){
            cachePath = context.getExternalCacheDir().getPath();
        }else{
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Returns a stream over the cached PNG for key, or null when there is no cache or no entry. It
     * waits only for the open, since writes keep the same lock for their whole duration.
     */
    public InputStream getStreamFromDiskCache(String key) throws IOException{
        // Wait for disk cache to initialize.
        synchronized (mDiskCacheLock){
            // A loop so a spurious wakeup re-checks the flag; an interrupt is swallowed and the
            // wait resumes.
            while(mDiskCacheStarting){
                try{
                    mDiskCacheLock.wait();
                }catch(InterruptedException e){}
            }

            if(mDiskLruCache != null){
                final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if(snapshot != null){
                    // Value 0 is the single slot addBitmapToCache writes; TransferThread reads
                    // this stream after the lock is released.
                    return snapshot.getInputStream(0);
                }
            }
        }
        return null;
    }

    /**
     * Encodes bitmap as PNG into the entry for key once the cache is open and no write is marked
     * busy; with no cache the bitmap is simply not stored.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Wait for the disk cache to initialize and for any pending write to finish.
        synchronized (mDiskCacheLock){
            while(mDiskCacheStarting || mDiskCacheBusy){
                try{
                    mDiskCacheLock.wait();
                }catch(InterruptedException e){}
            }

            try{
                if(mDiskLruCache != null){
                    mDiskCacheBusy = true;
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    // The editor's value 0 stream is wrapped in a 32 KB buffer, and compress
                    // writes the PNG through it.
                    OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
                    /* Compress image to PNG so we can provide it as a stream to the client. */
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                    editor.commit();
                    out.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }

            // Reset and notify run whether or not the write succeeded, so a failed write leaves no
            // caller waiting.
            mDiskCacheBusy = false;
            mDiskCacheLock.notifyAll();
        }
    }

    // Copies the input stream to the output stream on a background thread.
    static class TransferThread extends Thread{
        InputStream in;
        OutputStream out;

        /**
         * Takes both streams and closes them once the copy finishes.
         */
        TransferThread(InputStream in, OutputStream out){
            this.in = in;
            this.out = out;
        }

        @Override
        public void run(){
            // A null input, as when a user marker bitmap was already recycled, ends the thread
            // before any copy.
            if (in == null || out == null) return;
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int len;

            try{
                // Copies 32 KB chunks until read returns -1; closing out then closes the pipe's
                // write end so the reader sees end of file.
                while((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }catch(IOException e){
                Log.e(getClass().getSimpleName(), "Exception transferring file", e);
            }
        }
    }

    /**
     * Closes the disk cache and drops the reference; later lookups find no cache and rebuild
     * images.
     */
    @Override
    @TargetApi(11)
    public void shutdown(){
        super.shutdown();

        try{
            if(mDiskLruCache != null && !mDiskLruCache.isClosed()){
                mDiskLruCache.close();
                mDiskLruCache = null;
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Source of a custom user image for buildUserMarker; null here gives user markers their plain
     * color fill.
     */
    @TargetApi(14)
    public Uri getCustomUserUri(){
        return null;
    }

    /* Density-specific asset file suffix. */
    protected String getAssetSuffix(){
        // Builds a density suffix plus .png: below 1 ldpi, 1 up to 1.5 mdpi, 1.5 up to 2 hdpi, 2
        // up to 3 xhdpi, 3 up to 4 xxhdpi, 4 and above xxxhdpi. With onCreate's rounding and cap,
        // density 2.0 yields xhdpi.png and 3.5 yields xxhdpi.png.
        String rawGraphicName = "";

        if (scale < 1){
            rawGraphicName = rawGraphicName.concat("ldpi");
        }else if (scale >= 1 && scale < 1.5) {
            rawGraphicName = rawGraphicName.concat("mdpi");
        }else if (scale >= 1.5 && scale < 2){
            rawGraphicName = rawGraphicName.concat("hdpi");
        }else if (scale >= 2 && scale < 3){
            rawGraphicName = rawGraphicName.concat("xhdpi");
        }else if (scale >= 3 && scale < 4){
            rawGraphicName = rawGraphicName.concat("xxhdpi");
        }else if (scale >= 4){
            rawGraphicName = rawGraphicName.concat("xxxhdpi");
        }

        rawGraphicName = rawGraphicName.concat(".png");
        return rawGraphicName;
    }

    /**
     * Text paints for cluster counts of four or more, three, and one or two characters; null until
     * initClusterPaint runs.
     */
    protected Paint mClusterPaintSmall = null;
    protected Paint mClusterPaintMedium = null;
    protected Paint mClusterPaintLarge = null;

    protected void initClusterPaint(){
        Resources res = getContext().getResources();

        // Medium is built first because small and large are copied from it, inheriting its color,
        // alpha, center alignment and typeface before getting their own text size.
        if (mClusterPaintMedium == null){
            mClusterPaintMedium = new Paint();

            mClusterPaintMedium.setColor(res.getColor(R.color.cluster_text));
            mClusterPaintMedium.setAlpha(255);
            mClusterPaintMedium.setTextAlign(Paint.Align.CENTER);

            // The bundled font is loaded only on the call that creates the medium paint.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");

            mClusterPaintMedium.setTypeface(tf);
            mClusterPaintMedium.setTextSize(res.getDimension(R.dimen.cluster_text_size_medium));
        }

        if (mClusterPaintSmall == null){
            mClusterPaintSmall = new Paint(mClusterPaintMedium);
            mClusterPaintSmall.setTextSize(res.getDimension(R.dimen.cluster_text_size_small));
        }

        if (mClusterPaintLarge == null){
            mClusterPaintLarge = new Paint(mClusterPaintMedium);
            mClusterPaintLarge.setTextSize(res.getDimension(R.dimen.cluster_text_size_large));
        }

    }

}
