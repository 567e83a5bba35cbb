/*
 * Orders the lifecycle of a survey response: next() steps PRESENTED to PRESENT_SENT to COMPLETED
 * to SENT, and SENT stays SENT.
 */
package com.ixnonia.android.rider.db;

public enum SurveyStatus {
    PRESENTED,
    PRESENT_SENT,
    COMPLETED,
    SENT;

    public SurveyStatus next() {
        SurveyStatus status;
        switch (this) {
            case PRESENTED:
                status = PRESENT_SENT;
                break;
            case PRESENT_SENT:
                status = COMPLETED;
                break;
            default:
                status = SENT;
        }
        return status;
    }
}
