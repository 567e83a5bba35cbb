/*
 * Callbacks through which RiderAccountModel reports start, login, fetch and logout outcomes.
 */
package com.ixnonia.android.rider.account;

public interface RiderAccountModelListener {
    void startWithAccountLogin();
    void onLoginComplete(String token);
    void onAccountFetched(RiderAccount account);
    void onLogout();
}
