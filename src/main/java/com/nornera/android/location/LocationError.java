package com.nornera.android.location;

/**
 * Why a request got no result: no answer came in time, or nothing could answer it.
 */
public final class LocationError
{
    private final String reason;

    private LocationError(String reason)
    {
        this.reason = reason;
    }

    public static LocationError timeout()
    {
        return new LocationError("timeout");
    }

    public static LocationError unavailable()
    {
        return new LocationError("unavailable");
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LocationError && reason.equals(((LocationError) o).reason);
    }

    @Override
    public int hashCode()
    {
        return reason.hashCode();
    }

    @Override
    public String toString()
    {
        return "LocationError{" + reason + '}';
    }
}
