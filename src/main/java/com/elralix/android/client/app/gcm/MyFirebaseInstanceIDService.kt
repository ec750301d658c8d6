/*
 * Reacts to a new messaging token by logging it, removing the stored registration id, and sending
 * a local tokenRefreshed broadcast within the app.
 */
package com.elralix.android.client.app.gcm

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.ErrorLogger
import com.elralix.android.client.app.storage.PreferenceStorage
import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    ErrorLogger.log("Refreshed token GCM ID: $token")
    // The edit is applied in memory at once and written to disk in the background.
    PreferenceStorage(this).preferences.edit().remove("gcmRegistrationId").apply()

    val intent = Intent("tokenRefreshed")
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }
}
