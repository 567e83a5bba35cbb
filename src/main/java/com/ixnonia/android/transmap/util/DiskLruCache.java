/*
 * Wraps the disk LRU cache library so that callers can use any string as a key. get and edit both
 * pass the caller's key through diskKey, which turns it into 32 lowercase hex digits before it
 * reaches the wrapped cache. The library's snapshot and editor come back wrapped in this class's
 * own Snapshot and Editor, which forward stream access and commit unchanged. open builds the
 * wrapped cache, and isClosed and close forward to it.
 */
package com.ixnonia.android.transmap.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The marker images' disk cache: com.jakewharton's DiskLruCache, which takes only keys of
 * [a-z0-9_-]{1,64}, under the marker keys, which hold colours, dots and any length. Each key is
 * stored under the hex MD5 of it.
 */
public final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // The %032x pads with zeros so the key is always 32 characters long. A digest whose
            // first byte is 0x0a would print as only 31 digits without that padding. The signum of
            // 1 keeps the value non-negative, so no minus sign can appear.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8. getBytes with a charset name can throw
            // UnsupportedEncodingException, which is an IOException, hence the second catch. Both
            // cases become unchecked exceptions instead of reaching callers.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(diskKey(key));
        return snapshot != null ? new Snapshot(snapshot) : null;
    }

    /**
     * Null when another edit of the key is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(diskKey(key));
        return editor != null ? new Editor(editor) : null;
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    public void close() throws IOException {
        cache.close();
    }

    /**
     * Gives read access to a stored entry, one input stream per value index of the wrapped
     * snapshot.
     */
    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

        Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }
    }

    /**
     * Values are written through newOutputStream, one per index, and only become visible to get
     * once commit has run.
     */
    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void commit() throws IOException {
            editor.commit();
        }
    }
}
