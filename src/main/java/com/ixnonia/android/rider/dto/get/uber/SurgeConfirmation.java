/*
 * Surge confirmation details carried in Meta: a link and a confirmation id.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class SurgeConfirmation {
    public String href;
    public String surgeConfirmationId;
}
