package com.ixnonia.android.rider.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.util.AlertDialogUtil;
import com.ixnonia.android.rider.util.PermissionUtil;
import com.ixnonia.android.rider.util.PlayServicesHelper;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The launcher gate. It shows nothing of its own: it checks that Google Play services is available
 * and that the app's runtime permissions are granted, then opens the map and finishes. When a check
 * fails the user can only ask again (for permissions that can still be granted) or exit.
 */
public class GPFCheckActivity extends LegacyBaseActivity {
    public static final String TAG = GPFCheckActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored.
     */
    protected static final int PERMISSION_REQUEST_CODE = 4100;

    private static final String LAST_SEEN_REQUESTING_PERMISSIONS =
            GPFCheckActivity.class.getSimpleName() + "_LAST_SEEN_REQUESTING_PERMISSIONS";

    @Inject
    AlertDialogUtil alertDialogUtil;

    protected PermissionUtil mPermissionUtil;

    /**
     * True while the system permission prompt is up; its result arrives in
     * onRequestPermissionsResult, even after a recreation.
     */
    protected boolean mIsRequestingPermissions = false;

    protected final Function0<Unit> mAskAgain = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            requestPermissions();
            return Unit.INSTANCE;
        }
    };

    protected final Function0<Unit> mExitApp = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            finish();
            return Unit.INSTANCE;
        }
    };

    @Override
    protected int getInflatableLayoutIdentifier() {
        // 0 tells LegacyBaseActivity not to set a content view.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionUtil = new PermissionUtil(this);

        if (savedInstanceState != null) {
            mIsRequestingPermissions = savedInstanceState.getBoolean(LAST_SEEN_REQUESTING_PERMISSIONS, false);
        }
        // A recreation while the system prompt is up must not ask a second time; the pending
        // result still arrives.
        if (!mIsRequestingPermissions) {
            checkPlayServicesAndPermissions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LAST_SEEN_REQUESTING_PERMISSIONS, mIsRequestingPermissions);
    }

    @Override
    protected void onDestroy() {
        mPermissionUtil.destroy();
        super.onDestroy();
    }

    protected void checkPlayServicesAndPermissions() {
        if (!PlayServicesHelper.isPlayServicesAvailable(this)) {
            // Non-cancelable and the only button exits, so the app does not go on without Play
            // services.
            alertDialogUtil.showNonCancelable(R.string.play_services_unavailable_title,
                    R.string.play_services_unavailable_message,
                    R.string.permission_dialog_exit_app, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        } else if (mPermissionUtil.allPermissionsGranted()) {
            startMap();
        } else {
            requestPermissions();
        }
    }

    protected void requestPermissions() {
        // Set before prompting, so a state save during the prompt records it.
        mIsRequestingPermissions = true;
        mPermissionUtil.promptForMissingPermissions(PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Cleared only for this request code.
        mIsRequestingPermissions = false;

        if (mPermissionUtil.allPermissionsGranted()) {
            startMap();
        } else if (mPermissionUtil.permissionsCanBeGranted()) {
            // Denied this time, but the system will still ask again.
            mPermissionUtil.showNeedPermissionsDialog(mAskAgain, mExitApp);
        } else {
            // Denied for good: only the app settings can grant them now.
            mPermissionUtil.showAllPermissionsDeniedDialog(mExitApp);
        }
    }

    protected void startMap() {
        startActivity(new Intent(this, MapActivity.class));
        // Finished so that going back from the map does not return to this gate.
        finish();
    }
}
