/*
 * Draws a filled rectangle of the chosen colour and thickness under each qualifying list row.
 * getItemOffsets and onDraw both ask hasDivider, so the reserved gap and the drawn line always
 * agree. When insideItem is set, no gap is reserved and the line covers the row's last size
 * pixels.
 */
package app.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal divider lines between the rows of a vertical list: colour and thickness from
 * resources, drawn inside the row's bottom edge or in a gap below it, after the last row only
 * when asked.
 */
class DividerDecoration private constructor(
    private val color: Int,
    private val size: Int,
    private val insideItem: Boolean,
    private val lastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = this@DividerDecoration.color }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false
        // Every row but the last gets a divider. With 5 items, positions 0–3 qualify, and position
        // 4 only with lastDivider. A row with no adapter position gets none.
        return lastDivider || position < (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (!insideItem && hasDivider(view, parent)) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // With size 2 and a row bottom of 100, inside draws 98–100, while below draws 100–102
            // in the gap that getItemOffsets reserved.
            val top = if (insideItem) child.bottom - size else child.bottom
            c.drawRect(child.left.toFloat(), top.toFloat(), child.right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(private val context: Context) {
        private var color = 0
        /**
         * Until set, the thickness is 1 pixel and the colour is 0, which is fully transparent.
         */
        private var size = 1
        private var insideItem = false
        private var lastDivider = false

        fun colorResId(id: Int) = apply { color = ContextCompat.getColor(context, id) }

        fun sizeResId(id: Int) = apply { size = context.resources.getDimensionPixelSize(id) }

        fun positionInsideItem(inside: Boolean) = apply { insideItem = inside }

        fun showLastDivider() = apply { lastDivider = true }

        fun build() = DividerDecoration(color, size, insideItem, lastDivider)
    }
}
