package app.core

/**
 * One thing placed on the map (a tracker marker, a track, a route) that can be taken off again.
 */
interface MapMarker {
    fun remove()
}
