package app.core

import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.elralix.android.client.app.entity.tracker.SourceState

/**
 * Base of the tracker details cards: a titled header (when a title is given), the tracker it
 * shows and the app data it reads; each rebind binds the views, sets them up and shows the
 * tracker's current source state.
 */
abstract class Card(
    context: Context,
    title: String?,
    layoutRes: Int,
    val trackerId: Int,
    val appData: TrackerStore,
) : CardHeaderBinder(context, layoutRes) {

    init {
        if (title != null) {
            val header = TextContent(context)
            header.setTitle(title)
            setHeader(header)
        }
        setElevation(DeviceUtils.dpToPx(3.0f, context))
    }

    protected abstract fun bindViews(view: View)

    protected open fun onViewCreated(view: View) {
    }

    protected abstract fun updateState(state: SourceState?)

    /** Shows the tracker's current source state again on the bound views. */
    fun refresh() {
        updateState(appData.sourceStates[trackerId])
    }

    override fun applyElevation(cardView: CardView, view: View) {
        super.applyElevation(cardView, view)
        bindViews(view)
        onViewCreated(view)
        refresh()
    }

    fun getString(resId: Int): String = context.getString(resId)

    fun getText(resId: Int): CharSequence = context.getText(resId)

    /** Formats a MessageFormat resource, e.g. "{0}%" with 80 gives "80%". */
    fun formatString(resId: Int, vararg args: Any?): String = DisplayFormatter.formatResource(context, resId, *args)

    fun showDialog(activity: FragmentActivity, dialog: DialogFragment, tag: String) {
        dialog.show(activity.supportFragmentManager, tag)
    }
}
