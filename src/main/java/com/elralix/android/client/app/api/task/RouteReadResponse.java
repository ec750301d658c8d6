/*
 * Reply to a route read, with a RouteStartEndTaskEntry in value.
 */
package com.elralix.android.client.app.api.task;

import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry;

public class RouteReadResponse {

   public RouteStartEndTaskEntry value;

}
