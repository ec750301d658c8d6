package app.core

import com.elralix.android.client.app.entity.dealer.PaasSettings

/**
 * Whether addresses may be looked up: the dealer settings are loaded and offer a geocoder.
 */
object GeocoderUtils {
    @JvmStatic
    fun isEnabled(paasSettings: PaasSettings?): Boolean =
        paasSettings != null && !paasSettings.geocoders.isNullOrEmpty()
}
