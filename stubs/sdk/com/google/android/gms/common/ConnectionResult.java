/*
 * Stand-in for Google Play services (common) used when the app runs under Robolectric, where the
 * real library is absent. Holds a result code; the stand-in services always report SUCCESS. No
 * resolution intents or error strings are provided.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
