/*
 * Reports whether the device manufacturer is "meizu", lowercasing with Locale.ENGLISH so the
 * device locale cannot change the comparison.
 */
package app.core;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceChecks {

    public static boolean isMeizu() {
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu");
    }
}
