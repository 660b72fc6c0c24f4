/*
 * Mutable holder for one outdoor observation: a device location, a Wi-Fi scan with its timestamp,
 * and a resolved address. Each field is optional and stays null until set.
 * OutdoorFingerprintMapper fills and reads these fields through the setters and getters. equals
 * and hashCode cover all four fields, and toString shows the scan in a compact form.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.models.SerializableAddress;

import java.util.Collection;
import java.util.Date;

public class OutdoorFingerprint {

	private android.location.Location location;

	private Collection<NetworkScanResult> wifiScan;

	/**
	 * Epoch millis of the scan, rendered through Date by toString.
	 */
	private Long wifiTimestamp;

	private SerializableAddress address;

	/**
	 * Get a list of all networks in an compressed and humanly readable format
	 *
	 * @return Scan results readable format
	 */
	private String wifiScanToString() {
		// Builds text such as [ssidA(bssidA), ssidB(bssidB)]. An empty scan gives [] and a null
		// scan gives null.
		if (wifiScan == null) {
			return "null";
		}

		StringBuilder output = new StringBuilder();
		output.append("[");

		for (NetworkScanResult sr : wifiScan) {
			output.append(sr.getSsid())
					.append("(")
					.append(sr.getBssid())
					.append("), ");
		}

		// Every entry ends with ", ", so cutting from the last comma removes only the final
		// separator.
		if (!wifiScan.isEmpty()) {
			output.delete(output.lastIndexOf(","), output.length());
		}
		output.append("]");

		return output.toString();
	}

	public android.location.Location getLocation() {
		return location;
	}

	public void setLocation(android.location.Location location) {
		this.location = location;
	}

	public void setAddress(SerializableAddress address) {
		this.address = address;
	}


	public void setWifiTimestamp(Long timestamp) {
		this.wifiTimestamp = timestamp;
	}

	public void setWifiScan(Collection<NetworkScanResult> networks) {
		this.wifiScan = networks;
	}

	public Collection<NetworkScanResult> getWifiScan() {
		return wifiScan;
	}

	Long getWifiTimestamp() {
		return wifiTimestamp;
	}

	public SerializableAddress getAddress() {
		return address;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		OutdoorFingerprint that = (OutdoorFingerprint) o;

		// A null field matches only null. The scan comparison uses the collection's own equals, so
		// whether order matters depends on the collection type.
		return (location != null ? location.equals(that.location) : that.location == null)
				&& (wifiScan != null ? wifiScan.equals(that.wifiScan) : that.wifiScan == null)
				&& (wifiTimestamp != null ? wifiTimestamp.equals(that.wifiTimestamp) : that.wifiTimestamp == null)
				&& (address != null ? address.equals(that.address) : that.address == null);


	}

	@Override
	public int hashCode() {
		int result = location != null ? location.hashCode() : 0;
		result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
		result = 31 * result + (wifiTimestamp != null ? wifiTimestamp.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "OutdoorFingerprint{" +
				"gpsLocation=" + (location != null ? location.toString() : "null") +
				", wifiScan=" + wifiScanToString() +
				", wifiTimestamp=" + (wifiTimestamp != null ? new Date(wifiTimestamp).toString() : "null") +
				", address=" + (address != null ? address.toString() : "null") +
				'}';
	}
}
