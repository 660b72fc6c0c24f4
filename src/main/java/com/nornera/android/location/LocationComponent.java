package com.nornera.android.location;

import android.content.Context;
import android.os.Looper;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.private_.Session;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the location modules of one app: its context, the runner that carries their work and
 * events, and the registry that starts and ends them.
 */
public class LocationComponent
{
    private static final String LOG_TAG = Logger.makeTag(LocationComponent.class);

    private final Context context;
    private final ModuleRunner runner = new ModuleRunner();
    private final ModuleRegistry moduleRegistry = new ModuleRegistry();
    private final LooperProvider looperProvider = new LooperProvider();

    public LocationComponent(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public ModuleRunner getRunner()
    {
        return runner;
    }

    public ModuleRegistry getModuleRegistry()
    {
        return moduleRegistry;
    }

    public LooperProvider getLooperProvider()
    {
        return looperProvider;
    }

    /**
     * A module whose thread died is reported, releases what it holds and leaves the registry.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable, LocationModule module)
    {
        CriticalErrorManager.notifyError(LOG_TAG, throwable, Session.Sdk.LOCATION, true);
        module.onPause();
        moduleRegistry.unregister(module);
    }

    /**
     * The looper on which the system delivers location updates.
     */
    public static class LooperProvider
    {
        public Looper getLooper()
        {
            return Looper.getMainLooper();
        }
    }

    public class ModuleRegistry
    {
        /**
         * Gives the module its thread and starts it there, returning once onStart and onReady
         * have run, so that its subscriptions are in place.
         */
        public void register(final LocationModule module)
        {
            final CountDownLatch started = new CountDownLatch(1);
            runner.start(module).getHandler().post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        module.onStart();
                        module.onReady();
                    }
                    finally
                    {
                        started.countDown();
                    }
                }
            });
            try
            {
                started.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }

        public void unregister(LocationModule module)
        {
            runner.release(module);
        }
    }
}
