/*
 * A time span request that also carries trackerId, which is serialized alongside from and to.
 */
package com.elralix.android.client.app.api

import org.joda.time.DateTime

abstract class SingleTrackerTimeSpanRequest<T>(
    path: String,
    clazz: Class<T>,
    hash: String?,
    appType: AppType?,
    val trackerId: Int,
    from: DateTime,
    to: DateTime
) : TimeSpanRequest<T>(path, clazz, hash, appType, from, to)
