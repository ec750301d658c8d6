package app.core

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import androidx.cardview.widget.CardView

/**
 * The header of a details card: its title and, when a menu is set, the options menu shown from
 * the header's menu button. The preparer may remove items; a menu it leaves empty is not shown.
 */
class TextContent(private val context: Context) {
    private var title: String = ""
    var cardView: CardView? = null
    var popupMenu: PopupMenu? = null
        private set
    private var menuRes = 0
    private var listener: OnMenuItemClickListener? = null
    private var preparer: PopupMenuCallback? = null

    fun getTitle(): String = title

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMenu(menuRes: Int, listener: OnMenuItemClickListener) {
        this.menuRes = menuRes
        this.listener = listener
    }

    fun setMenuPreparer(preparer: PopupMenuCallback) {
        this.preparer = preparer
    }

    fun hasOptionsMenu(): Boolean = menuRes != 0

    fun initPopupMenu(anchor: View) {
        val menu = PopupMenu(context, anchor)
        menu.inflate(menuRes)
        menu.setOnMenuItemClickListener { item ->
            listener?.onMenuItemClick(item)
            true
        }
        val hasItems = preparer?.onPrepareMenu(menu) ?: true
        popupMenu = if (hasItems) menu else null
    }
}
