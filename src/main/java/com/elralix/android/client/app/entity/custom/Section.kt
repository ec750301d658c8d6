/*
 * Describes one section by its label and the order of its field ids, with equality and hashing
 * over both values.
 */
package com.elralix.android.client.app.entity.custom

class Section {
    /**
     * Starts as an empty string but may be set to null; equals and hashCode both tolerate a null
     * label.
     */
    var label: String? = ""
    /**
     * Order matters: the same field ids in a different order make two sections unequal.
     */
    var fieldOrder: MutableList<String?>? = null

    constructor()

    constructor(label: String, fieldOrder: MutableList<String?>) {
        this.label = label
        this.fieldOrder = fieldOrder
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Section::class.java != other.javaClass) return false

        val section = other as Section

        if (label != section.label) return false
        if (fieldOrder != section.fieldOrder) return false

        return true
    }

    override fun hashCode(): Int {
        // For a null label this yields 0 through Kotlin's nullable hashCode extension, so it does
        // not throw.
        var result = label.hashCode()
        result = 31 * result + (if ((fieldOrder != null)) fieldOrder.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return "Section{" +
                "label='" + label + '\'' +
                ", fieldOrder=" + fieldOrder +
                '}'
    }
}
