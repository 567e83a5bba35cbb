/*
 * Holds one error entry: a numeric status, a title and a Code.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Error {
    public int status;
    public String title;
    public Code code;
}
