package com.elralix.android.client.app.api

enum class AppType {
    DEFAULT {
        override fun processPath(path: String): String {
            return path
        }
    },
    /**
     * Matching is a literal prefix test, so "trackers/x" does not match "tracker/" and stays
     * unprefixed.
     */
    FSM {
        private val prefixes = setOf(
            "tracker/", "employee/", "task/", "place/", "checkin/"
        )

        // Paths starting with one of the prefixes are routed under "fsm/".
        override fun processPath(path: String): String {
            return if (prefixes.find { p -> path.startsWith(p) } != null) "fsm/$path" else path
        }
    };

    abstract fun processPath(path: String): String
}
