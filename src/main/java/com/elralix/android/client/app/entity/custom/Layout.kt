/*
 * Holds a nullable list of nullable sections; two layouts are equal when their section lists are
 * equal or both are null.
 */
package com.elralix.android.client.app.entity.custom

class Layout {
    var sections: MutableList<Section?>? = null

    constructor()

    constructor(sections: MutableList<Section?>) {
        this.sections = sections
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Layout::class.java != other.javaClass) return false

        val layout = other as Layout

        // List equality compares elements in order, so the same sections arranged differently make
        // the layouts unequal.
        if (if ((sections != null)) sections != layout.sections else (layout.sections != null))
            return false

        return true
    }

    override fun hashCode(): Int {
        return if ((sections != null)) sections.hashCode() else 0
    }

    override fun toString(): String {
        return "Layout{sections=$sections}"
    }
}
