/*
 * Holds a task's place as coordinates plus an optional address and radius, and supports Parcel
 * transport and value equality. The radius gets a 0/1 presence byte in the Parcel so null survives
 * the round trip. equals and hashCode cover the same four fields.
 */
package com.elralix.android.client.app.entity.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskLocation implements Parcelable {
	public static final int DEFAULT_RADIUS = 150;

	/**
	 * Nullable; writeToParcel stores it only after a presence byte.
	 */
	public Integer radius;

	public String address;

	public double lat;

	public double lng;

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor below: presence byte, radius, address,
	 * lat, lng.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		if (this.radius == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.radius);
		}
		dest.writeString(this.address);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
	}

	public TaskLocation() {}

	protected TaskLocation(Parcel in) {
		if (in.readByte() == 0) {
			this.radius = null;
		} else {
			this.radius = in.readInt();
		}
		this.address = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();
	}

	public static final Parcelable.Creator<TaskLocation> CREATOR =
			new Parcelable.Creator<TaskLocation>() {
				public TaskLocation createFromParcel(Parcel source) {
					return new TaskLocation(source);
				}

				public TaskLocation[] newArray(int size) {
					return new TaskLocation[size];
				}
			};

	@Override public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TaskLocation that = (TaskLocation) o;

		// Uses Double.compare rather than == so that NaN equals NaN and 0.0 differs from -0.0,
		// which keeps equals consistent with the bit-based hashing in hashCode.
		if (Double.compare(that.lat, lat) != 0) {
			return false;
		}
		if (Double.compare(that.lng, lng) != 0) {
			return false;
		}
		if (radius != null ? !radius.equals(that.radius) : that.radius != null) {
			return false;
		}
		return address != null ? address.equals(that.address) : that.address == null;
	}

	@Override public int hashCode() {
		int result;
		long temp;
		result = radius != null ? radius.hashCode() : 0;
		result = 31 * result + (address != null ? address.hashCode() : 0);
		// Folds the 64 bits of each double into an int by XORing the high half onto the low half,
		// the same scheme Double.hashCode uses.
		temp = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override public String toString() {
		return "TaskLocation{" + "radius=" + radius + ", address='" + address + '\'' + ", lat=" +
				lat + ", lng=" + lng + '}';
	}
}
