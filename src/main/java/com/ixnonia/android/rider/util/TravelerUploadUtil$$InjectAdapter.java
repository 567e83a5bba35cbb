/*
 * Dagger binding that provides TravelerUploadUtil by calling its no-argument constructor, with no
 * members injected.
 */
package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A binding for {@link TravelerUploadUtil}.
 */
public final class TravelerUploadUtil$$InjectAdapter extends Binding<TravelerUploadUtil>
{
    public TravelerUploadUtil$$InjectAdapter()
    {
        super("com.ixnonia.android.rider.util.TravelerUploadUtil", "members/com.ixnonia.android.rider.util.TravelerUploadUtil", false, TravelerUploadUtil.class);
    }

    @Override
    public TravelerUploadUtil get()
    {
        // Each request builds a new instance, so nothing is shared between injection sites.
        TravelerUploadUtil result = new TravelerUploadUtil();
        return result;
    }
}
