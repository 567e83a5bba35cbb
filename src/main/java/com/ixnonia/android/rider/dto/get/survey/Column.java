package com.ixnonia.android.rider.dto.get.survey;

/**
 * One answer option of a survey question.
 */
public class Column {

    /** The key associated with the column. */
    public String value;

    /** The description of this column. */
    public String label;
}
