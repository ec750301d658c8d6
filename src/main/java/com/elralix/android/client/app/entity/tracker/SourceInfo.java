/*
 * Describes the hardware source behind a tracker: device id, model, blocked flag, tariff id and
 * end date, phone, and an optional status listing id. The class is Serializable, and toString
 * appends the inherited identifiable part.
 */
package com.elralix.android.client.app.entity.tracker;

import com.elralix.android.commons.entity.AbstractIdentifiable;

import java.io.Serializable;

import org.joda.time.LocalDate;

public class SourceInfo extends AbstractIdentifiable implements Serializable {

    public String deviceId;
    public String model;
    public boolean blocked;
    public int tariffId;
    /**
     * A LocalDate, so the tariff end carries no time of day or time zone.
     */
    public LocalDate tariffEndDate;
    public String phone;
    /**
     * Boxed, so it can be null, unlike tariffId, which defaults to zero.
     */
    public Integer statusListingId;

    @Override
    public String toString() {
        return "SourceInfo{"
            + "deviceId='" + deviceId + '\''
            + ", model='" + model + '\''
            + ", blocked=" + blocked
            + ", tariffId=" + tariffId
            + ", tariffEndDate=" + tariffEndDate
            + ", phone='" + phone + '\''
            + ", statusListingId=" + statusListingId
            + "} " + super.toString();
    }
}
