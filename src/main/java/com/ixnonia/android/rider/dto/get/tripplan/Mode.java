package com.ixnonia.android.rider.dto.get.tripplan;

import com.google.gson.annotations.SerializedName;

/**
 * SerializedName values are the wire strings; renaming a constant without them changes parsing.
 */
public enum Mode {

    /** Walking route. */
    @SerializedName("walking") walking,

    /** Transit route. */
    @SerializedName("transit") transit,

    /** Uber route. */
    @SerializedName("uber") uber
}
