/*
 * Adds tracker, rule, track and location data to a history entry. ruleId is boxed and may stay
 * null, while trackerId and trackId are primitives that default to 0. toString prints these fields
 * before the inherited ones.
 */
package com.elralix.android.client.app.entity.history;

import com.elralix.android.client.app.entity.tracker.LocationAddress;

/**
 * Tracker history entry.
 */
public class TrackerHistoryEntry extends HistoryEntry {

	// Tracker id
	public int trackerId;
	public Integer ruleId;

	public int trackId;

	/**
	 * Tracker location.
	 */
	public LocationAddress location;


	@Override
	public String toString() {
		return "TrackerHistoryEntry{" +
				"trackerId=" + trackerId +
				", ruleId=" + ruleId +
				", trackId=" + trackId +
				", location=" + location +
				'}' + " " + super.toString();
	}
}
