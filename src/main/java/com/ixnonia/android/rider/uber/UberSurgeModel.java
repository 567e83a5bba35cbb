/*
 * Reads surge-confirmation data from a failed booking's Throwable through UberBookingErrorParser.
 * One method returns the confirmation id, and the other opens the confirmation's href. Each call
 * parses the Throwable again.
 */
package com.ixnonia.android.rider.uber;

import android.net.Uri;

import com.ixnonia.android.rider.dto.get.uber.SurgeConfirmation;
import com.ixnonia.android.rider.util.IntentUtils;

import javax.inject.Inject;

public class UberSurgeModel {

    private UberBookingErrorParser errorParser;
    private IntentUtils intentUtils;

    @Inject
    public UberSurgeModel(
            UberBookingErrorParser errorParser,
            IntentUtils intentUtils) {
        this.errorParser = errorParser;
        this.intentUtils = intentUtils;
    }

    public String getSurgeConfirmationId(Throwable t) {
        SurgeConfirmation surgeConfirmation = getSurgeConfirmation(t);
        // Returns null when the parser finds no surge confirmation in the Throwable.
        return surgeConfirmation != null ? surgeConfirmation.surgeConfirmationId : null;
    }

    public void launchSurgeViewIfNecessary(Throwable t) {
        SurgeConfirmation surgeConfirmation = getSurgeConfirmation(t);
        // Does nothing unless a confirmation with a non-null href is found; the href string is
        // parsed into a Uri and handed to IntentUtils.
        if (surgeConfirmation != null && surgeConfirmation.href != null) {
            intentUtils.launchUri(Uri.parse(surgeConfirmation.href));
        }
    }

    private SurgeConfirmation getSurgeConfirmation(Throwable t) {
        return errorParser.surgeConfirmationFromThrowable(t);
    }
}
