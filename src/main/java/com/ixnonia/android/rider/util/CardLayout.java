/*
 * Stacks its children vertically at full size and keeps all of them GONE except the one chosen by
 * index. setViews replaces the children and shows the first one.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnonia.android.rider.modules.ForActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * A layout that shows only one of its child views at a time.
 */
public class CardLayout extends LinearLayout {

    @Inject
    public CardLayout(@ForActivity Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setViews(List<View> views) {
        removeAllViews();
        addViews(views);
        // An empty list leaves no children, so index 0 fails the bounds check and nothing is
        // shown.
        showViewAtIndex(0);
    }

    public void showViewAtIndex(int index) {
        // An index at or past the child count is ignored, and the current view stays shown. A
        // negative index passes this check and hides every child; getChildAt then returns null, so
        // no child is visible.
        if (index < getChildCount()) {
            hideAllViews();
            final View view = getChildAt(index);
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    private void addViews(List<View> views) {
        for (View view : views) {
            view.setVisibility(GONE);
            // ViewGroup.addView throws if a view in the list already has a parent.
            addView(view, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        }
    }

    private void hideAllViews() {
        for (int position = 0; position < getChildCount(); position++) {
            final View view = getChildAt(position);
            if (view != null) {
                view.setVisibility(GONE);
            }
        }
    }
}
