package com.ixnonia.android.rider.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter that applies one typeface to the spinner's selected view and to its drop-down rows.
 */
public class FeedbackSpinnerAdapter<T> extends ArrayAdapter<T> {

    protected Typeface mRoboto;
    protected int dropDownResource;

    public FeedbackSpinnerAdapter(Context context, int textViewResourceId, Typeface pRoboto) {
        super(context, textViewResourceId);
        mRoboto = pRoboto;
        dropDownResource = textViewResourceId;
    }

    public FeedbackSpinnerAdapter(Context context, int resource, int textViewResourceId, Typeface pRoboto) {
        super(context, resource, textViewResourceId);
        mRoboto = pRoboto;
        dropDownResource = resource;
    }

    public FeedbackSpinnerAdapter(Context context, int textViewResourceId, T[] objects, Typeface pRoboto) {
        super(context, textViewResourceId, objects);
        mRoboto = pRoboto;
        dropDownResource = textViewResourceId;
    }

    public FeedbackSpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects, Typeface pRoboto) {
        super(context, resource, textViewResourceId, objects);
        mRoboto = pRoboto;
        dropDownResource = resource;
    }

    public FeedbackSpinnerAdapter(Context context, int textViewResourceId, List<T> objects, Typeface pRoboto) {
        super(context, textViewResourceId, objects);
        mRoboto = pRoboto;
        dropDownResource = textViewResourceId;
    }

    public FeedbackSpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects, Typeface pRoboto) {
        super(context, resource, textViewResourceId, objects);
        mRoboto = pRoboto;
        dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the adapter's resource inflates a TextView. A different root view would
        // throw ClassCastException here.
        TextView v = (TextView) super.getView(position, convertView, parent);
        if (v != null) {
            v.setTypeface(mRoboto);
        }
        return v;
    }

    /**
     * Builds drop-down rows from dropDownResource, which starts as the adapter's resource and is
     * replaced through setDropDownViewResource. The context must be an Activity, and items must be Strings.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDown = convertView;
        if (dropDown == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // Inflated with no parent, so the layout params of the root view are not applied.
            dropDown = inflater.inflate(dropDownResource, null);
        }

        String mItem = (String) getItem(position);

        ((CheckedTextView) dropDown.findViewById(android.R.id.text1)).setTypeface(mRoboto);
        ((CheckedTextView) dropDown.findViewById(android.R.id.text1)).setText(mItem);

        return dropDown;
    }

    /**
     * Keeps its own copy of the resource, because getDropDownView inflates it directly instead of
     * calling the superclass.
     */
    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }
}
