package core

/**
 * What the user does to the map itself, reported by the map provider.
 */
object MapInteractions {

    interface Listener {
        /**
         * The user has moved the camera by a gesture.
         * @return true when the move is handled
         */
        fun onMapMovedByUser(): Boolean
    }
}
