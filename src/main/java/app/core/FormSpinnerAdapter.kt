/*
 * Backs a spinner of form templates with a "no form" entry placed at position 0, so every adapter
 * position is one more than the list index. getView fills the closed spinner with just a label.
 * getDropDownView fills each open-list row with the label, an optional creation date and a
 * default-form icon. findPositionById turns a template id into that shifted position.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.elralix.android.client.app.entity.task.form.FormTemplate
import com.elralix.xgps.client.app.R

class FormSpinnerAdapter(private val items: List<FormTemplate>) : BaseAdapter() {

    fun findPositionById(id: Int): Int {
        // indexOfFirst gives -1 when no template has the id, so the result is 0, the "no form"
        // row. A match at index 2 gives position 3.
        var position = items.indexOfFirst { x -> x.id == id }
        return position + 1
    }

    /**
     * One extra row for the "no form" entry.
     */
    override fun getCount() = items.size + 1

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Undoes the shift by one. Position 0 would read index -1 and throw, so both view methods
     * handle 0 before calling this.
     */
    override fun getItem(position: Int) = items[position - 1]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // getView and getDropDownView inflate different layouts, and each reuses convertView when
        // one is passed in.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.view_spinner_item, parent, false)
        if (position == 0) {
            view!!.findViewById<TextView>(ViewIds.spinnerText).text = view.context.getString(R.string.taskNoForm)
        } else {
            val item = getItem(position)
            view!!.findViewById<TextView>(ViewIds.spinnerText).text = item.label
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.view_form_dropdown, parent, false)
        if (position == 0) {
            view!!.findViewById<TextView>(ViewIds.formLabel).text = "Без формы"
            // Both views are hidden here because a reused row may still show them from a template.
            view.findViewById<TextView>(ViewIds.formCreated).visibility = View.GONE
            view.findViewById<ImageView>(ViewIds.formDefaultIcon).visibility = View.GONE
        } else {
            val item = getItem(position)
            view!!.findViewById<TextView>(ViewIds.formLabel).text = item.label
            // Visibility is set in both branches so a reused row never keeps a date from another
            // template.
            if (item.created == null) {
                view.findViewById<TextView>(ViewIds.formCreated).visibility = View.GONE
            } else {
                view.findViewById<TextView>(ViewIds.formCreated).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.formCreated).text = parent.context.getString(
                    R.string.taskFormCreatedDate,
                    DisplayFormatter.formatDateWithTime(item.created!!, parent.context)
                )
            }
            view.findViewById<ImageView>(ViewIds.formDefaultIcon).visibility = if (item.default) View.VISIBLE else View.GONE
        }

        return view
    }

}
