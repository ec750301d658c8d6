package app.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elralix.android.client.app.storage.PreferenceStorage
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Keeps the device's push token (Firebase Cloud Messaging) in the preference
 * "gcmRegistrationId": fetched on register() when none is kept, and fetched again when the
 * messaging service broadcasts "tokenRefreshed" (it clears the kept one first).
 */
class PushTokenRegistrar(private val activity: Activity) : BroadcastReceiver() {

    /** Fetches the token unless one is kept. */
    fun register() {
        val prefs = PreferenceStorage(activity).preferences
        if (!prefs.getString(KEY, null).isNullOrEmpty()) return
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                if (!token.isNullOrEmpty()) prefs.edit().putString(KEY, token).apply()
            }
        } catch (e: IllegalStateException) {
            // No Firebase app is set up (no google-services config): there is no token to keep.
            Logger.error("Push token not available", e)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        register()
    }

    companion object {
        private const val KEY = "gcmRegistrationId"
    }
}
