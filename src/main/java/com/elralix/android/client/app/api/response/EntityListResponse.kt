/*
 * Base class for responses that carry one nullable list. Equality and hash depend only on that
 * list and the exact runtime class.
 */
package com.elralix.android.client.app.api.response

abstract class EntityListResponse<T>(@JvmField var list: List<@JvmSuppressWildcards T>? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so two different subclasses holding equal lists are still
        // unequal.
        if (javaClass != other?.javaClass) return false

        other as EntityListResponse<*>

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0.
        return list?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EntityListResponse{list=$list}"
    }


}
