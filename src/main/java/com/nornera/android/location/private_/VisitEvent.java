/*
 * Wraps a RawVisitEvent with an event type, a time zone and a timestamp, and compareTo orders
 * visit events by that timestamp. The type defaults to "localization" and the timestamp to the
 * construction time, unless the copy constructor or the setters override them. getFingerprint
 * reaches through to the raw event's latest fingerprint.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.Date;

public class VisitEvent
	implements Comparable {

	private RawVisitEvent rawVisitEvent;

	private String timeZone;

	private long timestamp;

	@NonNull
	private String eventType;

	public VisitEvent() {
		this.eventType = "localization";
		this.timestamp = System.currentTimeMillis();
	}

	VisitEvent(RawVisitEvent rawVisitEvent, @NonNull String eventType) {
		this.rawVisitEvent = rawVisitEvent;
		this.eventType = eventType;
		this.timestamp = System.currentTimeMillis();
	}

	public VisitEvent(VisitEvent event) {
		if (event != null) {
			// Shares the same RawVisitEvent reference rather than copying its fingerprints.
			this.rawVisitEvent = event.getRawVisitEvent();

			this.timeZone = event.getTimeZone();

			this.eventType = event.getEventType();
			this.timestamp = event.getTimestamp();
		} else {
			// With a null source, the timestamp stays 0 and the raw event and time zone stay null.
			this.eventType = "localization";
		}
	}

	RawVisitEvent getRawVisitEvent() {
		return rawVisitEvent;
	}

	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}

	public void setRawVisitEvent(RawVisitEvent rawVisitEvent){
		this.rawVisitEvent = rawVisitEvent;
	}

	public void setTimeZone(String timeZone){
		this.timeZone = timeZone;
	}

	@NonNull
	OutdoorFingerprint getFingerprint() {
		// Needs a raw event to be set first; with none, this dereferences null.
		return rawVisitEvent.getLatestFingerprint();
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	String getTimeZone() {
		return timeZone;
	}

	@Override
	public int compareTo(@NonNull Object anotherEvent) {
		// An argument that is not a VisitEvent compares as 0.
		return anotherEvent instanceof VisitEvent ? Long.compare(this.timestamp, ((VisitEvent)anotherEvent).timestamp) : 0;
	}

	String getEventType() {
		return eventType;
	}

	long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		VisitEvent event = (VisitEvent) o;

		// eventType is dereferenced without a check here and in hashCode, so it must be non-null.
		return timestamp == event.timestamp
				&& (rawVisitEvent != null ? rawVisitEvent.equals(event.rawVisitEvent) : event.rawVisitEvent == null)
				&& (timeZone != null ? timeZone.equals(event.timeZone) : event.timeZone == null)
				&& eventType.equals(event.eventType);
	}

	@Override
	public int hashCode() {
		int result = rawVisitEvent != null ? rawVisitEvent.hashCode() : 0;
		result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
		result = 31 * result + eventType.hashCode();
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "VisitEvent{" +
			"mRawVisitEvent=" + (rawVisitEvent != null ? rawVisitEvent.toString() : "null") +
			", mVisitTimeZone=" + (timeZone != null ? timeZone : "null") +
			", mEventType=" + eventType +
			", mEventTimestamp=" + new Date(timestamp).toString() +
			'}';
	}

}
