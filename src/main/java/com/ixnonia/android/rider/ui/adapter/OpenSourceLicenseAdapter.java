/*
 * Backs a list of open-source notices where each row is either a file name or an attribution text,
 * in the order added. addFileName and addAttribution store their string in a SparseArray keyed by
 * the next free position and advance one shared counter. A row's kind is decided only by whether
 * its position is a key of the file map. getView inflates one of two layouts, caches its text1
 * TextView in a holder tag, and renders attributions through setTextMaybeHtml.
 */
package com.ixnonia.android.rider.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class OpenSourceLicenseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * The layout resource ids used for each kind of row.
     */
    protected int fileLayout;
    protected int attributionLayout;

    /**
     * Row strings keyed by position; a position lands in only one map because each add takes a
     * fresh position and then increments curPosition.
     */
    protected SparseArray<String> mFiles;
    protected SparseArray<String> mAttributions;
    /**
     * Next free position and also the row count; only the add methods raise it and clear sets it
     * back to 0.
     */
    private int curPosition = 0;

    /**
     * Optional fonts applied only when a row view is first inflated, so a font set later reaches
     * newly inflated rows but not recycled ones.
     */
    protected Typeface fileTypeFace;
    protected Typeface attributionTypeFace;

    public static final int FILE_VIEW = 0;
    public static final int ATTRIBUTION_VIEW = 1;

    /**
     * Null or empty text clears the view. Text is parsed as HTML whenever it contains both '<' and
     * '>' anywhere, so "x < y > z" also goes through Html.fromHtml; LinkMovementMethod makes
     * parsed links tappable.
     */
    public static void setTextMaybeHtml(TextView v, String text) {
        if (TextUtils.isEmpty(text)) {
            v.setText("");
            return;
        }
        if (text.contains("<") && text.contains(">")) {
            v.setText(Html.fromHtml(text));
            v.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            v.setText(text);
        }
    }

    /**
     * Layout ids come attribution first, then file; each layout needs a TextView with id
     * android.R.id.text1, which getView looks up.
     */
    public OpenSourceLicenseAdapter(Context context, int attributionLayoutResourceId, int fileLayoutResourceId) {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fileLayout = fileLayoutResourceId;
        this.attributionLayout = attributionLayoutResourceId;
        this.mFiles = new SparseArray<String>();
        this.mAttributions = new SparseArray<String>();

    }

    public int getCount() {
        return curPosition;
    }

    /**
     * Neither add method notifies observers; an attached list shows new rows after
     * notifyDataSetChanged.
     */
    public void addAttribution(String attribution) {
        mAttributions.put(getCount(), attribution);
        ++curPosition;
    }

    public void addFileName(String attribution) {
        mFiles.put(getCount(), attribution);
        ++curPosition;
    }

    public Object getItem(int position) {
        return (getItemViewType(position) == FILE_VIEW) ? mFiles.get(position) : mAttributions
                .get(position);
    }

    public String getRowItem(int position) {
        return (getItemViewType(position) == FILE_VIEW) ? null : mFiles.get(position);
    }

    /**
     * Any position that is not a key of mFiles counts as an attribution row, including positions
     * never added.
     */
    public int getItemViewType(int position) {
        if (mFiles.indexOfKey(position) > -1) {
            return FILE_VIEW;
        } else {
            return ATTRIBUTION_VIEW;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row is disabled, so ListView item clicks and selection never apply here.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * With no recycled view, inflates the layout for the row's kind and tags it with a new holder;
     * then binds the row's string through that holder or the recycled view's tag. Two view types
     * mean ListView only recycles a view of the same kind, so the tag cast matches.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        FileViewHolder fVH = null;
        AttributionViewHolder aVH = null;
        if(convertView == null) {
            switch (type) {
                case ATTRIBUTION_VIEW: {
                    convertView = mInflater.inflate(attributionLayout, parent, false);
                    aVH = new AttributionViewHolder();
                    if(convertView != null) {
                        aVH.attributionText = (TextView) convertView.findViewById(android.R.id.text1);
                        if (attributionTypeFace != null) {
                            aVH.attributionText.setTypeface(attributionTypeFace);
                        }
                        convertView.setTag(aVH);
                    }
                    break;
                }
                case FILE_VIEW: {
                    convertView = mInflater.inflate(fileLayout, parent, false);
                    fVH = new FileViewHolder();
                    if(convertView != null) {
                        fVH.fileName = (TextView) convertView.findViewById(android.R.id.text1);
                        if (fileTypeFace != null) {
                            fVH.fileName.setTypeface(fileTypeFace);
                        }
                        convertView.setTag(fVH);
                    }
                    break;
                }

            }
        }
        String mItem = (String)getItem(position);
        switch (type) {
            case ATTRIBUTION_VIEW: {
                if(aVH == null) {
                    aVH = (AttributionViewHolder) convertView.getTag();
                }
                // Attribution text may hold HTML and links; file names below are set as plain
                // text.
                setTextMaybeHtml(aVH.attributionText, mItem);
                break;
            }
            case FILE_VIEW: {
                if(fVH == null) {
                    fVH = (FileViewHolder) convertView.getTag();
                }
                fVH.fileName.setText(mItem);
                break;
            }
        }
        return convertView;
    }

    public void clear() {
        mFiles.clear();
        mAttributions.clear();
        curPosition = 0;
    }

    /**
     * Holders keep the text1 lookup on the row's tag so findViewById runs once per inflated row.
     */
    static class FileViewHolder {
        protected TextView fileName;
    }

    static class AttributionViewHolder {
        protected TextView attributionText;
    }

    public Typeface getAttributionTypeFace() {
        return attributionTypeFace;
    }

    public void setAttributionTypeFace(Typeface attributionTypeFace) {
        this.attributionTypeFace = attributionTypeFace;
    }

    public Typeface getFileTypeFace() {
        return fileTypeFace;
    }

    public void setFileTypeFace(Typeface fileTypeFace) {
        this.fileTypeFace = fileTypeFace;
    }
}
