/*
 * Shows a field's tags as chips. When the field is editable, the user can add tags from an
 * autocomplete input or a popup opened by a chevron, and remove them with each chip's close icon.
 * usedTags is the shared state: each add or remove changes it, writes it to storage under the
 * field id, adds or removes a chip, and moves the tag entity out of or back into availableTags.
 * availableTags backs the adapter shown by both the input and the popup.
 */
package app.core

import androidx.core.content.ContextCompat as ContextColors
import android.content.res.ColorStateList
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.elralix.android.client.app.entity.TagEntity
import com.elralix.xgps.client.app.R
import java.util.Locale

class TagsFieldComponent(
        fieldId: String,
        private val tagsEntityArray: SparseArray<TagEntity>,   // SparseArray (contains all tags)
        private val usedTags: ArrayList<Int>,                  // ArrayList (used tag ids)
        private val editable: Boolean,
        private val storage: MutableMap<String, Any?>,
) : FieldViewComponent(fieldId) {

    override val viewType: Int
        get() = R.layout.field_tags

    /**
     * Tags not in usedTags, kept in lowercase name order. Every change to this list is followed by
     * tagAdapter.reload().
     */
    private val availableTags = ArrayList<TagEntity>()
    /**
     * Only setupAutoComplete sets this, and bind calls it only when editable, before any chip is
     * added. The listeners that use the adapter are wired only in that case.
     */
    private lateinit var tagAdapter: TagListAdapter

    override fun bind(view: View) {
        val inflater = LayoutInflater.from(view.context)

        view.findViewById<ConstraintLayout>(ViewIds2.tagsEditLayout).visibility =
                if (editable) View.VISIBLE else View.GONE

        if (editable) {
            setupAutoComplete(view)
            bindDropdownToggle(view)
        }

        // Clears chips from an earlier bind so rebinding the same view doesn't duplicate them.
        // Chips then follow the order of usedTags.
        view.findViewById<ChipGroup>(ViewIds2.tagsContainer).removeAllViews()
        for (tagId in usedTags) {
            addChip(inflater, view.findViewById(ViewIds2.tagsContainer), tagId)
        }
    }

    private fun bindDropdownToggle(view: View) {
        view.findViewById<ImageView>(ViewIds2.tagsDropdownButton).setOnClickListener { chevron ->
            showTagPopup(view, chevron)
        }
    }

    private fun showTagPopup(rootView: View, chevron: View) {
        (chevron as ImageView).setImageDrawable(
                ContextColors.getDrawable(rootView.context, R.drawable.ic_chevron_up)
        )

        // Anchored to the tag input and as wide as it, and fed by the same adapter as the input's
        // dropdown, so both list the same unused tags.
        val popup = ListPopupWindow(rootView.context).apply {
            anchorView = rootView.findViewById<AutoCompleteTextView>(ViewIds2.tagsInput)
            setContentWidth(rootView.findViewById<AutoCompleteTextView>(ViewIds2.tagsInput).width)
            setAdapter(tagAdapter)
            isModal = true
            setOnItemClickListener { parent, v, pos, id ->
                onPopupItemSelected(rootView, this, parent, v, pos, id)
            }
            setOnDismissListener {
                restoreChevron(chevron, rootView)
            }
        }

        popup.show()
    }

    /**
     * Handles a pick from the popup with the same steps as a dropdown pick, then closes the popup.
     */
    private fun onPopupItemSelected(
            rootView: View,
            popup: ListPopupWindow,
            parent: AdapterView<*>,
            v: View,
            position: Int,
            id: Long
    ) {
        val selectedTag = parent.adapter.getItem(position) as TagEntity
        usedTags.add(selectedTag.id)
        saveSelection()

        val inflater = LayoutInflater.from(rootView.context)
        addChip(inflater, rootView.findViewById(ViewIds2.tagsContainer), selectedTag.id)

        // Removing the picked tag and reloading keeps a tag from being offered twice.
        availableTags.remove(selectedTag)
        tagAdapter.reload()

        rootView.findViewById<AutoCompleteTextView>(ViewIds2.tagsInput).text.clear()
        // Dismissing fires the dismiss listener from showTagPopup, which turns the chevron back
        // down.
        popup.dismiss()
    }

    private fun restoreChevron(chevron: View, rootView: View) {
        (chevron as ImageView).setImageDrawable(
                ContextColors.getDrawable(rootView.context, R.drawable.ic_chevron_down)
        )
    }

    private fun setupAutoComplete(view: View) {
        // Rebuilt from scratch on each bind from every tag whose key is not in usedTags. Example:
        // tags 1 'beta', 2 'Alpha' and 3 'gamma' with usedTags [3] give [Alpha, beta].
        availableTags.clear()
        // Add all tags that are not used
        for (i in 0 until tagsEntityArray.size()) {
            val tagId = tagsEntityArray.keyAt(i)
            val tag = tagsEntityArray.valueAt(i)
            if (!usedTags.contains(tagId)) {
                availableTags.add(tag)
            }
        }
        availableTags.sortWith(TAGS_FOR_DROPDOWN_SORTER)
        tagAdapter = TagListAdapter(availableTags, view.context)

        view.findViewById<AutoCompleteTextView>(ViewIds2.tagsInput).apply {
            setAdapter(tagAdapter)
            setOnItemClickListener { parent, v, position, id ->
                onDropdownItemSelected(view, parent, v, position, id)
            }
        }
    }

    private fun onDropdownItemSelected(
            rootView: View,
            parent: AdapterView<*>,
            v: View,
            position: Int,
            id: Long
    ) {
        val selectedTag = parent.adapter.getItem(position) as TagEntity
        usedTags.add(selectedTag.id)
        saveSelection()

        val inflater = LayoutInflater.from(rootView.context)
        addChip(inflater, rootView.findViewById(ViewIds2.tagsContainer), selectedTag.id)

        availableTags.remove(selectedTag)
        tagAdapter.reload()

        rootView.findViewById<AutoCompleteTextView>(ViewIds2.tagsInput).text.clear()
    }

    private fun addChip(inflater: LayoutInflater, container: ChipGroup, id: Int) {
        val chip = (inflater.inflate(R.layout.view_tag, container, false) as Chip).apply {
            // The chip's color and name are looked up by tag id. The text color comes from
            // ThemeUtils, based on the background color.
            chipBackgroundColor = ColorStateList.valueOf(tagsEntityArray[id].parsedColor)
            text = tagsEntityArray[id].name
            setTextColor(ThemeUtils.contrastTextColor(tagsEntityArray[id].parsedColor, container.context))
            if (editable) {
                isCloseIconVisible = true
                // The handler captures this id and this chip. It drops the id from usedTags,
                // saves, removes the chip, and puts the entity back into availableTags in name
                // order.
                setOnCloseIconClickListener {
                    // Remove from used tags
                    usedTags.remove(id)
                    saveSelection()
                    // Remove the chip
                    container.removeView(this)
                    // Add removed tag back to available list
                    availableTags.add(tagsEntityArray[id])
                    availableTags.sortWith(TAGS_FOR_CHIPS_SORTER)
                    // Refresh dropdown adapter
                    tagAdapter.reload()
                }
            }
        }
        container.addView(chip, container.childCount)  // always append at the end
    }

    private fun saveSelection() {
        // Storage holds the usedTags list itself, not a copy, so later changes to the list change
        // the stored value too. An empty selection is stored as null.
        storage[fieldId] = if (usedTags.isEmpty()) null else usedTags
    }

    companion object {

        /**
         * Both comparators order tags by name lowercased with the default locale, so 'Alpha' sorts
         * before 'beta'.
         */
        private val TAGS_FOR_DROPDOWN_SORTER: Comparator<TagEntity> = Comparator { o1, o2 ->
            o1.name.lowercase(Locale.getDefault())
                .compareTo(o2.name.lowercase(Locale.getDefault()))
        }
        private val TAGS_FOR_CHIPS_SORTER: Comparator<TagEntity> = Comparator { o1, o2 ->
            o1.name.lowercase(Locale.getDefault())
                .compareTo(o2.name.lowercase(Locale.getDefault()))
        }
    }
}
