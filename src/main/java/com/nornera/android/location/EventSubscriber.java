package com.nornera.android.location;

/**
 * Receives the broadcast events of one class, on the thread of its module.
 */
public abstract class EventSubscriber<E extends Event>
{
    private final LocationModule module;

    public EventSubscriber(LocationModule module)
    {
        this.module = module;
    }

    public LocationModule getModule()
    {
        return module;
    }

    public abstract void onEvent(E event);
}
