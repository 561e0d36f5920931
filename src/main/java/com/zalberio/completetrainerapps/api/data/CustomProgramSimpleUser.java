package com.zalberio.completetrainerapps.api.data;

/**
 * A user who joined a custom program, as listed to the program's creator.
 */
public class CustomProgramSimpleUser {
    public int userUID;
    public String userName;
}
