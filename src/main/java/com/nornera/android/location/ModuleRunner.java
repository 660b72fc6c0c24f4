package com.nornera.android.location;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs each registered module's work on that module's own thread, whose uncaught-exception
 * handler is the module, and carries events and answers between the modules and the app. Work
 * posted for a module that has no thread, because it was never registered or has stopped, is
 * dropped.
 */
public class ModuleRunner
{
    private final Map<LocationModule, ModuleThread> threads = new HashMap<>();
    private final Map<Class<?>, List<EventSubscriber<?>>> subscribers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class ModuleThread extends HandlerThread
    {
        private Handler handler;

        ModuleThread(LocationModule module)
        {
            super(module.getClass().getSimpleName());
            if (module instanceof Thread.UncaughtExceptionHandler)
            {
                setUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) module);
            }
            start();
            handler = new Handler(getLooper());
        }

        public Handler getHandler()
        {
            return handler;
        }
    }

    synchronized ModuleThread start(LocationModule module)
    {
        ModuleThread thread = threads.get(module);
        if (thread == null)
        {
            thread = new ModuleThread(module);
            threads.put(module, thread);
        }
        return thread;
    }

    /**
     * The module's thread ends after the work already due, and its subscriptions go.
     */
    synchronized void release(LocationModule module)
    {
        ModuleThread thread = threads.remove(module);
        if (thread != null)
        {
            thread.quitSafely();
        }
        for (List<EventSubscriber<?>> list : subscribers.values())
        {
            for (Iterator<EventSubscriber<?>> it = list.iterator(); it.hasNext(); )
            {
                if (it.next().getModule() == module)
                {
                    it.remove();
                }
            }
        }
    }

    public synchronized ModuleThread getThread(LocationModule module)
    {
        return threads.get(module);
    }

    public synchronized <E extends Event> void subscribe(Class<E> type, EventSubscriber<E> subscriber)
    {
        List<EventSubscriber<?>> list = subscribers.get(type);
        if (list == null)
        {
            list = new ArrayList<>();
            subscribers.put(type, list);
        }
        list.add(subscriber);
    }

    /**
     * Hands the event to every subscriber of its class.
     */
    @SuppressWarnings("unchecked")
    public void broadcast(final Event event)
    {
        List<EventSubscriber<?>> receivers = new ArrayList<>();
        synchronized (this)
        {
            if (subscribers.containsKey(event.getClass()))
            {
                receivers.addAll(subscribers.get(event.getClass()));
            }
        }
        for (EventSubscriber<?> receiver : receivers)
        {
            final EventSubscriber<Event> subscriber = (EventSubscriber<Event>) receiver;
            handlerFor(subscriber.getModule()).post(new Runnable()
            {
                public void run()
                {
                    subscriber.onEvent(event);
                }
            });
        }
    }

    public <T> void deliver(final T result, Collection<? extends ModuleCallback<T>> callbacks)
    {
        for (final ModuleCallback<T> callback : callbacks)
        {
            handlerFor(callback.getModule()).post(new Runnable()
            {
                public void run()
                {
                    callback.onResult(result);
                }
            });
        }
    }

    public void publish(final LocationError error, Collection<? extends ModuleCallback<?>> callbacks)
    {
        for (final ModuleCallback<?> callback : callbacks)
        {
            handlerFor(callback.getModule()).post(new Runnable()
            {
                public void run()
                {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Events and answers go to the thread of the module they were made for, or to the main
     * thread when that module has none, as for an app's own subscribers and callbacks.
     */
    private Handler handlerFor(LocationModule module)
    {
        ModuleThread thread = getThread(module);
        return thread != null ? thread.getHandler() : mainHandler;
    }

    public void post(LocationModule module, Runnable runnable)
    {
        postDelayed(module, runnable, 0, TimeUnit.MILLISECONDS);
    }

    public void postDelayed(LocationModule module, Runnable runnable, long delay, TimeUnit unit)
    {
        ModuleThread thread = getThread(module);
        if (thread != null)
        {
            thread.getHandler().postDelayed(runnable, unit.toMillis(delay));
        }
    }

    /**
     * The module's last work: once it has run, the module's thread ends.
     */
    public void execute(final LocationModule module, final Runnable runnable)
    {
        post(module, new Runnable()
        {
            public void run()
            {
                try
                {
                    runnable.run();
                }
                finally
                {
                    release(module);
                }
            }
        });
    }
}
