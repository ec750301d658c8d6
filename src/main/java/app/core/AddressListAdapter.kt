/*
 * Shows a fixed list of LocationAddress entries as one-line dropdown rows, each showing the
 * entry's address text. The filter hands back the whole list whatever was typed, and a picked
 * entry is turned back into its address for the input field.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.elralix.android.client.app.entity.tracker.LocationAddress

/**
 * Geocoder suggestions under an address input. The geocoder has already matched them to the
 * typed text, so the filter keeps them all; refresh shows a changed list.
 */
class AddressListAdapter(private val addresses: List<LocationAddress>, private val context: Context) :
    BaseAdapter(), Filterable {

    /**
     * The adapter keeps the list it was given and reads it on each call, so changes to that list
     * show once this redraws the rows.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getCount() = addresses.size

    override fun getItem(position: Int): LocationAddress = addresses[position]

    /**
     * The position serves as the ID, so an ID follows the slot, not the address, when the list
     * changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is; the cast to TextView holds because that platform
        // layout's root is a text view.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)
        (view as TextView).text = getItem(position).address
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // The constraint is ignored: the result is always the full list with its size.
        override fun performFiltering(constraint: CharSequence?) =
            FilterResults().apply { values = addresses; count = addresses.size }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            notifyDataSetChanged()
        }

        // Any value that is not a LocationAddress becomes empty text.
        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? LocationAddress)?.address ?: ""
    }
}
