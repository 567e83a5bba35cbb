/*
 * An ArrayAdapter whose rows can take a custom font and show one checked row: the superclass
 * builds and binds each row, then getView restyles its text1 CheckedTextView using the typeface
 * and selected position stored by the setters.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 *
 * Extends the traditional {@link ArrayAdapter} in order to allow for
 * the body font to be overridden.
 */
public class RiderDialogAdapter extends ArrayAdapter {

    /**
     * A list position, not an item id; -1 matches no position, so no row is checked.
     */
    protected int mSelectedId = -1;
    Typeface mRegularTypeFace = null;

    public RiderDialogAdapter(Context context, int resource) {
        super(context, resource);
    }

    public RiderDialogAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public RiderDialogAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public RiderDialogAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public RiderDialogAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public RiderDialogAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public Typeface getRegularTypeFace() {
        return mRegularTypeFace;
    }

    public void setRegularTypeFace(Typeface mRegularTypeFace) {
        this.mRegularTypeFace = mRegularTypeFace;
    }

    public int getSelectedId() {
        return mSelectedId;
    }

    /**
     * Visible rows pick up the new selection only when getView runs for them again, since this
     * setter does not notify observers.
     */
    public void setSelectedId(int selectedId) {
        this.mSelectedId = selectedId;
    }

    /**
     * The typeface and the checked state are both applied only when a regular typeface is set and
     * text1 exists; text1 must be a CheckedTextView for the cast. A row is checked when its
     * position equals mSelectedId, so a recycled row is unchecked again.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (mRegularTypeFace != null) {
            CheckedTextView v = (CheckedTextView)view.findViewById(android.R.id.text1);

            if (v != null) {
                v.setTypeface(mRegularTypeFace);
                v.setChecked(position == mSelectedId);
            }
        }
        return view;
    }
}
