/*
 * An authorized request carrying from and to times, which are serialized as request parameters
 * like any public property.
 */
package com.elralix.android.client.app.api

import org.joda.time.DateTime
import org.joda.time.Interval

open class TimeSpanRequest<T>(
    path: String,
    clazz: Class<T>,
    hash: String?,
    appType: AppType?,
    val from: DateTime,
    val to: DateTime
) : AuthorizedRequest<T>(path, clazz, hash, appType) {
    /**
     * Takes an Interval and passes its start and end on as from and to.
     */
    constructor(
        path: String,
        interval: Interval,
        clazz: Class<T>,
        hash: String?,
        appType: AppType?
    ) : this(path, clazz, hash, appType, interval.start, interval.end)

    /**
     * Appends the parent's text, which masks the hash.
     */
    override fun toString(): String {
        return "TimeSpanRequest{" +
                "from=" + from +
                ", to=" + to +
                '}'.toString() + ' '.toString() + super.toString()
    }
}
