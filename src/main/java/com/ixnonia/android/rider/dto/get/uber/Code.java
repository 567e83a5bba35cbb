/*
 * Lists the error codes a JSON error body can carry. Through @SerializedName, Gson maps each
 * lower-case string, such as "surge" or "fare_expired", onto the constant with the same spelling.
 * A string that is not listed matches no constant, and Gson's enum adapter then leaves the field
 * null.
 */
package com.ixnonia.android.rider.dto.get.uber;

import com.google.gson.annotations.SerializedName;

public enum Code {
    @SerializedName("unconfirmed_email") unconfirmed_email,
    @SerializedName("invalid_payment") invalid_payment,
    @SerializedName("forbidden") forbidden,
    @SerializedName("unverified") unverified,
    @SerializedName("product_not_allowed") product_not_allowed,
    @SerializedName("pay_balance") pay_balance,
    @SerializedName("user_not_allowed") user_not_allowed,
    @SerializedName("too_many_cancelations") too_many_cancelations,
    @SerializedName("not_found") not_found,
    @SerializedName("no_drivers_available") no_drivers_available,
    @SerializedName("missing_payment_method") missing_payment_method,
    @SerializedName("surge") surge,
    @SerializedName("fare_expired") fare_expired,
    @SerializedName("retry_request") retry_request,
    @SerializedName("error") error,
    @SerializedName("internal_server_error") internal_server_error
}
