/*
 * Request for task/route/assign with a route id and a tracker id, answered by an empty
 * SuccessResponse.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;
import com.elralix.android.client.app.api.response.SuccessResponse;

public class RouteAssignRequest extends AuthorizedRequest<SuccessResponse> {

   public int routeId;
   /**
    * Boxed Integer, so unlike routeId it can be null.
    */
   public Integer trackerId;

   public RouteAssignRequest(int routeId_, Integer trackerId_,  String api_key) {
      super("task/route/assign", SuccessResponse.class, api_key);
      routeId   = routeId_;
      trackerId = trackerId_;
   }

}
