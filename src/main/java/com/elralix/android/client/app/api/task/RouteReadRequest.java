/*
 * Request for task/route/read by route id, answered by a RouteReadResponse that holds one
 * RouteStartEndTaskEntry.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.api.AuthorizedRequest;

public class RouteReadRequest extends AuthorizedRequest<RouteReadResponse> {

   public int routeId;

   public RouteReadRequest(int routeId_, String api_key) {
      super("task/route/read", RouteReadResponse.class, api_key);
      routeId = routeId_;
   }

}
