package com.nornera.android.core.exception;

/**
 * Handles the errors of one of the SDK's components; handed to the component that owns it.
 */
public class ErrorHandlerManager {
}
