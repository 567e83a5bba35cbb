/*
 * Extra data attached to an error body; here it holds only a surge confirmation.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Meta {
    public SurgeConfirmation surgeConfirmation;
}
