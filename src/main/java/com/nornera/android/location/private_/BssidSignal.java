/*
 * Holds one Wi-Fi access point reading as a 48-bit MAC address packed into a long, plus a signal
 * level, built from a NetworkScanResult. The nested codec turns a colon-separated hex MAC string
 * into that long and back again. Ordering, equality and hashing use only the MAC, so two readings
 * of the same access point at different levels compare equal.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class BssidSignal implements Comparable {

	private final long macAddress;

	private final int signalLevel;

	static class MacAddressCodec {

		private static byte hexDigitValue(char digit) {
			if ('0' <= digit && digit <= '9') {
				return (byte)(digit - '0');
			} else if ('a' <= digit && digit <= 'f') {
				return (byte)(digit - 'a' + 10);
			} else if ('A' <= digit && digit <= 'F') {
				return (byte)(digit - 'A' + 10);
			} else {
				return 0;
			}
		}

		private static byte hexPairValue(char highDigit, char lowDigit) {
			return (byte)((hexDigitValue(highDigit) << 4) | hexDigitValue(lowDigit));
		}

		/**
		 * Reads two hex digits at offsets 0, 3, 6 and so on up to 15, skipping the separators. For
		 * example, "01:02:03:04:05:06" gives 0x010203040506. A string shorter than 6 characters
		 * yields 0, and any non-hex digit counts as 0.
		 */
		static long parseMac(String mac) {
			long value = 0;

			if (mac.length() >= 6) {
				for (int byteOffset = 0; byteOffset < 6; byteOffset += 1) {
					// The 0xFF mask stops a byte of 0x80 or above from sign-extending over the
					// bytes already shifted in.
					value = (value << 8) | (hexPairValue(mac.charAt(byteOffset * 3), mac.charAt(byteOffset * 3 + 1)) & 0xFFL);
				}
			}

			return value;
		}

		static String formatMac(long mac) {
			StringBuilder output = new StringBuilder();

			// Emits the highest byte first, in uppercase, with colons between bytes, which
			// reverses parseMac for the same six bytes.
			for (int byteOffset = 5; byteOffset >= 0; --byteOffset) {
				output.append(String.format("%02X", (mac >> (byteOffset * 8)) & 0xFFL));
				if (byteOffset != 0) {
					output.append(':');
				}
			}

			return output.toString();
		}
	}

	private BssidSignal(String bssid, int signalLevel) {
		this.macAddress = MacAddressCodec.parseMac(bssid);
		this.signalLevel = signalLevel;
	}

	static BssidSignal fromScanResult(NetworkScanResult scanResult) {
		return new BssidSignal(scanResult.getBssid(), scanResult.getLevel());
	}

	public int compareByMac(@NonNull BssidSignal that) {
		final long delta = this.macAddress - that.macAddress;
		return Long.signum(delta);
	}

	public LocationProtos.WifiSignal toProto() {
		return LocationProtos.WifiSignal
				.newBuilder()
				.setMac(macAddress)
				.setLevel(signalLevel)
				.build();
	}

	public Map<String, Serializable> toMap() {
		Map<String, Serializable> mappedBssidSignal = new HashMap<>();
		mappedBssidSignal.put("mac", macAddress);
		mappedBssidSignal.put("level", signalLevel);
		return mappedBssidSignal;
	}

	@Override
	public int compareTo(@NonNull Object obj) {
		BssidSignal that = (BssidSignal)obj;
		return this.compareByMac(that);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (obj instanceof BssidSignal) {
			final BssidSignal that = (BssidSignal)obj;
			return Long.signum(this.macAddress - that.macAddress) == 0;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together as Long.hashCode does, offset by 31. It depends
		// only on the MAC, matching equals.
		return 31 + (int)(macAddress ^ (macAddress >>> 32));
	}

	@Override
	public String toString() {
		return MacAddressCodec.formatMac(macAddress) + " (" + signalLevel + ")";
	}

}
