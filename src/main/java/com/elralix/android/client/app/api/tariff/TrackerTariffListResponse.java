/*
 * TariffEntity list for one tracker plus daysToNextChange, a nullable Integer; toString prints
 * that field and then the parent's text.
 */
package com.elralix.android.client.app.api.tariff;

import com.elralix.android.client.app.api.response.EntityListResponse;
import com.elralix.android.client.app.entity.billing.TariffEntity;

public class TrackerTariffListResponse
    extends EntityListResponse<TariffEntity> {

    public Integer daysToNextChange;

  @Override
  public String toString() {
    return "TrackerTariffListResponse{" +
           "daysToNextChange=" + daysToNextChange +
           "} " + super.toString();
  }
}
