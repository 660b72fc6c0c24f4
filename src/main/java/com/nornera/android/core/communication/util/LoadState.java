package com.nornera.android.core.communication.util;

/**
 * The states of a request's controller.
 */
public enum LoadState {
    RUNNING,
    FINISHED,
    CANCELED
}
