/*
 * Top-level error body: a code and message, nested Error entries and Meta extras.
 */
package com.ixnonia.android.rider.dto.get.uber;

public class Errors {
    public Code code;
    public String message;
    public Error[] errors;
    public Meta meta;
}
