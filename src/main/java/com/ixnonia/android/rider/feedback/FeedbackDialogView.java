/*
 * Shows the three rating-prompt dialogs and turns button presses into FeedbackDialogListener
 * calls. Through the listener, the yes/no dialog leads to either the rate-us dialog or the
 * give-feedback dialog. In both follow-up dialogs only the positive button reaches the listener,
 * while the negative button just closes the dialog. setListener must be called before any button
 * is pressed, because every click handler reads the listener field.
 */
package com.ixnonia.android.rider.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FeedbackDialogView {

   private Context context;
   private FeedbackDialogListener listener;

   /**
    * Implemented by FeedbackDialogPresenter. The first pair answers the yes/no dialog, and the
    * second pair answers the positive buttons of the follow-up dialogs.
    */
   interface FeedbackDialogListener {
      //region Initial Dialog Callbacks
      void onLovesRider();
      void onDoesNotLoveRider();
      //endregion Initial Dialog Callbacks

      //region Contextual Dialog Callbacks
      void onShareTheLove();
      void onShareFeedback();
      //endregion Contextual Dialog Callbacks
   }

   @Inject
   public FeedbackDialogView(@ForActivity Context context) {
      this.context = context;
   }

   /**
    * Rejects null, and a later call replaces the earlier listener.
    */
   public void setListener(FeedbackDialogListener listener) {
      if(listener == null) throw new IllegalArgumentException("Requires non null FeedbackDialogListener. This should never happen.");
      this.listener = listener;
   }

   public void showInitialDialog() {
      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // which holds the pressed button's constant. No neutral button is set, so only these
            // two cases call the listener.
            switch(which) {
               case DialogInterface.BUTTON_NEGATIVE:
                  listener.onDoesNotLoveRider();
                  break;
               case DialogInterface.BUTTON_POSITIVE:
                  listener.onLovesRider();
                  break;
            }
         }
      };
      getDialogBuilder()
            .setTitle(R.string.initial_feedback_dialog_message)
            .setPositiveButton(R.string.yes, onClickListener)
            .setNegativeButton(R.string.no, onClickListener)
            .show();
   }

   public void displayShareRatingDialog() {
      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            switch(which) {
               // The negative button was given a null listener, so only the positive button
               // arrives here.
               case DialogInterface.BUTTON_POSITIVE:
                  listener.onShareTheLove();
                  break;
            }
         }
      };

      getDialogBuilder()
            .setTitle(R.string.share_rating_feedback_dialog_message)
            .setPositiveButton(R.string.rate_us, onClickListener)
            .setNegativeButton(R.string.no_thanks, null)
            .show();
   }

   public void displayShareFeedbackDialog() {
      DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            switch (which) {
               case DialogInterface.BUTTON_POSITIVE:
                  listener.onShareFeedback();
                  break;
            }
         }
      };

      getDialogBuilder()
            .setTitle(R.string.share_improve_feedback_dialog_message)
            .setPositiveButton(R.string.give_feedback, onClickListener)
            .setNegativeButton(R.string.dismiss, null)
            .show();
   }

   /**
    * Each dialog gets a new builder whose context, the activity one injected with ForActivity, is
    * wrapped in the AppCompatAlertDialog style so the dialog takes that theme.
    */
   private AlertDialog.Builder getDialogBuilder(){
      return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialog));
   }
}
