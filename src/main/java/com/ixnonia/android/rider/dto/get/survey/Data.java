package com.ixnonia.android.rider.dto.get.survey;

/**
 * A null columns array means free-text answers, not an empty choice list.
 */
public class Data {

    /** A list of columns. This will be null (not missing, null) to indicate that options will be free text(for single choice questions). */
    public Column[] columns;

    /** This value will either be none of the above or null. This is the string that will appear as the final option to a question. Note that this will be passed back with answers for a given question. */
    public String noneOfTheAbove;
}
