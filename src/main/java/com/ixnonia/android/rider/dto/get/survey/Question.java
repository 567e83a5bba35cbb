package com.ixnonia.android.rider.dto.get.survey;

/**
 * One survey question; questionId identifies it when responses are reported after the whole
 * survey.
 */
public class Question {

    /** Question ID. A survey does not have one, but all of its questions do. You will need to keep track of the responses to each question during the user completing the survey's questions, and then report all of their responses once they have completed the survey. */
    public long questionId;

    /** Type of question. Currently the only type is choiceAnswer(indicating a single choice question). */
    public String type;

    /** Question prompt text */
    public String question;

    /** Details of the question. */
    public Data data;
}
