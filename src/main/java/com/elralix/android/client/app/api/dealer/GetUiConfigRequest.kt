package com.elralix.android.client.app.api.dealer

import com.elralix.android.client.app.api.ApiRequest
import com.elralix.android.client.app.api.AppType

/**
 * Get UI config (dealer, settings and features) for a dealer domain
 */
class GetUiConfigRequest(domain: String, appType: AppType? = null)
: ApiRequest<GetUiConfigResponse>(
        "dealer/get_ui_config",
        GetUiConfigResponse::class.java,
        appType) {

    /**
     * Mutable, so the same request can be pointed at another domain before it is sent.
     */
    var domain: String = domain
}
