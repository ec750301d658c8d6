package app.core

/**
 * The usage session of the signed-in user: started once the map is up, tagged with the user id
 * from GetInfoResponse, and reset (state 0) when the app restarts to the launch screen.
 */
object SessionHelper {
    const val STATE_NONE = 0
    const val STATE_STARTED = 1

    @Volatile
    private var state: Int = STATE_NONE

    @Volatile
    private var userId: Int = 0

    @JvmStatic
    fun start() {
        state = STATE_STARTED
        Logger.debug("Session started for user $userId")
    }

    @JvmStatic
    fun setUserId(id: Int) {
        userId = id
    }

    /** State 0 also forgets the user, so the next session starts anonymous. */
    @JvmStatic
    fun setState(newState: Int) {
        state = newState
        if (newState == STATE_NONE) userId = 0
    }
}
