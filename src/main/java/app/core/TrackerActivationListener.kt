package app.core

// Told when a tracker's registration state changed (e.g. its activation was retried), so the
// screen showing that tracker can refresh it.
interface TrackerActivationListener {
    fun onTrackerUpdated(trackerId: Int)
}
