/*
 * Request for tariff/tracker/list for one tracker; this constructor takes the key first and the
 * tracker id second.
 */
package com.elralix.android.client.app.api.tariff;

import com.elralix.android.client.app.api.SingleTrackerRequest;

public class TrackerTariffListRequest extends SingleTrackerRequest<TrackerTariffListResponse> {

   public TrackerTariffListRequest(String api_key, int trackerId) {
      super("tariff/tracker/list", TrackerTariffListResponse.class, api_key, trackerId);
   }

}
