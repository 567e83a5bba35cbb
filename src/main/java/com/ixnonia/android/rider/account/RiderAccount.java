package com.ixnonia.android.rider.account;

/**
 * A rider account as the account endpoints send and receive it.
 */
public class RiderAccount {

    /**
     * The sign-up card fills every field from raw text, so any field may be empty.
     */
    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String password;
}
