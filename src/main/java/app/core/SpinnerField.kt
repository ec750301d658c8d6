/*
 * A form field that shows an optional label above a spinner and writes the chosen item into a
 * shared map under the field id. The spinner's selected position is kept in selection, so
 * rebinding a recycled view restores it. Equality also counts the adapter and the selection.
 */
package app.core

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

import com.elralix.xgps.client.app.R

class SpinnerField(fieldId: String, label: String,
                   private val enabled: Boolean, val spinnerAdapter: SpinnerAdapter,
                   var selection: Int, val storage: MutableMap<String, Any?>): FieldEntryComponent(fieldId, label) {

    override val viewType get() = R.layout.field_spinner

    override fun bind(view: View) {
        // An empty label hides the label view. Otherwise the view is shown again, which matters
        // when a hidden view is reused.
        if (getLabel().isEmpty()) {
            view.findViewById<TextView>(FieldIds.fieldLabel).visibility = View.GONE
        } else {
            view.findViewById<TextView>(FieldIds.fieldLabel).visibility = View.VISIBLE
            view.findViewById<TextView>(FieldIds.fieldLabel).text = getLabel()
        }
        view.findViewById<Spinner>(FieldIds.fieldSpinner).adapter = spinnerAdapter
        view.findViewById<Spinner>(FieldIds.fieldSpinner).setSelection(selection)
        view.findViewById<Spinner>(FieldIds.fieldSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                selection = pos
                // Position 0 clears the entry to null. Any other position stores the adapter's
                // item at that position.
                if (pos == 0) {
                    storage[fieldId] = null
                } else {
                    storage[fieldId] = spinnerAdapter.getItem(selection)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        view.findViewById<Spinner>(FieldIds.fieldSpinner).isEnabled = enabled
    }

    /**
     * Two fields are equal only if the parent's checks pass and they share an equal adapter and
     * the same selected position.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SpinnerField

        if (spinnerAdapter != other.spinnerAdapter) return false
        if (selection != other.selection) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + spinnerAdapter.hashCode()
        result = 31 * result + selection
        return result
    }


}
