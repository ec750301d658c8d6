/*
 * Wraps an optional Layout with value equality, so two settings are equal when their layouts are
 * equal or both are null.
 */
package com.elralix.android.client.app.entity.custom

class EntitySettings {
    var layout: Layout? = null

    constructor()

    constructor(layout: Layout) {
        this.layout = layout
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || EntitySettings::class.java != other.javaClass) return false

        val that = other as EntitySettings

        if (if ((layout != null)) layout != that.layout else (that.layout != null)) return false

        return true
    }

    override fun hashCode(): Int {
        // Returns the layout's hash, or 0 for a null layout, which matches equals.
        return if ((layout != null)) layout.hashCode() else 0
    }

    override fun toString(): String {
        return "EntitySettings{layout=$layout}"
    }
}
