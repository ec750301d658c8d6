/*
 * Stores a latitude/longitude pair with an integer precision and can be passed between Android
 * components as a Parcelable. It measures the distance to another location through
 * Location.distanceBetween. It also formats the coordinates as text with one to five decimals and
 * checks that they lie within the valid ranges.
 */
package com.elralix.android.client.app.entity.tracker;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.elralix.xgps.client.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings("unused")
public class TrackerLocation implements Parcelable {

    /**
     * The pattern gives one to five decimals: 10 prints as 10.0, 55.75 as 55.75, and 37.6173456 as
     * 37.61735. US symbols force a dot as the decimal separator whatever the device locale.
     */
    private static final DecimalFormat COORDINATE_FORMAT =
            new DecimalFormat("0.0####", new DecimalFormatSymbols(Locale.US));
    private static final String NBSP = "\u00A0";

    public static final Creator<TrackerLocation> CREATOR = new Creator<TrackerLocation>() {
        @Override
        public TrackerLocation createFromParcel(Parcel parcel) {
            return new TrackerLocation(parcel);
        }

        @Override
        public TrackerLocation[] newArray(int size) {
            return new TrackerLocation[size];
        }
    };

    public double lat;
    public double lng;
    public int precision = 0;

    public TrackerLocation() {
    }

    public TrackerLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (lat, lng, precision); changing one
     * order without the other scrambles the values.
     */
    protected TrackerLocation(Parcel parcel) {
        this.lat = parcel.readDouble();
        this.lng = parcel.readDouble();
        this.precision = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.precision);
    }

    /**
     * Returns metres, which Location.distanceBetween writes into the first slot of the one-element
     * result array.
     */
    public float distance(TrackerLocation parcelableLocation) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lng, parcelableLocation.lat, parcelableLocation.lng, result);
        return result[0];
    }

    /**
     * The short form gives, for example, "55.75, 37.6". The long form puts the localized latitude
     * or longitude label, a colon and a non-breaking space before each number, so a label never
     * wraps apart from its value.
     */
    public String getCoordinatesString(Context context, boolean short_) {
        StringBuilder sb = new StringBuilder();

        if (!short_) {
            sb.append(context.getString(R.string.latitude)).append(":").append(NBSP);
        }

        sb.append(COORDINATE_FORMAT.format(lat))
                .append(",").append(" ");

        if (!short_) {
            sb.append(context.getString(R.string.longitude)).append(":").append(NBSP);
        }

        sb.append(COORDINATE_FORMAT.format(lng));
        return sb.toString();
    }

    /**
     * Rejects the exact point 0,0 and anything outside ±90 latitude or ±180 longitude, with a
     * 0.0001 tolerance; for example, latitude 90.00005 passes but 90.0002 fails.
     */
    public boolean isValid() {
        return (lat != 0d || lng != 0d) &&
                lat >= -90.0001 && lat <= 90.0001 &&
                lng >= -180.0001 && lng <= 180.0001;
    }

    @Override
    public String toString() {
        return "TrackerLocation{"
            + "lat=" + lat
            + ", lng=" + lng
            + ", precision=" + precision
            + "}";
    }
}
