package app.core

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView helpers of the details screen.
 */
object RecyclerUtils {
    /** Adds the decoration once, however often it is called. */
    @JvmStatic
    fun addDecoration(recyclerView: RecyclerView, decoration: RecyclerView.ItemDecoration) {
        for (i in 0 until recyclerView.itemDecorationCount) {
            if (recyclerView.getItemDecorationAt(i).javaClass == decoration.javaClass) {
                return
            }
        }
        recyclerView.addItemDecoration(decoration)
    }

    /** Lays the items out again, so changed card sizes and spacing take effect. */
    @JvmStatic
    fun refresh(recyclerView: RecyclerView) {
        recyclerView.invalidateItemDecorations()
    }
}
