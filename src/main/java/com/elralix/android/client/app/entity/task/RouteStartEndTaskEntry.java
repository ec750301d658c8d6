/*
 * Builds and carries route tasks, which are TaskEntry objects with an optional list of checkpoint
 * ids. The factory methods fill in new entries whose period spans the current local day. The copy
 * constructor duplicates an existing route. The Parcel methods append checkpoint_ids after
 * everything TaskEntry writes, so the Parcel constructor must call super(in) first to consume the
 * base fields in the same order before reading the list.
 */
package com.elralix.android.client.app.entity.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elralix.android.client.app.entity.task.form.Form;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class RouteStartEndTaskEntry extends TaskEntry implements Parcelable {
	/**
	 * Ids of the checkpoints on this route. It may be null, and the Parcel format keeps null
	 * distinct from an empty list.
	 */
	public List<Integer> checkpoint_ids;

	/**
	 * Returns a plain TaskEntry of type checkpoint, not a RouteStartEndTaskEntry, so the result
	 * has no checkpoint_ids. With a null form, form and formTemplateId both stay null.
	 */
	public static TaskEntry createNewCheckpoint(String label, Form form, Integer trackerId, TaskStatus status) {
		TaskEntry entry = new TaskEntry();
		entry.id = 0;
		entry.trackerId = trackerId;
		entry.type = TaskType.checkpoint;
		entry.label = label;
		entry.status = status;
		entry.description = "";

		// The period covers today: at 14:30, from becomes 00:00:00 today and to becomes 23:59:59
		// of the same day.
		entry.from = DateTime.now().withTimeAtStartOfDay();
		entry.to = entry.from.plusDays(1).minusSeconds(1);

		entry.stayDuration = 0;
		entry.minArrivalDuration = 0;
		entry.minStayDuration = 0;


		if (form != null) {
			entry.form = form;
			entry.formTemplateId = form.getTemplateId();
		}

		return entry;
	}

	public RouteStartEndTaskEntry() {
	}

	/**
	 * Copies every field by reference, including the checkpoint_ids and tags lists, so changes to
	 * either list show in both entries. TaskEntry's own copy constructor instead puts tags into a
	 * new list.
	 */
	public RouteStartEndTaskEntry(RouteStartEndTaskEntry src) {
		super();

		this.checkpoint_ids = src.checkpoint_ids;
		type = src.type;
		id = src.id;
		userId = src.userId;
		trackerId = src.trackerId;
		parentId = src.parentId;
		order = src.order;
		externalId = src.externalId;
		label = src.label;
		description = src.description;
		location = src.location;
		from = src.from;
		to = src.to;
		maxDelay = src.maxDelay;
		arrivalDate = src.arrivalDate;
		minArrivalDuration = src.minArrivalDuration;
		minStayDuration = src.minStayDuration;
		stayDuration = src.stayDuration;
		status = src.status;
		statusChangeDate = src.statusChangeDate;
		origin = src.origin;
		creationDate = src.creationDate;
		tags = src.tags;
		form = src.form;
		syncDate = src.syncDate;
		formTemplateId = src.formTemplateId;
	}

	/**
	 * Creates an unsaved, unassigned route labelled with the localized newRoute string. Unlike the
	 * checkpoint factory, it leaves stayDuration null and the minimum durations at their field
	 * defaults of 0.
	 */
	public static RouteStartEndTaskEntry createNewTaskEntry(Context context) {
		RouteStartEndTaskEntry entry = new RouteStartEndTaskEntry();
		entry.id = 0;
		entry.type = TaskType.route;
		entry.label = context.getString(R.string.newRoute);
		entry.status = TaskStatus.unassigned;
		entry.description = "";

		entry.from = DateTime.now().withTimeAtStartOfDay();
		entry.to = entry.from.plusDays(1).minusSeconds(1);

		return entry;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A 0/1 marker byte precedes the list so the reader can restore null rather than an empty
		// list.
		if (checkpoint_ids == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(checkpoint_ids);
		}
	}

	protected RouteStartEndTaskEntry(Parcel in) {
		super(in);
		if (in.readByte() == 0) {
			checkpoint_ids = null;
		} else {
			checkpoint_ids = new ArrayList<Integer>();
			// readList fills the list created just above, resolving elements with the Integer
			// class loader.
			in.readList(checkpoint_ids, Integer.class.getClassLoader());
		}
	}

	public static final Parcelable.Creator<RouteStartEndTaskEntry> CREATOR =
			new Parcelable.Creator<RouteStartEndTaskEntry>() {
				public RouteStartEndTaskEntry createFromParcel(Parcel source) {
					return new RouteStartEndTaskEntry(source);
				}

				public RouteStartEndTaskEntry[] newArray(int size) {
					return new RouteStartEndTaskEntry[size];
				}
			};

	@Override public String toString() {
		return "RouteStartEndTaskEntry{" + "type=" + type + ", id=" + id + ", userId=" + userId +
				", trackerId=" + trackerId + ", parentId=" + parentId + ", order=" + order +
				", externalId='" + externalId + '\'' + ", label='" + label + '\'' +
				", description='" + description + '\'' + ", location=" + location + ", from=" +
				from + ", to=" + to + ", maxDelay=" + maxDelay + ", arrivalDate=" + arrivalDate +
				", minArrivalDuration=" + minArrivalDuration + ", minStayDuration=" +
				minStayDuration + ", stayDuration=" + stayDuration + ", status=" + status +
				", statusChangeDate=" + statusChangeDate + ", origin='" + origin + '\'' +
				", creationDate=" + creationDate + ", syncDate=" + syncDate + ", checkpoint_ids=" +
				checkpoint_ids + '}';
	}
}
