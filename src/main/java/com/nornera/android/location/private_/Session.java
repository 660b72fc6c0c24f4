package com.nornera.android.location.private_;

import com.nornera.android.core.log.CriticalErrorManager;

/**
 * The parts of the SDK that a session runs.
 */
public final class Session
{

    public enum Sdk
            implements CriticalErrorManager.Source
    {
        LOCATION
    }

    private Session()
    {
    }
}
