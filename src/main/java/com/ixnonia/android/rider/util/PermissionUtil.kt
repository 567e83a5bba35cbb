/*
 * Tracks the runtime permissions for fine location and external storage writing against a weakly
 * held activity, and splits each one still denied into two groups by whether the system would show
 * a rationale for it. Callers check the state with allPermissionsGranted or
 * permissionsCanBeGranted, then either request the missing permissions or show one of two blocking
 * dialogs whose buttons hand control back through callbacks. Both dialogs share one slot, so
 * showing one dismisses the other, and destroy dismisses whatever is held when the activity goes
 * away.
 */
package com.ixnonia.android.rider.util

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AlertDialog
import com.ixnonia.android.rider.R
import java.lang.ref.WeakReference

/**
 * Wrapper for dealing with Android Runtime Permissions.
 */
class PermissionUtil {
    /**
     * Held weakly so this object does not keep the activity alive; once it is collected, the
     * permission lists come back empty and the prompt and dialog methods do nothing.
     */
    private val activityRef: WeakReference<Activity>
    private val allPermissions: Array<String>
    /**
     * The one dialog slot shared by both show methods and destroy.
     */
    private var dialog: AlertDialog? = null

    /**
     * @param activity Activity associated with the permissions
     */
    constructor(activity: Activity) {
        activityRef = WeakReference(activity)
        allPermissions = arrayOf(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE)
    }

    //region Private Methods
    private val deniedPermissions: Array<String>
        get() {
            val activity = activityRef.get()
            val denied: MutableList<String> = ArrayList()
            if (activity != null) {
                for (permission in allPermissions) {
                    // Keeps permissions the user refused before but which can still be asked for,
                    // since the system still offers a rationale for them.
                    if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_DENIED
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    ) {
                        denied.add(permission)
                    }
                }
            }
            return denied.toTypedArray()
        }
    private val dontAskAgainPermissions: Array<String>
        private get() {
            val activity = activityRef.get()
            val denied: MutableList<String> = ArrayList()
            if (activity != null) {
                for (permission in allPermissions) {
                    // With no rationale offered, this group holds both permissions never requested
                    // yet and ones refused with "don't ask again", so a first launch lands here
                    // too.
                    if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    ) {
                        denied.add(permission)
                    }
                }
            }
            return denied.toTypedArray()
        }

    //endregion
    //region Public Methods
    fun destroy() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    fun allPermissionsGranted(): Boolean {
        // If the activity is gone both lists are empty, so this returns true.
        return deniedPermissions.size == 0 && dontAskAgainPermissions.size == 0
    }

    fun permissionsCanBeGranted(): Boolean {
        // A permission that has never been requested falls in the other group, so this is false
        // until the user has refused something at least once.
        return deniedPermissions.isNotEmpty()
    }

    fun promptForMissingPermissions(requestCode: Int) {
        val activity = activityRef.get()
        if (activity != null) {
            // Asks for both groups at once; the result reaches the activity's permission callback
            // under requestCode.
            ActivityCompat.requestPermissions(
                activity,
                deniedPermissions + dontAskAgainPermissions,
                requestCode
            )
        }
    }

    fun showNeedPermissionsDialog(onAskAgainTapped: () -> Unit, onExitAppTapped: () -> Unit) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        val activity = activityRef.get()
        if (activity != null) {
            // Each missing permission name goes on its own line and fills the string resource's
            // placeholder.
            val permissions = (deniedPermissions + dontAskAgainPermissions).joinToString("\n")
            val message = activity.resources.getString(
                R.string.permission_dialog_need_permissions_message, permissions
            )
            dialog = getAlertDialogBuilder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_dialog_ask_again) { _, _ -> onAskAgainTapped() }
                .setNegativeButton(R.string.permission_dialog_exit_app) { _, _ -> onExitAppTapped() }
                .create()
            dialog!!.show()
        }
    }

    fun showAllPermissionsDeniedDialog(onExitAppTapped: () -> Unit) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        val activity = activityRef.get()
        if (activity != null) {
            // Lists only the group with no rationale.
            val permissions = dontAskAgainPermissions.joinToString("\n")
            val message = activity.resources.getString(
                R.string.permission_dialog_denied_message, permissions
            )
            dialog = getAlertDialogBuilder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_dialog_exit_app) { _, _ -> onExitAppTapped() }
                .create()
            dialog!!.show()
        }
    }

    private fun getAlertDialogBuilder(context: Context): AlertDialog.Builder {
        // Uses the custom dialog style only on API 23 and above; older devices get the default
        // theme.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder(context, R.style.AppCompatAlertDialog)
        } else {
            AlertDialog.Builder(context)
        }
    }
    //endregion
}
