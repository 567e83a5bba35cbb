/*
 * Runs the rating-prompt flow by linking FeedbackDialogView's button callbacks to the state stored
 * by FeedbackDialogModel. It uses IntentUtils to open the store page or the feedback screen.
 */
package com.ixnonia.android.rider.feedback;

import com.ixnonia.android.rider.ui.activity.FeedbackActivity;
import com.ixnonia.android.rider.util.IntentUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FeedbackDialogPresenter implements FeedbackDialogView.FeedbackDialogListener {

   private FeedbackDialogModel model;
   private FeedbackDialogView view;
   private IntentUtils intentUtils;

   @Inject
   FeedbackDialogPresenter(FeedbackDialogModel model, FeedbackDialogView view, IntentUtils intentUtils) {
      this.model = model;
      this.view = view;
      this.intentUtils = intentUtils;

      // Registering here means the view's dialogs can call back only after this presenter exists,
      // and they reach the four handlers below.
      this.view.setListener(this);
   }

   public void showDialogIfNeeded() {
      if(model.shouldDisplayDialog()) {
         model.saveAppVersionAndLastRequestDate();
         view.showInitialDialog();
      }
   }

   //region FeedbackDialogListener implementation
   @Override
   public void onLovesRider() {
      // Each handler saves the answer before moving to the next step, so the result is kept even
      // if the next dialog or screen is abandoned.
      model.saveLovesRider();
      view.displayShareRatingDialog();
   }

   @Override
   public void onDoesNotLoveRider() {
      model.saveDoesNotLoveRider();
      view.displayShareFeedbackDialog();
   }

   @Override
   public void onShareTheLove() {
      model.saveDidRateUs();
      intentUtils.launchRiderPlayStorePage();
   }

   @Override
   public void onShareFeedback() {
      model.saveProvidedFeedback();
      intentUtils.launchActivity(FeedbackActivity.class, model.getFeedbackActivityExtras());
   }

   //endregion
}
