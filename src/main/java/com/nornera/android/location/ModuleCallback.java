package com.nornera.android.location;

/**
 * The answer to one request: a result or an error, on the thread of its module, or on the main
 * thread when that module has none.
 */
public abstract class ModuleCallback<T>
{
    private final LocationModule module;

    public ModuleCallback(LocationModule module)
    {
        this.module = module;
    }

    public LocationModule getModule()
    {
        return module;
    }

    public abstract void onResult(T value);

    public abstract void onError(LocationError error);
}
