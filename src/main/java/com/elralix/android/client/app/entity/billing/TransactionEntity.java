/*
 * Read-only record of one balance movement. It holds the amount and bonus amount, the balance and
 * bonus before and after, the user, dealer and tracker involved, a type and subtype, and a
 * timestamp. The fields are protected and only have getters; nothing in this class assigns them.
 */
package com.elralix.android.client.app.entity.billing;

import app.TransactionType;

import org.joda.time.DateTime;

public class TransactionEntity {

	protected String description;
	protected TransactionType type;
	protected String subtype;
	protected DateTime timestamp;
	protected Integer userId;
	protected Integer dealerId;
	protected Integer trackerId;
	protected Double amount;
	protected Double newBalance;
	protected Double oldBalance;
	protected Double bonusAmount;
	protected Double newBonus;
	protected Double oldBonus;

	public Double getAmount() {
		return amount;
	}

	public Double getBonusAmount() {
		return bonusAmount;
	}

	public Integer getDealerId() {
		return dealerId;
	}

	public String getDescription() {
		return description;
	}

	public Double getNewBalance() {
		return newBalance;
	}

	public Double getNewBonus() {
		return newBonus;
	}

	public Double getOldBalance() {
		return oldBalance;
	}

	public Double getOldBonus() {
		return oldBonus;
	}

	public String getSubtype() {
		return subtype;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	/**
	 * Unboxes trackerId to int, so a transaction whose trackerId is null throws
	 * NullPointerException here. getUserId and getDealerId return the boxed value and can yield
	 * null instead.
	 */
	public int getTrackerId() {
		return trackerId;
	}

	public TransactionType getType() {
		return type;
	}

	public Integer getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "TransactionEntity{" +
				"description='" + description + '\'' +
				", type=" + type +
				", subtype='" + subtype + '\'' +
				", timestamp='" + timestamp + '\'' +
				", userId=" + userId +
				", dealerId=" + dealerId +
				", trackerId=" + trackerId +
				", amount=" + amount +
				", newBalance=" + newBalance +
				", oldBalance=" + oldBalance +
				", bonusAmount=" + bonusAmount +
				", newBonus=" + newBonus +
				", oldBonus=" + oldBonus +
				'}';
	}
}
