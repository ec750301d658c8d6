/*
 * Models a task bound to a tracker, with its time window, location, status, tags and optional
 * form, and moves it between Android components through Parcel. writeToParcel and the Parcel
 * constructor must stay in lockstep. Each nullable Integer and the tags list is preceded by a 0/1
 * presence byte, enums travel as ordinals, and DateTime values travel as Serializable. Subclasses
 * append their own fields after these. equals and hashCode cover the same set of fields, and the
 * edit and reassign checks delegate their status rule to TaskFilterType.unfinished.
 */
package com.elralix.android.client.app.entity.task;

import app.core.DisplayFormatter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elralix.android.client.app.entity.task.form.Form;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TaskEntry implements Parcelable {

	/**
	 * Task kind. It must be non-null when parceling, because writeToParcel takes its ordinal.
	 */
	public TaskType type;

	public Integer id;

	public Integer userId;

	public Integer trackerId;

	public Integer parentId;

	public Integer order;

	public String externalId;

	public String label;

	public String description;

	public TaskLocation location;

    /**
     * Bounds of the task period. The factories set them to the first and last second of the
     * current day.
     */
    public DateTime from;
    public DateTime to;

    /**
     * Creates an unsaved task (id 0) of type task, with status unassigned and zeroed durations. A
     * non-null form also supplies formTemplateId, while a null form leaves both fields null.
     */
    public static TaskEntry createTaskEntry(String label, Form form) {
        TaskEntry entry = new TaskEntry();
        entry.id = 0;
        entry.type = TaskType.task;
        entry.label = label;
        entry.status = TaskStatus.unassigned;
        entry.description = "";

        entry.from = DateTime.now().withTimeAtStartOfDay();
        // One day minus a second: from at 00:00:00 today gives to at 23:59:59 today.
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

    /**
     * Formats both bounds with DisplayFormatter and joins them with a spaced hyphen, as "<from> -
     * <to>".
     */
    public String formatPeriod(Context context) {
        String dateFrom = DisplayFormatter.formatDateWithTimeParens(from, context);
        String dateTo = DisplayFormatter.formatDateWithTimeParens(to, context);
        return MessageFormat.format("{0} - {1}", dateFrom, dateTo);
    }

    /**
     * True only when the period ends in the future, the status is set and not finished, and the
     * status is not arrived. The to field must be non-null, or this throws NullPointerException.
     */
    public boolean canBeReassigned() {
		// The unfinished filter rejects a null status first, so the status.equals call after it
		// never sees null.
		return to.isAfterNow() && TaskFilterType.unfinished.allows(this) && !status.equals(TaskStatus.arrived);
	}

	/**
	 * Same status rule as canBeReassigned but without the time check, so an entry whose period has
	 * passed can still be edited.
	 */
	public boolean canBeEdit() {
		return TaskFilterType.unfinished.allows(this) && !status.equals(TaskStatus.arrived);
	}

	/**
	 * Defaults to 0, like minArrivalDuration and minStayDuration. These primitive fields go into
	 * the Parcel without a presence byte.
	 */
	public int maxDelay = 0;

	public DateTime arrivalDate;

	public int minArrivalDuration = 0;

	public int minStayDuration = 0;

	/**
	 * Nullable, unlike the minimum durations, so it gets a presence byte in the Parcel.
	 */
	public Integer stayDuration;

	public TaskStatus status;

	public DateTime statusChangeDate;

	public String origin;

	public DateTime creationDate;

	public List<Integer> tags;

	public Form form;

	public Integer formTemplateId;

	public DateTime syncDate;

	public TaskEntry() {}

	/**
	 * Copies all fields but builds a new list for tags, so the copy can change its tags without
	 * touching src. Location, form and the other objects stay shared.
	 */
	public TaskEntry(final TaskEntry src) {
		super();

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
		// A null tags list stays null instead of becoming an empty list.
		if (src.tags != null) {
			tags = new ArrayList<>(src.tags);
		}
		form = src.form;
		syncDate = src.syncDate;
		formTemplateId = src.formTemplateId;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		// Ordinal encoding: the reader indexes TaskType.values() with this number, so reordering
		// the enum's constants changes how parceled values decode.
		dest.writeInt(this.type.ordinal());
		// Presence byte: 0 means null, and 1 means an int follows. The Parcel constructor reads
		// the same byte to decide which case applies.
		if (this.id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.id);
		}
		if (this.userId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.userId);
		}
		if (this.trackerId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.trackerId);
		}
		if (this.parentId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.parentId);
		}
		if (this.order == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.order);
		}
		dest.writeString(this.externalId);
		dest.writeString(this.label);
		dest.writeString(this.description);
		// location is written as a Parcelable and read back with its own class loader;
		// writeParcelable accepts null.
		dest.writeParcelable(this.location, flags);
		// DateTime values go through Java serialization, and a null value reads back as null.
		dest.writeSerializable(this.from);
		dest.writeSerializable(this.to);
		dest.writeInt(this.maxDelay);
		dest.writeSerializable(this.arrivalDate);
		dest.writeInt(this.minArrivalDuration);
		dest.writeInt(this.minStayDuration);
		if (this.stayDuration == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.stayDuration);
		}
		// status is written by ordinal, so like type it must be non-null here.
		dest.writeInt(this.status.ordinal());
		dest.writeSerializable(this.statusChangeDate);
		dest.writeString(this.origin);
		dest.writeSerializable(this.creationDate);
		if (this.tags == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeList(this.tags);
		}
		dest.writeParcelable(this.form, flags);
		if (this.formTemplateId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.formTemplateId);
		}
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel writes them. A field added on one
	 * side must be added at the same position on the other, and subclasses read their own fields
	 * only after this constructor returns.
	 */
	protected TaskEntry(Parcel in) {
		// Maps the stored ordinal back to a constant; an ordinal outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		this.type = TaskType.values()[in.readInt()];
		if (in.readByte() == 0) {
			this.id = null;
		} else {
			this.id = in.readInt();
		}
		if (in.readByte() == 0) {
			this.userId = null;
		} else {
			this.userId = in.readInt();
		}
		if (in.readByte() == 0) {
			this.trackerId = null;
		} else {
			this.trackerId = in.readInt();
		}
		if (in.readByte() == 0) {
			this.parentId = null;
		} else {
			this.parentId = in.readInt();
		}
		if (in.readByte() == 0) {
			this.order = null;
		} else {
			this.order = in.readInt();
		}
		this.externalId = in.readString();
		this.label = in.readString();
		this.description = in.readString();
		this.location = in.readParcelable(TaskLocation.class.getClassLoader());
		this.from = (DateTime) in.readSerializable();
		this.to = (DateTime) in.readSerializable();
		this.maxDelay = in.readInt();
		this.arrivalDate = (DateTime) in.readSerializable();
		this.minArrivalDuration = in.readInt();
		this.minStayDuration = in.readInt();
		if (in.readByte() == 0) {
			this.stayDuration = null;
		} else {
			this.stayDuration = in.readInt();
		}
		this.status = TaskStatus.values()[in.readInt()];
		this.statusChangeDate = (DateTime) in.readSerializable();
		this.origin = in.readString();
		this.creationDate = (DateTime) in.readSerializable();
		if (in.readByte() == 0) {
			tags = null;
		} else {
			// A fresh list is filled by readList, using the Integer class loader for its elements.
			tags = new ArrayList<Integer>();
			in.readList(tags, Integer.class.getClassLoader());
		}
		this.form = in.readParcelable(Form.class.getClassLoader());
		if (in.readByte() == 0) {
			this.formTemplateId = null;
		} else {
			this.formTemplateId = in.readInt();
		}
	}

	public static final Parcelable.Creator<TaskEntry> CREATOR = new Parcelable.Creator<TaskEntry>() {
		public TaskEntry createFromParcel(Parcel source) {
			return new TaskEntry(source);
		}

		public TaskEntry[] newArray(int size) {
			return new TaskEntry[size];
		}
	};

	/**
	 * Compares field by field and treats two nulls as equal. The getClass check means a TaskEntry
	 * never equals a RouteStartEndTaskEntry, even with identical base fields.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TaskEntry taskEntry = (TaskEntry) o;

		// Primitive ints and enums compare with !=. Enum constants are singletons, so identity is
		// correct for type and status.
		if (maxDelay != taskEntry.maxDelay) {
			return false;
		}
		if (minArrivalDuration != taskEntry.minArrivalDuration) {
			return false;
		}
		if (minStayDuration != taskEntry.minStayDuration) {
			return false;
		}
		if (type != taskEntry.type) {
			return false;
		}
		if (id != null ? !id.equals(taskEntry.id) : taskEntry.id != null) {
			return false;
		}
		if (userId != null ? !userId.equals(taskEntry.userId) : taskEntry.userId != null) {
			return false;
		}
		if (trackerId != null ? !trackerId.equals(taskEntry.trackerId) :
				taskEntry.trackerId != null) {
			return false;
		}
		if (parentId != null ? !parentId.equals(taskEntry.parentId) : taskEntry.parentId != null) {
			return false;
		}
		if (order != null ? !order.equals(taskEntry.order) : taskEntry.order != null) {
			return false;
		}
		if (externalId != null ? !externalId.equals(taskEntry.externalId) :
				taskEntry.externalId != null) {
			return false;
		}
		if (label != null ? !label.equals(taskEntry.label) : taskEntry.label != null) {
			return false;
		}
		if (description != null ? !description.equals(taskEntry.description) :
				taskEntry.description != null) {
			return false;
		}
		if (location != null ? !location.equals(taskEntry.location) : taskEntry.location != null) {
			return false;
		}
		if (from != null ? !from.equals(taskEntry.from) : taskEntry.from != null) {
			return false;
		}
		if (to != null ? !to.equals(taskEntry.to) : taskEntry.to != null) {
			return false;
		}
		if (arrivalDate != null ? !arrivalDate.equals(taskEntry.arrivalDate) :
				taskEntry.arrivalDate != null) {
			return false;
		}
		if (stayDuration != null ? !stayDuration.equals(taskEntry.stayDuration) :
				taskEntry.stayDuration != null) {
			return false;
		}
		if (status != taskEntry.status) {
			return false;
		}
		if (statusChangeDate != null ? !statusChangeDate.equals(taskEntry.statusChangeDate) :
				taskEntry.statusChangeDate != null) {
			return false;
		}
		if (origin != null ? !origin.equals(taskEntry.origin) : taskEntry.origin != null) {
			return false;
		}
		if (creationDate != null ? !creationDate.equals(taskEntry.creationDate) :
				taskEntry.creationDate != null) {
			return false;
		}
		if (tags != null ? !tags.equals(taskEntry.tags) : taskEntry.tags != null) {
			return false;
		}
		if (form != null ? !form.equals(taskEntry.form) : taskEntry.form != null) {
			return false;
		}
		if (formTemplateId != null ? !formTemplateId.equals(taskEntry.formTemplateId) :
				taskEntry.formTemplateId != null) {
			return false;
		}
		return syncDate != null ? syncDate.equals(taskEntry.syncDate) : taskEntry.syncDate == null;
	}

	/**
	 * Combines the same fields that equals compares, multiplying the running total by 31 and using
	 * 0 for null, so equal entries give equal hashes.
	 */
	@Override public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (trackerId != null ? trackerId.hashCode() : 0);
		result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
		result = 31 * result + (order != null ? order.hashCode() : 0);
		result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (location != null ? location.hashCode() : 0);
		result = 31 * result + (from != null ? from.hashCode() : 0);
		result = 31 * result + (to != null ? to.hashCode() : 0);
		result = 31 * result + maxDelay;
		result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
		result = 31 * result + minArrivalDuration;
		result = 31 * result + minStayDuration;
		result = 31 * result + (stayDuration != null ? stayDuration.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (statusChangeDate != null ? statusChangeDate.hashCode() : 0);
		result = 31 * result + (origin != null ? origin.hashCode() : 0);
		result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		result = 31 * result + (form != null ? form.hashCode() : 0);
		result = 31 * result + (formTemplateId != null ? formTemplateId.hashCode() : 0);
		result = 31 * result + (syncDate != null ? syncDate.hashCode() : 0);
		return result;
	}

	@Override public String toString() {
		return "TaskEntry{" + "type=" + type + ", id=" + id + ", userId=" + userId + ", trackerId=" +
				trackerId + ", parentId=" + parentId + ", order=" + order + ", externalId='" +
				externalId + '\'' + ", label='" + label + '\'' + ", description='" + description +
				'\'' + ", location=" + location + ", from=" + from + ", to=" + to + ", maxDelay=" +
				maxDelay + ", arrivalDate=" + arrivalDate + ", minArrivalDuration=" +
				minArrivalDuration + ", minStayDuration=" + minStayDuration + ", stayDuration=" +
				stayDuration + ", status=" + status + ", statusChangeDate=" + statusChangeDate +
				", origin='" + origin + '\'' + ", creationDate=" + creationDate + ", tags=" + tags +
				", form=" + form + ", formTemplateId=" + formTemplateId + ", syncDate=" + syncDate +
				'}';
	}
}
