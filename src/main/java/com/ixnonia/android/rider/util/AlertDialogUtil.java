/*
 * Builds and shows an AlertDialog from the activity context supplied by injection. The four public
 * show variants either resolve string resources or take strings directly, and all of them pass
 * into the private show. That private method decides from its arguments whether a negative button
 * appears and whether the dialog can be closed without pressing a button. Each button click runs
 * its optional Runnable first and then dismisses the dialog. Only the variant that takes a cancel
 * label and the non-cancelable variant return the shown dialog.
 */
package com.ixnonia.android.rider.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class AlertDialogUtil {

    private Context context;

    @Inject
    public AlertDialogUtil(@ForActivity Context context) {
        this.context = context;
    }

    // Passing a cancel label creates a negative button that only dismisses the dialog, because no
    // cancel Runnable is forwarded.
    public AlertDialog show(int title, int message, int ok, int cancel, Runnable okRunnable) {
        return show(context.getString(title),
                    context.getString(message),
                    context.getString(ok),
                    context.getString(cancel),
                    true,
                    okRunnable,
                    null);
    }

    // With no cancel label and no cancel Runnable, no negative button is added.
    // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
    // positive button is the only way out.
    public AlertDialog showNonCancelable(int title, int message, int ok, Runnable okRunnable) {
        return show(context.getString(title),
                    context.getString(message),
                    context.getString(ok),
                    null,
                    false,
                    okRunnable,
                    null);
    }

    // A cancel Runnable given without a label makes the negative button use the button_cancel
    // string. A null Runnable leaves that button out.
    public void show(int title, int message, int ok, final Runnable okRunnable, final Runnable cancelRunnable) {
        show(context.getString(title),
             context.getString(message),
             context.getString(ok),
             null,
             true,
             okRunnable,
             cancelRunnable);
    }

    public void show(final String title, final String message, final String ok, final Runnable okRunnable, final Runnable cancelRunnable) {
        show(title,
             message,
             ok,
             null,
             true,
             okRunnable,
             cancelRunnable);
    }

    private AlertDialog show(final String title,
                             final String message,
                             final String ok,
                             final String cancel,
                             final boolean isCancelable,
                             final Runnable okRunnable,
                             final Runnable cancelRunnable) {

        AlertDialog.Builder alertDialog;
        // From Android M on, the builder is themed with AppCompatAlertDialog; older versions use
        // the context's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialog);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }

        alertDialog.setTitle(title)
                   .setMessage(message)
                   .setCancelable(isCancelable);

        // Either argument alone is enough to add the negative button. When both are null, the
        // dialog has only the positive button.
        if (cancelRunnable != null || cancel != null) {
            alertDialog.setNegativeButton(cancel != null ? cancel : context.getString(R.string.button_cancel),
                                          new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  if (cancelRunnable != null) {
                                                      cancelRunnable.run();
                                                  }
                                                  dialog.dismiss();
                                              }
                                          });
        }

        alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okRunnable != null) {
                    okRunnable.run();
                }
                dialog.dismiss();
            }
        });
        // Builder.show() both creates and displays the dialog, so callers receive one that is
        // already on screen.
        return alertDialog.show();
    }
}
