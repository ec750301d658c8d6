package app.core

import android.util.Log

/** Debug log of the app under its own tag. */
object Log2 {
    private const val TAG = "elralix"

    @JvmStatic
    fun log(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }
}
