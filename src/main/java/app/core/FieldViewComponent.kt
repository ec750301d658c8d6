/*
 * Base for field-bound view items that bind data into a View and report a view type; equality and
 * hash depend only on the concrete class and fieldId.
 */
package app.core

import android.view.View

abstract class FieldViewComponent(val fieldId: String) {

    abstract val viewType: Int

    abstract fun bind(view: View)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two different subclasses with the same fieldId are not equal.
        if (other?.javaClass != javaClass) return false
        other as FieldViewComponent

        if (fieldId != other.fieldId) return false

        return true
    }

    override fun hashCode(): Int {
        return fieldId.hashCode()
    }

}
