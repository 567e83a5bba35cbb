/*
 * Checks at most once a day whether any of the user's preferred agencies needs a newer app, and
 * prompts the user to get it. checkForAgencyUpdates compares the stored last-check time with the
 * time from CurrentDate. Once a day has passed, it asks UpdateApi for update items and shows
 * either a non-cancelable dialog for a required update or a dismissable one for an optional
 * update. A required package name is stored in AgencyUpdatePreferences, so between daily checks
 * the required dialog is shown again without a network call.
 */
package com.ixnonia.android.rider.util

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixnonia.android.rider.R
import com.ixnonia.android.rider.modules.ForActivity
import com.ixnonia.android.transdata.model.PreferredAgency
import com.ixnonia.android.transdata.service.UpdateApi
import javax.inject.Inject
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class AgencyUpdateCheckUtil @Inject constructor(
        @ForActivity private val context: Context,
        private val updateApi: UpdateApi,
        private val alertDialogUtil: AlertDialogUtil,
        private val agencyUpdatePreferences: AgencyUpdatePreferences,
        private val currentDate: CurrentDate
) {

    private var dialog: AlertDialog? = null

    fun checkForAgencyUpdates(preferredAgencies: List<PreferredAgency>) {

        val lastCheckedTimeMs = agencyUpdatePreferences.lastCheckedTimeMs
        val currentTimeMs = currentDate.now.time
        val timeSinceLastCheckMs = currentTimeMs - lastCheckedTimeMs

        // Example: a last check at 1,000 ms and now at 86,401,000 ms gives 86,400,000 ms, exactly
        // ONE_DAY_MS, so a request is made. A never-written preference reads 0, so the first run
        // always checks.
        if (timeSinceLastCheckMs >= ONE_DAY_MS) {
            // reset this immediately to prevent double-checking
            agencyUpdatePreferences.lastCheckedTimeMs = currentTimeMs

            updateApi.getAgencyUpdateItems(object : Callback<UpdateApi.AgencyUpdateItemsResponse> {
                override fun success(agencyUpdateItemsResponse: UpdateApi.AgencyUpdateItemsResponse, response: Response) {

                    // Update items are matched to preferred agencies by comparing each agencySlug
                    // with the item's agencyName.
                    val preferredAgencyNames = preferredAgencies.map { preferredAgency -> preferredAgency.agencySlug }

                    val agencies = agencyUpdateItemsResponse.agencies

                    // check for required update
                    val requiredAgencyUpdates = agencies.filter { agencyUpdateItem ->
                        agencyUpdateItem.updateRequired && preferredAgencyNames.contains(agencyUpdateItem.agencyName)
                    }
                    if (requiredAgencyUpdates.isNotEmpty()) {
                        // When several required updates apply, the first one with a package
                        // override wins; if none has an override, the default package is used.
                        val androidPackageOverride = requiredAgencyUpdates.firstOrNull { requiredAgencyUpdate ->
                            requiredAgencyUpdate.androidPackageOverride != null
                        }?.androidPackageOverride
                                ?: "com.ixnonia.microtransit"
                        agencyUpdatePreferences.requiredUpdatePackageName = androidPackageOverride
                        showRequiredUpdateDialog(androidPackageOverride)
                        return
                    } else {
                        // Clearing the stored name stops the between-check reminder once the
                        // server no longer reports a required update.
                        agencyUpdatePreferences.requiredUpdatePackageName = null
                    }

                    // check for optional update
                    val optionalAgencyUpdates = agencies.filter { agencyUpdateItem ->
                        !agencyUpdateItem.updateRequired && preferredAgencyNames.contains(agencyUpdateItem.agencyName)
                    }
                    // Optional updates are only reached when no required update matched, because
                    // the required branch returns first. They are not persisted, so they appear
                    // only right after a check.
                    if (optionalAgencyUpdates.isNotEmpty()) {
                        val androidPackageOverride = optionalAgencyUpdates.firstOrNull { requiredAgencyUpdate ->
                            requiredAgencyUpdate.androidPackageOverride != null
                        }?.androidPackageOverride
                                ?: "com.ixnonia.microtransit"
                        showOptionalUpdateDialog(androidPackageOverride)
                        return
                    }

                }

                override fun failure(error: RetrofitError) {

                }
            })
        } else {
            // Within the day no request is made; only a previously stored required update is shown
            // again.
            val requiredUpdatePackageName = agencyUpdatePreferences.requiredUpdatePackageName
            if (requiredUpdatePackageName != null) {
                showRequiredUpdateDialog(requiredUpdatePackageName)
            }
        }
    }

    private fun showOptionalUpdateDialog(appPackage: String) {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // optional and required dialogs never stack.
        if (dialog == null || !dialog!!.isShowing) {
            dialog = alertDialogUtil.show(
                    R.string.agency_update_optional_dialog_title,
                    R.string.agency_update_optional_dialog_message,
                    R.string.agency_update_dialog_download,
                    R.string.dismiss,
                    Runnable { openPlayStoreListing(appPackage) })
        }
    }

    private fun showRequiredUpdateDialog(appPackage: String) {
        if (dialog == null || !dialog!!.isShowing) {
            // Non-cancelable, with only a download button, so the user cannot dismiss the required
            // prompt.
            dialog = alertDialogUtil.showNonCancelable(
                    R.string.agency_update_required_dialog_title,
                    R.string.agency_update_required_dialog_message,
                    R.string.agency_update_dialog_download,
                    Runnable { openPlayStoreListing(appPackage) })
        }
    }


    /**
     * Tries three steps in order: launching the app if it is installed, then its Play Store page
     * through a market URI, then the web listing when nothing handles market links.
     */
    private fun openPlayStoreListing(appPackage: String) {
        // open the app directly if it is already installed
        val launchIntent = context.packageManager.getLaunchIntentForPackage(appPackage)
        if (launchIntent != null) {
            context.startActivity(launchIntent)
        } else {
            // otherwise open its Play Store listing, falling back to the browser
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)))
            } catch (e: android.content.ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)))
            }

        }
    }

    companion object {
        /**
         * Equals 86,400,000. It is an Int compared against the Long difference above.
         */
        private const val ONE_DAY_MS = 24 * 60 * 60 * 1000 // milliseconds
    }
}
