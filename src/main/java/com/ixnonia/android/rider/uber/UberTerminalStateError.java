package com.ixnonia.android.rider.uber;

/**
 * Thrown when the uber request is in a terminal state and it is pointless to continue
 * retrieving the request's state.
 */
public class UberTerminalStateError extends Throwable {
}
