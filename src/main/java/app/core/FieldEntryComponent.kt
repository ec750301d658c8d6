/*
 * Adds a label to FieldViewComponent and makes it part of equality and hashing. Two instances are
 * equal only if their exact classes match, the superclass equals holds and their labels match.
 */
package app.core

abstract class FieldEntryComponent(fieldId: String, private val label: String) : FieldViewComponent(fieldId)
{

    fun getLabel(): String {
        return label
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Because javaClass is compared, two different subclasses are never equal, even with the
        // same id and label.
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false
        val that = o as FieldEntryComponent
        if (label != that.label) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String {
        return "FieldEntryComponent(" +
               "label='" + label + "'" +
               ")"
    }
}
