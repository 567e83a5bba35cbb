/*
 * Callback the account view invokes when its unlink button is tapped.
 */
package com.ixnonia.android.rider.uber.account;

public interface UberAccountViewListener {
    void onUnlinkUberClicked();
}
