/*
 * Sends the app's log calls to logcat under one tag: d, debug and log(String) write at debug
 * level, warn at warning level, and the Throwable and message overloads at error level. getLogger
 * returns this same object.
 */
package app.core

import android.util.Log

/**
 * The app's log: every entry goes to logcat under one tag.
 */
object Logger {
    private const val TAG = "elralix_log"

    @JvmStatic
    fun getLogger(): Logger = this

    @JvmStatic
    fun d(message: String) = log(message)

    @JvmStatic
    fun debug(message: String) = log(message)

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun log(e: Throwable) = error(e)

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun e(e: Throwable) = error(e)

    @JvmStatic
    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    @JvmStatic
    @JvmOverloads
    fun error(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }

    @JvmStatic
    fun logError(e: Throwable, message: String) = error(message, e)
}
