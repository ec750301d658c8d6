/*
 * List reply whose entries are TariffEntity items, with no fields of its own.
 */
package com.elralix.android.client.app.api.tariff;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.billing.TariffEntity;

public class TariffListResponse
    extends EntityListResponse<TariffEntity> {
}
