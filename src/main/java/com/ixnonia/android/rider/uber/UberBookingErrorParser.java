/*
 * Turns a failed booking request's Throwable into either surge-confirmation data or a localized
 * message. Both public methods share getErrorsFromThrowable, which reads an Errors body only from
 * HTTP-kind Retrofit errors and yields null otherwise. messageFromThrowable then reduces that body
 * to one Code and maps it to a string resource through the injected activity Context.
 */
package com.ixnonia.android.rider.uber;

import android.content.Context;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.dto.get.uber.Code;
import com.ixnonia.android.rider.dto.get.uber.Errors;
import com.ixnonia.android.rider.dto.get.uber.SurgeConfirmation;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class UberBookingErrorParser {
    private Context context;

    @Inject
    public UberBookingErrorParser(@ForActivity Context context) {
        this.context = context;
    }

    /**
     * Returns null when the throwable is not an HTTP error, when its body cannot be read, or when
     * meta or its surgeConfirmation is absent.
     */
    public SurgeConfirmation surgeConfirmationFromThrowable(Throwable throwable) {
        final Errors errors = getErrorsFromThrowable(throwable);
        if (errors != null && errors.meta != null && errors.meta.surgeConfirmation != null) {
            return errors.meta.surgeConfirmation;
        } else {
            return null;
        }
    }

    /**
     * Example: an HTTP error whose body has no top-level code and whose errors[0].code is
     * no_drivers_available yields the uber_error_no_drivers_available string.
     */
    public String messageFromThrowable(Throwable throwable) {
        final Code errorCode = getCodeFromThrowable(throwable);
        String errorMessage;

        // errorCode is never null; a missing code inside the first listed error falls back to the
        // default error code.
        switch (errorCode) {
            case unconfirmed_email:
                errorMessage = context.getString(R.string.uber_error_unconfirmed_email);
                break;
            case too_many_cancelations:
                errorMessage = context.getString(R.string.uber_error_too_many_cancelations);
                break;
            case user_not_allowed:
                errorMessage = context.getString(R.string.uber_error_user_not_allowed);
                break;
            case pay_balance:
                errorMessage = context.getString(R.string.uber_error_pay_balance);
                break;
            case product_not_allowed:
                errorMessage = context.getString(R.string.uber_error_product_not_allowed);
                break;
            case forbidden:
                errorMessage = context.getString(R.string.uber_error_forbidden);
                break;
            case missing_payment_method:
                errorMessage = context.getString(R.string.uber_error_missing_payment_method);
                break;
            case no_drivers_available:
                errorMessage = context.getString(R.string.uber_error_no_drivers_available);
                break;
            case invalid_payment:
                errorMessage = context.getString(R.string.uber_error_invalid_payment);
                break;
            case not_found:
                errorMessage = context.getString(R.string.uber_error_not_found);
                break;
            case surge:
                errorMessage = context.getString(R.string.uber_error_surge);
                break;
            case fare_expired:
                errorMessage = context.getString(R.string.uber_error_fare_expired);
                break;
            case unverified:
                errorMessage = context.getString(R.string.uber_error_unverified);
                break;
            case retry_request:
                errorMessage = context.getString(R.string.uber_error_retry_request);
                break;
            // Reached for any code not listed above, including Code.error, which
            // getCodeFromThrowable returns when no code could be read.
            default:
                errorMessage = context.getString(R.string.uber_error_server_error);
        }
        return errorMessage;
    }

    private Errors getErrorsFromThrowable(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            final RetrofitError error = (RetrofitError) throwable;
            // Network, conversion and unexpected kinds carry no server error body, so only HTTP
            // errors are parsed.
            if (error.getKind() != null && error.getKind().equals(RetrofitError.Kind.HTTP)) {
                try {
                    return (Errors) error.getBodyAs(Errors.class);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private Code getCodeFromThrowable(Throwable throwable) {
        // This default applies when nothing readable is found, and it sends messageFromThrowable
        // to the generic server-error string.
        Code code = Code.error;
        final Errors errors = getErrorsFromThrowable(throwable);
        if (errors != null) {
            // A top-level code wins over the list; otherwise only the first listed error is
            // consulted, so a body whose first entry is surge and whose second is fare_expired
            // yields surge.
            if (errors.code != null) {
                code = errors.code;
            } else if (errors.errors != null && errors.errors.length > 0
                    && errors.errors[0].code != null) {
                code = errors.errors[0].code;
            }
        }
        return code;
    }
}
