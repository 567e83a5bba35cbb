/*
 * Lists the states a Request can report, from processing through accepted, arriving and
 * in_progress to completed or one of two cancellations. Gson matches each JSON string to the
 * constant of the same name.
 */
package com.ixnonia.android.rider.dto.get.uber;

import com.google.gson.annotations.SerializedName;

public enum Status {
    @SerializedName("processing") processing,
    @SerializedName("no_drivers_available") no_drivers_available,
    @SerializedName("accepted") accepted,
    @SerializedName("arriving") arriving,
    @SerializedName("in_progress") in_progress,
    @SerializedName("driver_canceled") driver_canceled,
    @SerializedName("rider_canceled") rider_canceled,
    @SerializedName("completed") completed
}
