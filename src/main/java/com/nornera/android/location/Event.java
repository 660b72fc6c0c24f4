package com.nornera.android.location;

/**
 * Something that the runner broadcasts to the subscribers of its class.
 */
public interface Event
{
}
