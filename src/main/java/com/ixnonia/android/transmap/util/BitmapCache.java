package com.ixnonia.android.transmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Memory cache for marker bitmaps, kept in a retained fragment without a view so that all fragments
 * of one FragmentManager share it and it survives configuration changes. Bitmaps that are not
 * cached yet are read from their content URI (the MarkerProvider).
 */
public class BitmapCache extends Fragment {

    private static final String TAG = BitmapCache.class.getSimpleName();

    private final LruCache<String, Bitmap> mMemoryCache;

    public BitmapCache() {
        // an eighth of the memory available to the app, in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // With 64 MB available to the app, the capacity is 8192 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the capacity, and at least 1 so that every entry counts
                // toward it.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache of the given FragmentManager; it is created and added on first use.
     */
    public static BitmapCache getInstance(FragmentManager fragmentManager) {
        BitmapCache cache = (BitmapCache) fragmentManager.findFragmentByTag(TAG);
        if (cache == null) {
            cache = new BitmapCache();
            // Allowing state loss lets this be called after the state is saved without throwing.
            fragmentManager.beginTransaction().add(cache, TAG).commitAllowingStateLoss();
        }
        return cache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the fragment and its cache outlive activity recreation.
        setRetainInstance(true);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key != null ? mMemoryCache.get(key) : null;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, not replaced.
        if (key != null && bitmap != null && mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * The bitmap for the URI from the memory cache, else decoded from the content provider and
     * cached. Null if there is no URI or it cannot be read.
     */
    public Bitmap getBitmapFromCacheOrProvider(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String key = uri.toString().replace("content://", "").replace(":", "_").replace("/", "-");
        Bitmap bitmap = getBitmapFromMemCache(key);
        if (bitmap == null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode; the null is not cached and
                // is returned as is.
                bitmap = BitmapFactory.decodeStream(in);
                addBitmapToMemoryCache(key, bitmap);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Cannot read bitmap from provider " + uri, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing left to do
                    }
                }
            }
        }
        return bitmap;
    }
}
