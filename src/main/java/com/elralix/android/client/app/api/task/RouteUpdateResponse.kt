/*
 * Carries the route returned by both route create and route update; result is null unless set.
 */
package com.elralix.android.client.app.api.task

import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry

class RouteUpdateResponse {
    var result: RouteStartEndTaskEntry? = null

    override fun toString(): String {
        return "RouteUpdateResponse(result=$result)"
    }
}
