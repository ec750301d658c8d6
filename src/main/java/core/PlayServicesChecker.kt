package core

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Tells whether Google Play services can serve the Google map on this device.
 */
object PlayServicesChecker {

    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        return try {
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: RuntimeException) {
            // No Play services package (e.g. a test host): the fallback map is used.
            false
        }
    }
}
