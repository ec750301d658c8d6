/*
 * Request to tariff/tracker/change for one tracker, adding the target tariff id; the reply is an
 * empty SuccessResponse.
 */
package com.elralix.android.client.app.api.tariff;

import com.elralix.android.client.app.api.SingleTrackerRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class ChangeTariffRequest extends SingleTrackerRequest<SuccessResponse> {

  public int tariffId;

  public ChangeTariffRequest(int trackerId, int tariffId, String api_key) {
    // The key goes before the tracker id here, though the constructor takes it last.
    super("tariff/tracker/change", SuccessResponse.class, api_key, trackerId);
    this.tariffId = tariffId;
  }
}
