/*
 * Persists the rating-prompt state in the private "rider_preferences" SharedPreferences file:
 * launch count, first-launch date, last request date, last answer, and the app version at the last
 * request. Each getter returns a default when its key is missing. Each save writes one key with
 * apply(), which updates memory at once and writes to disk in the background.
 */
package com.ixnonia.android.rider.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class FeedbackRepository {

   //region Shared Preference Keys
   private static final String KEY_INITIAL_LAUNCH_DATE_MS = "initial_launch_date";
   private static final String KEY_LAST_FEEDBACK_RESULT = "last_feedback_result";
   private static final String KEY_LAST_RATING_REQUEST_DATE_MS = "last_rating_request_date";
   private static final String KEY_APP_VERSION_AT_LAST_REQUEST = "app_version_at_last_request";
   private static final String KEY_LAUNCH_COUNT = "app_launch_count";
   //endregion Shared Preference Keys

   private SharedPreferences prefs;

   @Inject
   FeedbackRepository(@ForActivity Context context) {
      prefs = context.getSharedPreferences("rider_preferences", Context.MODE_PRIVATE);
   }

   int getLaunchCount(){
      return prefs.getInt(KEY_LAUNCH_COUNT, 0);
   }

   long getInitialLaunchDateMs() {
      return prefs.getLong(KEY_INITIAL_LAUNCH_DATE_MS, 0);
   }

   long getLastRatingRequestDateMs() {
      // Returns 0 when the key is absent, which FeedbackDialogModel reads as never prompted.
      return prefs.getLong(KEY_LAST_RATING_REQUEST_DATE_MS, 0);
   }

   @FeedbackDialogModel.FeedbackResult
   int getLastFeedbackResult() {
      // Returns RESULT_NEVER_ANSWERED when no answer has been saved.
      return prefs.getInt(KEY_LAST_FEEDBACK_RESULT,
            FeedbackDialogModel.RESULT_NEVER_ANSWERED);
   }

   int getAppVersionAtLastRateRequest() {
      // Returns 48 when no request version has been saved.
      return prefs.getInt(KEY_APP_VERSION_AT_LAST_REQUEST, 48);
   }

   void saveLastRatingRequestDate(long dateMs) {
      prefs.edit().putLong(KEY_LAST_RATING_REQUEST_DATE_MS, dateMs).apply();
   }

   void saveFeedbackResult(@FeedbackDialogModel.FeedbackResult int result) {
      prefs.edit().putInt(KEY_LAST_FEEDBACK_RESULT, result).apply();
   }

   void saveAppVersionAtLastRateRequest(int versionCode){
      prefs.edit().putInt(KEY_APP_VERSION_AT_LAST_REQUEST, versionCode).apply();
   }
}
