/*
 * Holds one billing plan and lets it cross Android component boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. Each
 * nullable number is preceded by a presence byte, and each nullable Boolean is packed into a
 * single three-state byte. The is...Enabled checks only look for fixed strings in features.
 */
package com.elralix.android.client.app.entity.billing;

import app.core.RepeatMode;

import android.os.Parcel;
import android.os.Parcelable;

import com.elralix.android.commons.entity.AbstractIdentifiable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Period;

public class TariffEntity extends AbstractIdentifiable implements Parcelable {

	public List<String> features = new ArrayList<>();

	public String name;
	public Integer groupId;
	public Boolean active;
	public RepeatMode type;
	public Double price;
	public Double earlyChangePrice;
	public Integer deviceLimit;
	public Boolean hasReports;
	public Period storePeriod;
	public Boolean paasFree;

	public TariffEntity() {}


	/**
	 * True only when features holds exactly "chat"; List.contains compares with equals, so case
	 * and surrounding spaces matter. The two checks below work the same way.
	 */
	public boolean isChatEnabled() {
		return features.contains("chat");
	}

	public boolean isStatusesEnabled() {
		return features.contains("statuses");
	}

	public boolean isTasksEnabled() {
		return features.contains("app_tasks");
	}

	@Override
	public String toString() {
		return "TariffEntity{" +
				"name='" + name + '\'' +
				", groupId=" + groupId +
				", active=" + active +
				", type=" + type +
				", price=" + price +
				", earlyChangePrice=" + earlyChangePrice +
				", deviceLimit=" + deviceLimit +
				", hasReports=" + hasReports +
				", storePeriod=" + storePeriod +
				", paasFree=" + paasFree +
				", features=" + features +
				"} " + super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		// A nullable number is written as a presence byte. 0 means null and nothing follows; 1
		// means the value follows. The constructor reads this byte first to decide whether to read
		// the value.
		if (groupId == null) dest.writeByte((byte) 0);
		else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.groupId);
		}
		// A nullable Boolean takes one byte with three states: 2 for null, 1 for true and 0 for
		// false. For example, active = false writes 0, which reads back as false.
		if (active == null) dest.writeByte((byte) 2);
		else dest.writeByte((byte) (active ? 1 : 0));
		// writeValue tags the object with its type so readValue can rebuild it, so type and
		// storePeriod need no separate presence byte.
		dest.writeValue(this.type);
		if (price == null) dest.writeByte((byte) 0);
		else {
			dest.writeByte((byte) 1);
			dest.writeDouble(price);
		}
		if (earlyChangePrice == null) dest.writeByte((byte) 0);
		else {
			dest.writeByte((byte) 1);
			dest.writeDouble(earlyChangePrice);
		}
		if (deviceLimit == null) dest.writeByte((byte) 0);
		else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.deviceLimit);
		}
		if (this.hasReports == null) dest.writeByte((byte) 2);
		else dest.writeByte((byte) (this.hasReports ? 1 : 0));
		dest.writeValue(this.storePeriod);
		if (this.paasFree == null) dest.writeByte((byte) 2);
		else dest.writeByte((byte) (this.paasFree ? 1 : 0));
	}

	/**
	 * Reads in the same order writeToParcel writes. Changing one side without the other shifts
	 * every later read and corrupts the remaining fields.
	 */
	protected TariffEntity(Parcel in) {
		this.name = in.readString();
		if (in.readByte() == 0) groupId = null;
		else groupId = in.readInt();
		byte temp = in.readByte();
		// Byte 2 restores null, 0 restores false, and any other value restores true.
		this.active = temp == 2 ? null : (temp != 0);
		this.type = (RepeatMode) in.readValue(RepeatMode.class.getClassLoader());
		if (in.readByte() == 0) price = null;
		else price = in.readDouble();
		if (in.readByte() == 0) earlyChangePrice = null;
		else earlyChangePrice = in.readDouble();
		if (in.readByte() == 0) deviceLimit = null;
		else deviceLimit = in.readInt();
		byte hasReportsVal = in.readByte();
		this.hasReports = hasReportsVal == 2 ? null : (hasReportsVal != 0);
		this.storePeriod = (Period) in.readValue(Period.class.getClassLoader());
		byte paasFreeVal = in.readByte();
		this.paasFree = paasFreeVal == 2 ? null : (paasFreeVal != 0);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel. newArray only allocates, so every slot
	 * starts null.
	 */
	public static final Creator<TariffEntity> CREATOR = new Creator<TariffEntity>() {
		@Override
		public TariffEntity createFromParcel(Parcel source) {
			return new TariffEntity(source);
		}

		@Override
		public TariffEntity[] newArray(int size) {
			return new TariffEntity[size];
		}
	};
}
