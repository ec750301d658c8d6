/*
 * Holds three battery charge thresholds (minimum, low and maximum) as plain public doubles, all
 * printed by toString.
 */
package com.elralix.android.client.app.entity.tracker;

public class Battery {

    public double minCharge;

    public double lowCharge;

    public double maxCharge;

    @Override
    public String toString() {
        return "Battery{"
            + "minCharge=" + minCharge
            + ", lowCharge=" + lowCharge
            + ", maxCharge=" + maxCharge
            + '}';
    }
}
