/*
 * Dagger binding that provides ViewUtil by calling its no-argument constructor, with no members
 * injected.
 */
package com.ixnonia.android.rider.util;

import dagger.internal.Binding;

/**
 * A binding for {@link ViewUtil}.
 */
public final class ViewUtil$$InjectAdapter extends Binding<ViewUtil>
{
    public ViewUtil$$InjectAdapter()
    {
        super("com.ixnonia.android.rider.util.ViewUtil", "members/com.ixnonia.android.rider.util.ViewUtil", false, ViewUtil.class);
    }

    @Override
    public ViewUtil get()
    {
        // A new instance is built on each request.
        ViewUtil result = new ViewUtil();
        return result;
    }
}
