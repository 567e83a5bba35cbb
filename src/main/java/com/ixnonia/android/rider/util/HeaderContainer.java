/*
 * LinearLayout that holds one child view filling its whole area and switches that child between
 * VISIBLE and GONE.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class HeaderContainer<V extends View> extends LinearLayout {

    private final V view;

    public HeaderContainer(Context context, V view) {
        super(context);
        this.view = view;
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public V getContainedView() {
        return view;
    }

    public void hideContainedView() {
        // GONE rather than INVISIBLE, so the child stops taking space. requestLayout makes the
        // container re-measure.
        view.setVisibility(View.GONE);
        requestLayout();
    }

    public void showContainedView() {
        view.setVisibility(View.VISIBLE);
        requestLayout();
    }
}
