package core

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import app.core.MapController

/**
 * Base of the map providers: holds the activity, the listener told when the map is ready, and
 * the legal notice view that a provider fills with its attribution.
 */
abstract class MapComponent(
    activity: Activity,
    protected val listener: Listener?,
    protected val legalNotice: TextView?
) : MapController {

    interface Listener {
        /** The map can draw now: markers and tracks may be added. */
        fun onMapReady()
    }

    protected var activity: Activity = activity
        private set

    protected var ready = false

    protected var started = false

    protected var resumed = false

    override fun isReady(): Boolean = ready

    override fun create(savedInstanceState: Bundle?, rootView: View) {
    }

    override fun start() {
        started = true
    }

    override fun resume() {
        resumed = true
    }

    override fun pause() {
        resumed = false
    }

    override fun bindActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setupMenu(menu: Menu) {
    }

    /** Marks the map ready and tells the listener. */
    protected fun onReady() {
        ready = true
        listener?.onMapReady()
    }
}
