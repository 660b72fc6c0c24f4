package com.nornera.android.location;

/**
 * A change of the power connection: state 3 means connected, 4 disconnected.
 */
public class PowerStateEvent implements Event
{
    private final int state;

    public PowerStateEvent(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return state;
    }
}
