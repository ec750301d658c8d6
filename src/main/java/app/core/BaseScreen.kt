package app.core

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.ViewFlipper
import com.elralix.android.client.app.ui.MapActivity
import com.elralix.xgps.client.app.R
import core.PopupPaneController
import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * Base of the map screen's side panes (tracks, event history): a pane is one child of the end
 * drawer's flipper (secondaryDrawer); the user picks a period with radio buttons and sees the
 * result in the pane's own flipper of error, loading and content children.
 */
abstract class BaseScreen(
    @JvmField val ctx: MapActivity,
    @JvmField val api: ApiClient,
    @JvmField val appData: TrackerStore
) : PopupPaneController {

    /** The pane's flipper of error, loading and content children. */
    lateinit var flipper: ViewFlipper

    /** The pane's period choice. */
    lateinit var radioGroup: RadioGroup

    protected val secondaryDrawer: ViewFlipper
        get() = ctx.findViewById<ViewFlipper>(R.id.secondaryDrawer)!!

    /** The pane: the child of secondaryDrawer that holds flipper. */
    private var pane: View? = null

    protected abstract fun onViewCreated()

    protected abstract fun onReset()

    protected abstract fun onResume()

    abstract fun getErrorChild(): Int

    abstract fun getLoadingChild(): Int

    abstract fun getContentChild(): Int

    override fun setup() {
        onViewCreated()
    }

    /**
     * Takes the pane's flipper and puts the period choice above it.
     */
    protected fun attachContent(flipper: ViewGroup) {
        this.flipper = flipper as ViewFlipper
        val parent = flipper.parent as ViewGroup
        val group = ctx.layoutInflater.inflate(R.layout.pane_period_group, parent, false) as RadioGroup
        parent.addView(group, parent.indexOfChild(flipper))
        radioGroup = group
        pane = paneOf(flipper)
    }

    /**
     * Takes a pane without a flipper of its own whose layout has an empty period group: the
     * group gets the period buttons.
     */
    protected fun attachPeriodGroup(group: RadioGroup) {
        val buttons = ctx.layoutInflater.inflate(R.layout.pane_period_group, group, false) as ViewGroup
        while (buttons.childCount > 0) {
            val button = buttons.getChildAt(0)
            buttons.removeViewAt(0)
            group.addView(button)
        }
        radioGroup = group
        pane = paneOf(group)
    }

    /** The child of secondaryDrawer that holds the view. */
    private fun paneOf(view: View): View {
        var child = view
        while (child.parent !== secondaryDrawer) child = child.parent as View
        return child
    }

    override val isVisible: Boolean
        get() = pane != null && secondaryDrawer.currentView === pane

    override fun show(showAnimation: Boolean) {
        showPane(secondaryDrawer, pane ?: return, showAnimation)
        onResume()
    }

    override fun reset() {
        onReset()
    }

    override fun refresh() {
        onResume()
    }

    /**
     * The interval of the checked period button, in the user's time zone, or null when none is
     * checked.
     */
    fun getRadioInterval(checkedId: Int): Interval? {
        val currentTime = DateTime(ctx.userTimeZone)
        val startTime: DateTime
        val endTime: DateTime
        when (checkedId) {
            R.id.periodToday -> {
                startTime = currentTime.withTimeAtStartOfDay()
                endTime = currentTime
            }
            R.id.periodYesterday -> {
                // Yesterday ends one second before today's midnight.
                endTime = currentTime.withTimeAtStartOfDay().minusSeconds(1)
                startTime = endTime.withTimeAtStartOfDay()
            }
            R.id.periodWeek -> {
                endTime = currentTime
                startTime = endTime.minusDays(7).withTimeAtStartOfDay()
            }
            R.id.periodCurrentMonth -> {
                endTime = currentTime
                startTime = endTime.withDayOfMonth(1).withTimeAtStartOfDay()
            }
            R.id.periodLastMonth -> {
                val monthStart = currentTime.withDayOfMonth(1).withTimeAtStartOfDay()
                endTime = monthStart.minusSeconds(1)
                startTime = endTime.withDayOfMonth(1).withTimeAtStartOfDay()
            }
            else -> return null
        }
        return Interval(startTime, endTime)
    }

    protected fun setFastScrollEnabled(list: ListView, enabled: Boolean) {
        list.isFastScrollEnabled = enabled
    }
}

/** Brings pane forward in the drawer; without showAnimation the panes switch without the flip. */
fun showPane(drawer: ViewFlipper, pane: View, showAnimation: Boolean) {
    val index = drawer.indexOfChild(pane)
    if (drawer.displayedChild != index) {
        val oldIndex = drawer.displayedChild
        drawer.displayedChild = index
        if (!showAnimation) {
            drawer.getChildAt(oldIndex)?.clearAnimation()
            drawer.currentView?.clearAnimation()
        }
    }
}
