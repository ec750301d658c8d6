/*
 * Builds an authorized request to the tariff/list endpoint for one device type, answered by a
 * TariffListResponse; hash and appType go straight to the base request.
 */
package com.elralix.android.client.app.api.tariff

import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.AuthorizedRequest

class TariffListRequest(
        val deviceType: String,
        hash: String? = null,
        appType: AppType? = null)
    : AuthorizedRequest<TariffListResponse>("tariff/list", TariffListResponse::class.java, hash, appType) {

    override fun toString(): String =
            "TariffListRequest(deviceType='$deviceType') ${super.toString()}"
}
