package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter of a form: each FieldViewComponent gives its layout as view type and binds
 * the row; the fields write their values into fieldValues, keyed by field id.
 */
class ComponentHost : ListAdapter<FieldViewComponent, ComponentHost.Holder>(DIFF) {

    private val values = HashMap<String, Any?>()

    fun fieldValues(): MutableMap<String, Any?> = values

    fun hasField(fieldId: String): Boolean = values.containsKey(fieldId)

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        getItem(position).bind(holder.itemView)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FieldViewComponent>() {
            override fun areItemsTheSame(a: FieldViewComponent, b: FieldViewComponent) =
                a.javaClass == b.javaClass && a.fieldId == b.fieldId

            override fun areContentsTheSame(a: FieldViewComponent, b: FieldViewComponent) = a == b
        }
    }
}
