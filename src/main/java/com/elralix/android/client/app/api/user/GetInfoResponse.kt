package com.elralix.android.client.app.api.user

import com.elralix.android.client.app.entity.dealer.PaasSettings
import com.elralix.android.client.app.entity.user.MasterUser
import com.elralix.android.client.app.entity.user.UserInfo
import com.elralix.android.client.app.entity.user.UserPrivileges

data class GetInfoResponse(
    val userInfo: UserInfo,
    val paasId: Int? = null,
    val paasSettings: PaasSettings? = null,
    val premiumGis: Boolean? = null,
    val master: MasterUser? = null,
    val privileges: UserPrivileges? = null,
    val features: List<String>? = null,
) {
    /**
     * False when the server sent no features list. Otherwise true only if "elralix_label" is an
     * exact entry.
     */
    fun hasElralixLabelFeature(): Boolean {
        return features != null && features.contains("elralix_label")
    }
}
