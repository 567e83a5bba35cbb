/*
 * Wraps a dialog built elsewhere in a support DialogFragment and restyles it with the app's fonts,
 * colors and selectors. setDialog receives the dialog and, unless setCancelable(true) ran first,
 * blocks outside taps, cancel and the back key and drops the title feature. onCreateDialog returns
 * that same instance, and onStart restyles its title, divider, buttons, message and list. With no
 * dialog set, both lifecycle methods switch the fragment to showsDialog false, so it behaves as a
 * plain fragment.
 */
package com.ixnonia.android.rider.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;

public class RiderDialogFragment extends DialogFragment {

    /**
     * Read by setDialog and isCancelable. It defaults to false, so a dialog is locked unless
     * setCancelable(true) is called before setDialog.
     */
    private boolean mCancelable = false;
    /**
     * The dialog this fragment shows; null means it shows none. It is not saved in state, so after
     * the system recreates the fragment it is null until setDialog is called again.
     */
    private Dialog mDialog = null;

    public void setDialog( Dialog dialog ) {
        mDialog = dialog;

        // Disabling dismiss (cancel) of the dialog by tapping the outside of the dialog
        // Disabling onKeyDown or back pressed to stop the dialog from exiting
        if( !mCancelable ) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            // Android accepts window feature requests only before the content is set, so setDialog
            // has to run before the dialog is first shown.
            mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                    // Returning true consumes both the down and the up event of the back key, so
                    // the dialog never reacts to it. Every other key returns false and gets
                    // default handling.
                    if( keyCode == KeyEvent.KEYCODE_BACK ) { return true; }
                    else {
                        return false;
                    }
                }
            });
        }
    }

    @Override public boolean isCancelable() { return mCancelable; }

    @Override
    public void setCancelable( boolean cancelable ) {
        // Only records the flag. It changes a dialog's behavior only when it is set before
        // setDialog, which reads it once.
        mCancelable = cancelable;
    }

    @Override
    public void onStart() {
        super.onStart();

        if( mDialog == null ) {
            // Tell the DialogFragment we're not showing a Dialog
            super.setShowsDialog( false );
        } else {
            // This runs after super.onStart has shown the dialog, so its decor view and
            // AlertDialog buttons exist to be looked up. Any exception, such as a failed
            // AlertDialog cast, is printed and skips every styling step after it.
            try {

                Resources resources =  getResources();

                int dividerColor =  resources.getColor(R.color.divider_color);
                int textColor = getResources().getColor(R.color.text_color);
                int headerColor = getResources().getColor(R.color.header_color);

                Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
                Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");


                // The framework title id is looked up by name in the android package. A lookup
                // that finds no view gives null and is skipped.
                int titleId =  resources.getIdentifier( "alertTitle", "id", "android" );
                TextView targetTitle = (TextView) mDialog.getWindow().getDecorView().findViewById(titleId);

                if( targetTitle != null) {
                targetTitle.setTypeface(light);
                targetTitle.setTextColor(headerColor);
                }

                // A second title lookup uses the app's own alertTitle id, so a title under either
                // id gets the light face and header color.
                TextView titleTextView = (TextView)mDialog.getWindow().getDecorView().findViewById(R.id.alertTitle);
                if(titleTextView!=null){
                titleTextView.setTypeface(light);
                titleTextView.setTextColor(headerColor);
                }

                int dividerId = resources.getIdentifier("titleDivider", "id", "android");
                View dividerView =mDialog.getWindow().getDecorView().findViewById(dividerId);
                if(dividerView!=null){
                    dividerView.setBackgroundColor(dividerColor);
                }

                //style buttons
                Button negativeButton = ((AlertDialog) mDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton!=null) {
                    negativeButton
                            .setTextColor(getResources().getColorStateList(R.color.action_button_text_state));
                    negativeButton.setTypeface(regular);
                    // setBackground exists from API 16, but the test is strictly greater, so API
                    // 16 itself takes the setBackgroundDrawable branch; SDK_INT 17 uses
                    // setBackground. The same split is repeated for all three buttons.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        negativeButton.setBackground(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    } else {

                        negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    }
                    negativeButton.invalidate();
                }

                Button positiveButton = ((AlertDialog) mDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton!=null){
                    positiveButton
                            .setTextColor(getResources().getColorStateList(R.color.action_button_text_state));

                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        positiveButton.setBackground(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    } else {

                        positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    }
                    positiveButton.setTypeface(regular);
                    positiveButton.invalidate();
                }

                Button neutralButton = ((AlertDialog) mDialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                if(neutralButton!=null) {
                    neutralButton
                            .setTextColor(getResources().getColorStateList(R.color.action_button_text_state));
                    neutralButton.setTypeface(regular);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        neutralButton.setBackground(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    } else {

                        neutralButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_menu_selector));
                    }

                    neutralButton.invalidate();
                }

                //style dialog text
                TextView textView = (TextView)mDialog.findViewById(android.R.id.message);
                // The message view is searched on the dialog itself and styled only when the
                // dialog has one.
                if(textView!=null){
                    textView.setTextColor(textColor);
                    textView.setTypeface(regular);
                }

                //style list view selector
                int listViewId=  resources.getIdentifier("select_dialog_listview", "id", "android");
                // Resolved by name like the title and divider. When found, its press selector uses
                // the same drawable as the button backgrounds.
                ListView listView = (ListView)mDialog.findViewById(listViewId);
                if(listView!=null){
                    listView.setSelector(getResources().getDrawable(R.drawable.dialog_menu_selector));
                }



            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {

        // Returning null together with showsDialog false lets the fragment run its lifecycle
        // without creating a dialog. Otherwise the instance from setDialog is returned unchanged.
        if( mDialog == null ) {
            // Tell the DialogFragment we're not showing a Dialog
            super.setShowsDialog( false );
        }

        return mDialog;
    }
}
