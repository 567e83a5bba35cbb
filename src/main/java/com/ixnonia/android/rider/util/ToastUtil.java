/*
 * Shows custom toasts. It inflates the toast_pretty layout, fills its text view with the message
 * as plain text or as HTML, and shows the toast at the bottom center for the caller's duration.
 * The activity-scoped context injected at construction is used for both the toast and the
 * inflater.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ToastUtil {
	
    //=======================================
    //Fields
    //=======================================
    private Context context;
    /**
     * Provides the light typeface applied on older API levels.
     */
    private FontUtil fontUtil;


    //=======================================
    //Constructor
    //=======================================

    @Inject
    public ToastUtil(@ForActivity Context context, FontUtil fontUtil) {
        this.context = context;
        this.fontUtil = fontUtil;
    }

    //=======================================
    //End constructor
    //=======================================




    public void showPrettyToast(String message, int length){
        Toast prettyToast = new Toast(context);

        LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the view is handed to the toast rather than added to a
        // hierarchy.
        View layout = infl.inflate(R.layout.toast_pretty, null);

        TextView toastText = (TextView) layout.findViewById(R.id.fancy_toast_text);

        
        this.setTextMaybeHtml(toastText, message);
        
        // On API 15 and older, the light typeface from FontUtil is set explicitly; newer versions
        // keep the layout's own font.
        if (Build.VERSION.SDK_INT <= 15) {
            ((TextView) layout.findViewById(R.id.fancy_toast_text)).setTypeface(fontUtil.getLightFontFace());
        }
        
        prettyToast.setView(layout);
        // length goes straight to setDuration, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        prettyToast.setDuration(length);
        // Centered horizontally and offset 16 pixels up from the bottom edge.
        prettyToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 16);
        prettyToast.show();
    }




        /*
         * Utility Methods.
         */

    private void setTextMaybeHtml(TextView view, String text) {
        // A null or empty message produces a toast with empty text.
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            return;
        }
        // Any message containing both '<' and '>' anywhere is treated as HTML, including "a > b <
        // c". LinkMovementMethod makes any links in it respond to taps.
        if (text.contains("<") && text.contains(">")) {
            view.setText(Html.fromHtml(text));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(text);
        }
    }
}
