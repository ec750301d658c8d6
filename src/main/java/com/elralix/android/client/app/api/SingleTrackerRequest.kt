package com.elralix.android.client.app.api

/**
 * trackerId has a public getter, so it is sent as a form parameter with the hash.
 */
abstract class SingleTrackerRequest<T>(
    path: String,
    clazz: Class<T>,
    hash: String?,
    val trackerId: Int
) : AuthorizedRequest<T>(path, clazz, hash)
