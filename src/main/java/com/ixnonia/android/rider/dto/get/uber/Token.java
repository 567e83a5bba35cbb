/*
 * Holds access and refresh tokens with type, expiry and scope, all stored as strings.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Token {
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String expiresIn;
    public String scope;
}
