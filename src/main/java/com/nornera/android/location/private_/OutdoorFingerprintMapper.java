/*
 * Converts an OutdoorFingerprint to and from a flat JSONObject. The location uses the keys lat,
 * lng, acc and loc_time, the Wi-Fi scan uses bssids_time and scan_results, and the address is a
 * nested object. Each group is optional and is written or read as a whole. A JSONException at the
 * fingerprint level becomes InvalidMappingException, while failures inside the scan list are
 * swallowed.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.models.SerializableAddress;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OutdoorFingerprintMapper {

	private static final String LOG_TAG = Logger.makeTag(OutdoorFingerprintMapper.class);

	@NonNull
	static OutdoorFingerprint fromJson(JSONObject jsonObject)
			throws InvalidMappingException{
		try {
			OutdoorFingerprint fp = new OutdoorFingerprint();
			// The presence of lat alone decides this branch. lng, acc and loc_time must then
			// exist, or the whole mapping fails.
			if (jsonObject.has("lat")) {
				// The rebuilt Location always gets the provider "network", whatever provider
				// produced the original.
				android.location.Location gpsLocation = new android.location.Location("network");
				gpsLocation.setLatitude(jsonObject.getDouble("lat"));
				gpsLocation.setLongitude(jsonObject.getDouble("lng"));
				gpsLocation.setAccuracy((float) jsonObject.getDouble("acc"));
				gpsLocation.setTime(jsonObject.getLong("loc_time"));
				fp.setLocation(gpsLocation);
			}

			if (jsonObject.has("bssids_time")) {
				fp.setWifiTimestamp(jsonObject.getLong("bssids_time"));
				fp.setWifiScan(parseScanResults(jsonObject.getJSONArray("scan_results")));
			}

			if (jsonObject.has("address")) {
				SerializableAddress address = new SerializableAddress();
				address.parseFromJSON(jsonObject.getJSONObject("address"));
				fp.setAddress(address);
			}
			return fp;
		} catch (JSONException e) {
			throw new InvalidMappingException("OutdoorFingerprint serialization has failed", e);
		}
	}

	/**
	 * Stops at the first entry that fails to parse and keeps the entries read before it. For
	 * example, if the element at index 2 of five fails, the first two are returned.
	 */
	private static Collection<NetworkScanResult> parseScanResults(JSONArray arr) {
		Collection<NetworkScanResult> scanResults = new ArrayList<>();
		try {
			for (int i = 0; i < arr.length(); i++) {
				scanResults.add(new NetworkScanResult(arr.getJSONObject(i)));
			}
		} catch (JSONException | InvalidMappingException e) {
			//ignore
		}

		return scanResults;
	}

	/**
	 * Serializing behaves the same way: every entry after the first failure is dropped.
	 */
	static JSONArray toJsonArray(@NonNull Collection<NetworkScanResult> scanResults) {
		JSONArray scans = new JSONArray();
		try {
			for (NetworkScanResult sr : scanResults) {
				scans.put(sr.parseToJSON());
			}
		} catch (InvalidMappingException e) {
			//ignore
		}

		return scans;
	}

	static JSONObject toJson(@NonNull OutdoorFingerprint fp)
			throws InvalidMappingException{
		try {
			JSONObject jfp = new JSONObject();
			if (fp.getLocation() != null) {
				jfp.put("lat", fp.getLocation().getLatitude());
				jfp.put("lng", fp.getLocation().getLongitude());
				jfp.put("acc", fp.getLocation().getAccuracy());
				jfp.put("loc_time", fp.getLocation().getTime());
			}

			// Whether the Wi-Fi keys are written depends on the scan being non-null, not on the
			// timestamp.
			if (fp.getWifiScan() != null) {
				jfp.put("bssids_time", fp.getWifiTimestamp());
				jfp.put("scan_results", toJsonArray(fp.getWifiScan()));
			}

			SerializableAddress address = fp.getAddress();
			if (address != null) {
				jfp.put("address", address.parseToJSON());
			}
			return jfp;

		} catch (JSONException e) {
			throw new InvalidMappingException("OutdoorFingerprint serialization has failed", e);
		}
	}

}
