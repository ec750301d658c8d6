/*
 * Event record with a long id, event name, message, read flag, time, extra metadata and attached
 * files. Its toString prints these fields and then appends the inherited identifier output.
 */
package com.elralix.android.client.app.entity.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elralix.android.commons.entity.AbstractIdentifiableLong;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Universal history entry object.
 */
public class HistoryEntry extends AbstractIdentifiableLong {

	public String event;
	public String message;

	/**
	 * Jackson maps the JSON key is_read to this field. Because the field is primitive, a missing
	 * key leaves it false.
	 */
	@JsonProperty("is_read")
	public boolean read;

	public DateTime time;
	public HistoryExtraObject extra;

	@JsonProperty("files")
	public List<HistoryFile> files;

	@Override
	public String toString() {
		return "HistoryEntry{" +
				"event='" + event + '\'' +
				", message='" + message + '\'' +
				", read=" + read +
				", time=" + time +
				", extra=" + extra +
				'}' + " " + super.toString();
	}
}
