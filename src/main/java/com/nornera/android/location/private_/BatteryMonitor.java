/*
 * Watches battery and power broadcasts while the module runs and publishes BatteryEvent objects
 * through the SDK runner. Every report re-reads the full battery snapshot from the platform's
 * sticky battery broadcast. It may tag the snapshot with a health state (1 low, 2 okay) or a power
 * state (3 connected, 4 disconnected), then passes it to dispatchEvent, which drops an event equal
 * to the last one sent. onStart subscribes to PowerStateEvent, registers both receivers on this
 * module's runner thread and sends the current state. onStop, run on the runner, sends a final
 * state, unregisters the receivers and removes the module from the registry.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationModule;
import com.nornera.android.location.PowerStateEvent;

public class BatteryMonitor implements LocationModule,
        Thread.UncaughtExceptionHandler
{

    private static final String LOG_TAG = Logger.makeTag(BatteryMonitor.class);

    private LocationComponent
            sdk;

    @VisibleForTesting
    BatteryLevelReceiver
            levelReceiver;

    @VisibleForTesting
    boolean
            levelReceiverRegistered;

    @VisibleForTesting
    PowerPluggedReceiver
            powerReceiver;

    @VisibleForTesting
    boolean
            powerReceiverRegistered;

    /**
     * Last event actually broadcast; dispatchEvent compares each new event against it to suppress
     * repeats, and it starts null.
     */
    @VisibleForTesting
    BatteryEvent
            lastBatteryEvent;

    public BatteryMonitor(LocationComponent sdk)
    {
        this.sdk = sdk;

        levelReceiver = new BatteryLevelReceiver();
        powerReceiver = new PowerPluggedReceiver();
    }

    private void reportPlugged(int state)
    {
        BatteryInfo info = readBatteryInfo();
        BatteryEvent event = new BatteryEvent(info).withPowerConnection(state);
        dispatchEvent(event);
    }

    /**
     * lastBatteryEvent changes only when an event is broadcast, so an event equal to the previous
     * one is dropped with no side effect.
     */
    private void dispatchEvent(BatteryEvent event)
    {
        if (event != null)
        {
            if (!event.equals(lastBatteryEvent))
            {
                this.lastBatteryEvent = event;
                sdk.getRunner().broadcast(event);
            }
        }
    }

    private void reportHealth(int state)
    {
        BatteryInfo info = readBatteryInfo();
        BatteryEvent event = new BatteryEvent(info).withBatteryState(state);
        dispatchEvent(event);
    }

    private void registerReceivers()
    {
        // Battery level intent
        IntentFilter batteryLevelFilter = new IntentFilter();
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryLevelFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        // The Handler argument makes the platform deliver onReceive on this module's runner
        // thread, the same thread that runs posted work.
        sdk.getContext()
                .registerReceiver(levelReceiver, batteryLevelFilter, "", sdk.getRunner().getThread(this)
                        .getHandler());
        // The flags let unregisterReceivers skip receivers that were never registered, because the
        // platform throws IllegalArgumentException when asked to unregister an unknown receiver.
        levelReceiverRegistered = true;

        // Power plugged intent
        IntentFilter powerPluggedFilter = new IntentFilter();
        powerPluggedFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerPluggedFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        sdk.getContext()
                .registerReceiver(powerReceiver, powerPluggedFilter, "", sdk.getRunner().getThread(this)
                        .getHandler());
        powerReceiverRegistered = true;
    }

    private void unregisterReceivers()
    {
        if (powerReceiverRegistered)
        {
            sdk.getContext().unregisterReceiver(powerReceiver);
            powerReceiverRegistered = false;
        }

        if (levelReceiverRegistered)
        {
            sdk.getContext().unregisterReceiver(levelReceiver);
            levelReceiverRegistered = false;
        }
    }

    private void dispatchCurrentState()
    {
        BatteryInfo info = readBatteryInfo();
        BatteryEvent event = new BatteryEvent(info);
        dispatchEvent(event);
    }

    @Override
    public void onStart()
    {
        sdk.getRunner()
                .subscribe(PowerStateEvent.class, new EventSubscriber<PowerStateEvent>(this)
                {
                    @Override
                    public void onEvent(PowerStateEvent event)
                    {
                        reportPlugged(event.getState());
                    }
                });

        registerReceivers();

        // Sent after registration, so the first event reflects the state at start even if no
        // broadcast arrives.
        dispatchCurrentState();
    }

    @VisibleForTesting
    void handleIntent(final Intent intent)
    {
        sdk.getRunner()
                .post(this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String action = intent.getAction();

                        if (action != null)
                        {
                            switch (action)
                            {
                                case Intent.ACTION_BATTERY_OKAY:
                                case Intent.ACTION_BATTERY_LOW:
                                    // Same mapping as the receivers, with okay giving 2 and low
                                    // giving 1. An action not listed is ignored here, while the
                                    // receivers map any action other than low to 2 and any action
                                    // other than connected to 4.
                                    int state = action.equals(Intent.ACTION_BATTERY_OKAY)
                                            ? 2
                                            : 1;
                                    reportHealth(state);
                                    break;

                                case Intent.ACTION_POWER_CONNECTED:
                                case Intent.ACTION_POWER_DISCONNECTED:
                                    state = action.equals(Intent.ACTION_POWER_CONNECTED)
                                            ? 3
                                            : 4;
                                    reportPlugged(state);
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onStop()
    {
        // Runs on the runner so the final state is sent and the receivers are removed on the
        // module's thread before the module leaves the registry.
        sdk.getRunner()
                .execute(this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchCurrentState();
                        unregisterReceivers();

                        sdk.getModuleRegistry().unregister(BatteryMonitor.this);
                    }
                });
    }

    @Override
    public void onPause()
    {
        // Unregisters directly on the caller's thread without sending a final state; onReady is
        // empty, so nothing in this class registers the receivers again.
        unregisterReceivers();
    }

    @Override
    public void onReady()
    {

    }

    @VisibleForTesting
    protected BatteryInfo readBatteryInfo()
    {
        // Passing a null receiver registers nothing and returns the current sticky
        // ACTION_BATTERY_CHANGED Intent, giving a fresh full snapshot on each call; the method is
        // protected so tests can supply their own BatteryInfo.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = sdk.getContext()
                .registerReceiver(null, intentFilter);
        return BatteryInfo.fromIntent(batteryStatus);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Hands failures from threads that use this module as their handler to the SDK.
        sdk.handleUncaughtException(thread, ex, this);
    }

    class BatteryLevelReceiver extends BroadcastReceiver
    {
        public BatteryLevelReceiver()
        {

        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                int state = Intent.ACTION_BATTERY_LOW.equals(intent.getAction())
                        ? 1
                        : 2;
                reportHealth(state);
            }
        }
    }

    class PowerPluggedReceiver extends BroadcastReceiver
    {
        public PowerPluggedReceiver()
        {

        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                int state = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                        ? 3
                        : 4;
                reportPlugged(state);
            }
        }
    }
}
