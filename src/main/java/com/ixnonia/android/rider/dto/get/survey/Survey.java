package com.ixnonia.android.rider.dto.get.survey;

/**
 * A served survey. sampleId and style must be passed back when the completed survey is submitted,
 * so keep them with the answers.
 */
public class Survey {

    /** Unique identifier for the sample that was served(if this is in response to a user interacting with a survey served at the rider status screen). In this case you will need to pass this back in the REST call to complete the survey. */
    public long sampleId;

    /** Style to use for survey purposes. If there is a style set, you should make a note of it so that you can pass it back with the survey questions completed. */
    public String style;

    /** Image URL sent back with the survey to use as a pop up window style survey window. This will be specific to the survey's style and will indicate the image you should use as the "pop up" window. */
    public String imageUrl;

    /** User prompt at the top of the survey */
    public String title;

    /** List of questions that make up the survey. */
    public Question[] questions;

    /** The name of the agency being rated. */
    public String agencyName;
}
