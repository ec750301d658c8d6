/*
 * Holds the dealer/get_ui_config reply, with every part optional and defaulting to null.
 */
package com.elralix.android.client.app.api.dealer

import com.elralix.android.client.app.entity.dealer.Dealer
import com.elralix.android.client.app.entity.dealer.PaasSettings

data class GetUiConfigResponse(
        val dealer: Dealer? = null,
        val settings: PaasSettings? = null,
        var features: List<String>? = null) {

    /**
     * A null features list counts as empty, so this returns false instead of throwing.
     */
    fun hasElralixLabelFeature(): Boolean = features.orEmpty().contains("elralix_label")
}
