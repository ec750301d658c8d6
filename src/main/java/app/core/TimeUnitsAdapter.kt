/*
 * Lists the three TimeUnit2 values in enum order. Each row's text is replaced by the unit's plural
 * name for the current quantity, in both the closed spinner and its drop-down.
 */
package app.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner of the time units (minutes, hours, days), named in the plural form that fits the
 * quantity typed beside it.
 */
class TimeUnitsAdapter(context: Context, private var quantity: Int) :
    ArrayAdapter<TimeUnit2>(context, android.R.layout.simple_spinner_item, TimeUnit2.values()) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /**
     * Call this when the typed number changes. The rows then redraw with the plural form the
     * locale uses for the new count.
     */
    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        notifyDataSetChanged()
    }

    private fun name(position: Int): String =
        context.resources.getQuantityString(getItem(position)!!.pluralsRes, quantity)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).also { it.text = name(position) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).also { it.text = name(position) }
}
