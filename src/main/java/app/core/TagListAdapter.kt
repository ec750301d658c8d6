/*
 * Supplies tag entries to a dropdown, each drawn as a Chip tinted with the tag's colour and given
 * a contrasting text colour. The adapter's own list starts as a copy of tagList. Filtering and
 * reload replace that copy's contents, while tagList stays the source they both read from.
 */
package app.core

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.material.chip.Chip
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.xgps.client.app.R

/**
 * Passing a copy keeps clear() in reload and publishResults from emptying tagList itself.
 */
class TagListAdapter(val tagList: ArrayList<TagEntity>, ctx: Context) :
    ArrayAdapter<TagEntity>(ctx, R.layout.view_tag_dropdown, ArrayList<TagEntity>(tagList)) {

    fun reload() {
        clear()
        // Restores every tag after a filter has narrowed the items shown.
        addAll(tagList)
    }

    override fun getFilter(): Filter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val srch = FilterResults()
            val founded = mutableListOf<TagEntity>()
            if (constraint?.isNotEmpty() == true) {
                // The match is a case-insensitive substring test on the name, so "ho" keeps "Home"
                // and "Shop"; null or empty text keeps all tags.
                tagList.filter { it.name.contains(constraint, true) }.forEach { founded.add(it) }
            } else founded.addAll(tagList)
            srch.values = founded
            srch.count = founded.size
            return srch
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
            @Suppress("UNCHECKED_CAST") val filtered = filterResults.values as ArrayList<TagEntity>
            clear()
            // With zero matches the list is left empty.
            if (filterResults.count > 0) addAll(filtered)
            notifyDataSetChanged()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TagListAdapter

        // Equality and hash follow only the contents of tagList.
        if (tagList != other.tagList) return false

        return true
    }

    override fun hashCode(): Int {
        return tagList.hashCode()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater
            .from(parent.context).inflate(R.layout.view_tag_dropdown, parent, false)

        // If getItem returns null, the view is returned without being rebound.
        val entity = getItem(position)

        entity?.apply {
            view.findViewById<Chip>(R.id.tagChipName).text = name
            view.findViewById<Chip>(R.id.tagChipName).chipBackgroundColor = ColorStateList.valueOf(parsedColor)
            view.findViewById<Chip>(R.id.tagChipName).setTextColor(ThemeUtils.contrastTextColor(parsedColor, view.context))
        }

        return view
    }
}
