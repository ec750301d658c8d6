package app.core

import android.util.Log

/** Breadcrumb log of the login and push steps, kept for error reports. */
object ErrorLogger {
    private const val TAG = "elralix_log"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }
}
