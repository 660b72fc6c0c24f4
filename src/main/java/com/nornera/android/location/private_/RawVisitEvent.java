/*
 * Collects a visit's OutdoorFingerprints in insertion order, so the last one added counts as the
 * latest.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.Event;

import java.util.ArrayList;
import java.util.List;

public class RawVisitEvent
	implements Event {

	/**
	 * Returned directly by getFingerprints, so callers work on this same list.
	 */
	private List<OutdoorFingerprint> fingerprints;

	public RawVisitEvent() {
		this.fingerprints = new ArrayList<>();
	}

	/**
	 * The start fingerprint is stored first, so getLatestFingerprint returns the end fingerprint.
	 */
	RawVisitEvent(@NonNull OutdoorFingerprint startFingerprint,
				  @NonNull OutdoorFingerprint endFingerprint) {
		this.fingerprints = new ArrayList<>();
		this.fingerprints.add(startFingerprint);
		this.fingerprints.add(endFingerprint);
	}

	List<OutdoorFingerprint> getFingerprints() {
		return fingerprints;
	}

	public void addFingerprint(@NonNull OutdoorFingerprint fingerprint) {
		fingerprints.add(fingerprint);
	}

	@NonNull
	OutdoorFingerprint getLatestFingerprint() {
		OutdoorFingerprint fp;
		if (fingerprints.isEmpty()) {
			fp = new OutdoorFingerprint();
			fingerprints.add(fp);
		} else {
			fp = fingerprints.get(fingerprints.size() - 1);
		}
		return fp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RawVisitEvent that = (RawVisitEvent) o;

		// List equality compares the fingerprints pairwise, in order.
		return fingerprints != null ? fingerprints.equals(that.fingerprints) : that.fingerprints == null;
	}

	@Override
	public int hashCode() {
		return fingerprints != null ? fingerprints.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "RawVisitEvent{" +
			"mFingerprints=" + fingerprints +
			'}';
	}
}
