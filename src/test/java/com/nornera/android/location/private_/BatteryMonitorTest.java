/*
 * Tests that BatteryMonitor, registered as a location module, turns battery and power broadcasts
 * into BatteryEvents for runner subscribers. It sends the current sticky state first and skips a
 * repeated state. On stop it sends one last event with the last battery info and then nothing
 * more. Answers.next runs the main looper while waiting, so the receivers' broadcasts get
 * delivered.
 */
package com.nornera.android.location.private_;

import static com.nornera.android.location.Answers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.PowerStateEvent;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixed level 45 out of scale 100 and temperature 250. Only health, plugged and status vary by
     * argument.
     */
    private static Intent battery(int health, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void broadcastsEachNewBatteryStateUntilStopped() throws Exception {
        // the receivers ask senders for the permission "", which the system, their sender, holds
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        // The sticky broadcast exists before the monitor starts, so the first event reports it.
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_STATUS_CHARGING));
        LocationComponent component = new LocationComponent(context);
        final BlockingQueue<BatteryEvent> events = new LinkedBlockingQueue<>();
        component.getRunner().subscribe(BatteryEvent.class, new EventSubscriber<BatteryEvent>(null) {
            @Override
            public void onEvent(BatteryEvent event) {
                events.add(event);
            }
        });
        BatteryMonitor monitor = new BatteryMonitor(component);
        component.getModuleRegistry().register(monitor);

        BatteryEvent current = next(events);
        Map<?, ?> info = (Map<?, ?>) current.toMap().get("battery_info");
        assertEquals("good", info.get("health"));
        assertEquals("usb", info.get("plugged_method"));
        assertEquals("charging", info.get("status"));
        // The level is reported as the fraction 45 / 100 = 0.45.
        assertEquals(0.45f, info.get("level"));
        assertEquals(LocationProtos.Battery.Status.BATTERY_STATUS_CHARGING, current.toProto().getBatteryInfo().getStatus());

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals("low", next(events).toMap().get("battery_state"));
        // The second LOW repeats the current state and produces no event, so the next event is
        // OKAY.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        BatteryEvent okay = next(events);
        assertEquals("ok", okay.toMap().get("battery_state"));
        assertEquals(LocationProtos.BatteryEventData.BatteryState.BATTERY_OKAY, okay.toProto().getBatteryState());
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals("disconnected", next(events).toMap().get("power_connected"));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("connected", next(events).toMap().get("power_connected"));
        // A PowerStateEvent broadcast on the runner also yields a BatteryEvent, read here through
        // its proto power connection.
        component.getRunner().broadcast(new PowerStateEvent(4));
        assertEquals(LocationProtos.BatteryEventData.PowerConnection.POWER_DISCONNECTED, next(events).toProto().getPowerConnection());

        monitor.onStop();
        // Stopping emits one final event holding only the last battery info, equal to a fresh
        // event built from it.
        assertEquals(new BatteryEvent(current.batteryInfo), next(events));
        assertNull(next(events, 300));
        // After stop, both receivers are unregistered and the module's thread is released.
        assertFalse(monitor.levelReceiverRegistered || monitor.powerReceiverRegistered);
        assertNull(component.getRunner().getThread(monitor));
        // Broadcasts after stop produce no events.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertNull(next(events, 300));
    }
}
