/*
 * Decides when to show the app-rating prompt and records the user's answers, keeping all of that
 * state in FeedbackRepository. FeedbackDialogPresenter calls shouldDisplayDialog, then
 * saveAppVersionAndLastRequestDate just before showing the dialog, then one of the save methods as
 * the user answers. The values saved this way are the inputs to the next shouldDisplayDialog call.
 */
package com.ixnonia.android.rider.feedback;

import android.os.Bundle;
import android.support.annotation.IntDef;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.transdata.model.Feedback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class FeedbackDialogModel {

   /**
    * The first prompt needs three days since first launch and at least eight launches. Later
    * prompts after a loved, rated or feedback answer wait 90 days from the last request.
    */
   private static final long MIN_TIME_SINCE_LAUNCH_MS = TimeUnit.DAYS.toMillis(3);
   private static final long RATE_REQUEST_INTERVAL_MS = TimeUnit.DAYS.toMillis(90);
   private static final int MIN_LAUNCH_COUNT = 8;

   private FeedbackRepository feedbackRepository;

   /**
    * Only these five values are saved as the last result; the annotation checks callers in source
    * only.
    */
   @IntDef({RESULT_NEVER_ANSWERED, RESULT_LOVED, RESULT_NOT_LOVED, RESULT_RATED, RESULT_PROVIDED_FEEDBACK})
   @Retention(RetentionPolicy.SOURCE)
   @interface FeedbackResult {}

   static final int RESULT_NEVER_ANSWERED = 0;
   static final int RESULT_LOVED = 1;
   static final int RESULT_NOT_LOVED = 2;
   static final int RESULT_RATED = 3;
   static final int RESULT_PROVIDED_FEEDBACK = 4;

   @Inject
   FeedbackDialogModel(FeedbackRepository feedbackRepository) {
      this.feedbackRepository = feedbackRepository;
   }

   /**
    * A request date of zero means no prompt was ever shown, because the repository returns 0 for a
    * missing key. Example: a first launch four days ago with eight launches gives true, while
    * seven launches gives false.
    */
   boolean shouldDisplayDialog() {
      boolean willShowPrompt = false;

      long currentTimeMs = System.currentTimeMillis();
      long previousRatingRequestDateMs = feedbackRepository.getLastRatingRequestDateMs();
      long initialLaunchDateMs = feedbackRepository.getInitialLaunchDateMs();
      int launchCount = feedbackRepository.getLaunchCount();

      if (previousRatingRequestDateMs == 0) {
         long timeSinceInitialLaunchMs = currentTimeMs - initialLaunchDateMs;
         if (launchCount >= MIN_LAUNCH_COUNT && timeSinceInitialLaunchMs >= MIN_TIME_SINCE_LAUNCH_MS){
            willShowPrompt = true;
         }
      } else {
         long timeSinceLastRequestMs = currentTimeMs - previousRatingRequestDateMs;
         int lastAppVersion = feedbackRepository.getAppVersionAtLastRateRequest();
         int lastFeedbackResult = feedbackRepository.getLastFeedbackResult();

         boolean sufficientTimeHasPassed = timeSinceLastRequestMs >= RATE_REQUEST_INTERVAL_MS;
         // This is true only when the version saved at the last request is below 48, for example
         // 47. A missing value reads as 48, which is not new.
         boolean newAppVersion = lastAppVersion < 48;

         // A stored value outside the five results matches no case and leaves the answer false.
         switch (lastFeedbackResult){
            // A prompt was shown but no answer was saved, so the prompt is repeated without any
            // wait.
            case RESULT_NEVER_ANSWERED:
               willShowPrompt = true;
               break;
            case RESULT_LOVED:
               willShowPrompt = sufficientTimeHasPassed;
               break;
            // after rating or giving feedback, ask again only once the app version has changed
            case RESULT_RATED:
            case RESULT_PROVIDED_FEEDBACK:
               willShowPrompt = sufficientTimeHasPassed && newAppVersion;
               break;
            case RESULT_NOT_LOVED:
               willShowPrompt = false;
               break;
         }
      }
      return willShowPrompt;
   }

   void saveLovesRider() {
      feedbackRepository.saveFeedbackResult(RESULT_LOVED);
   }

   void saveDoesNotLoveRider() {
      feedbackRepository.saveFeedbackResult(RESULT_NOT_LOVED);
   }

   void saveDidRateUs() {
      feedbackRepository.saveFeedbackResult(RESULT_RATED);
   }

   void saveProvidedFeedback() {
      feedbackRepository.saveFeedbackResult(RESULT_PROVIDED_FEEDBACK);
   }

   /**
    * Runs before the dialog is shown, so the date and version 48 are saved even if the user
    * dismisses the dialog without answering.
    */
   void saveAppVersionAndLastRequestDate() {
      feedbackRepository.saveLastRatingRequestDate(System.currentTimeMillis());
      feedbackRepository.saveAppVersionAtLastRateRequest(48);
   }

   //region Pass through accessors
   Bundle getFeedbackActivityExtras() {
      // A new Bundle is built on each call; its single entry sets the feedback type to app
      // feedback.
      Bundle extras = new Bundle();
      extras.putInt(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE, Feedback.TYPE_APP_FEEDBACK);
      return extras;
   }

   //endregion

}
