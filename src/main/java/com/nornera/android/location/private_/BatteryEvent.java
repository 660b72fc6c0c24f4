/*
 * Records one battery change as a snapshot of a BatteryInfo plus two integer codes, and renders it
 * as a serializable map, a protocol buffer message or readable text. The constructor stamps the
 * creation time, and the chainable withBatteryState and withPowerConnection calls then fill in the
 * codes before any rendering. Battery state uses codes 1 and 2, and power connection uses codes 3
 * and 4. Every other value, including the default 0, is left out of the map and the message and
 * shows as empty text.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.Event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryEvent
	implements Event {

	/**
	 * Optional. When null it is skipped by toMap and toProto, and equals matches it only against
	 * another null.
	 */
	@VisibleForTesting
	BatteryInfo batteryInfo;

	/**
	 * Code 1 means low and 2 means okay. The same mapping is repeated in batteryStateText, toMap
	 * and toProto, so all three must change together.
	 */
	@VisibleForTesting
	int batteryState;

	/**
	 * Code 3 means connected and 4 means disconnected. The same mapping is repeated in
	 * powerConnectionText, toMap and toProto.
	 */
	@VisibleForTesting
	int powerConnection;

	/**
	 * Wall-clock millis taken at construction. It is not part of equals or hashCode, so events
	 * created at different times can still be equal.
	 */
	private long timestamp;

	public BatteryEvent(BatteryInfo batteryInfo) {
		this.batteryInfo = batteryInfo;
		timestamp = System.currentTimeMillis();
	}

	private String batteryStateText() {
		switch (batteryState) {
			case 1:
				return "BATTERY_LOW";
			case 2:
				return "BATTERY_OKAY";
			default:
				return "";
		}
	}

	private String powerConnectionText() {
		switch (powerConnection) {
			case 3:
				return "POWER_CONNECTED";
			case 4:
				return "POWER_DISCONNECTED";
			default:
				return "";
		}
	}

	/**
	 * Set the battery state
	 *
	 * @param batteryState the battery state
	 *
	 * @return The current event object
	 */
	public BatteryEvent withBatteryState(int batteryState) {
		this.batteryState = batteryState;
		return this;
	}

	/**
	 * Set the power connection
	 *
	 * @param powerConnection the power connection
	 *
	 * @return The current event object
	 */
	public BatteryEvent withPowerConnection(int powerConnection) {
		this.powerConnection = powerConnection;
		return this;
	}

	public Map<String, Serializable> toMap() {
		Map<String, Serializable> output = new HashMap<>();

		if (batteryInfo != null) {
			// Copied into a HashMap, which is Serializable, so it can be stored as a value of the
			// output map.
			HashMap<String, Serializable> batteryInfoMap = new HashMap<>(batteryInfo.toMap());
			output.put("battery_info", batteryInfoMap);
		}

		// For example, batteryState 2 and powerConnection 4 give battery_state "ok" and
		// power_connected "disconnected".
		switch (batteryState) {
			case 1:
				output.put("battery_state", "low");
				break;
			case 2:
				output.put("battery_state", "ok");
				break;
			default:
				break;
		}

		switch (powerConnection) {
			case 3:
				output.put("power_connected", "connected");
				break;
			case 4:
				output.put("power_connected", "disconnected");
				break;
			default:
				break;
		}

		return output;
	}

	/**
	 * Returns the time in millis that the event was triggered
	 *
	 * @return Event timestamp in millis
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * A code outside the known range leaves that builder field unset, so the built message has the
	 * field's default.
	 */
	public LocationProtos.BatteryEventData toProto() {
		LocationProtos.BatteryEventData.Builder builder = LocationProtos.BatteryEventData.newBuilder();
		if(batteryInfo != null) {
			builder.setBatteryInfo(batteryInfo.toProto());
		}
		switch (batteryState) {
			case 1:
				builder.setBatteryState(LocationProtos.BatteryEventData.BatteryState.BATTERY_LOW);
				break;
			case 2:
				builder.setBatteryState(LocationProtos.BatteryEventData.BatteryState.BATTERY_OKAY);
				break;
			default:
				break;
		}

		switch (powerConnection) {
			case 3:
				builder.setPowerConnection(LocationProtos.BatteryEventData.PowerConnection.POWER_CONNECTED);
				break;
			case 4:
				builder.setPowerConnection(LocationProtos.BatteryEventData.PowerConnection.POWER_DISCONNECTED);
				break;
			default:
				break;
		}
		return builder.build();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BatteryEvent that = (BatteryEvent) o;

		if (powerConnection != that.powerConnection) {
			return false;
		}
		if (batteryState != that.batteryState) {
			return false;
		}
		return batteryInfo != null ? batteryInfo.equals(that.batteryInfo) : that.batteryInfo == null;

	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal events always hash alike.
		int result = batteryInfo != null ? batteryInfo.hashCode() : 0;
		result = 31 * result + powerConnection;
		result = 31 * result + batteryState;
		return result;
	}

	@Override
	public String toString() {
		// The power connection text appears under the label batteryConnection.
		return "BatteryEvent{" +
			"batteryInfo=" + (batteryInfo != null ? batteryInfo.toString() : "null") +
			", batteryConnection=" + powerConnectionText() +
			", batteryState=" + batteryStateText() +
			'}';
	}
}
