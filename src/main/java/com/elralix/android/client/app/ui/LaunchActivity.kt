package com.elralix.android.client.app.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.core.Log2
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.login.LoginActivity
import com.elralix.android.client.app.ui.other.HintScanQrActivity
import com.elralix.xgps.client.app.R

class LaunchActivity : Activity() {
  companion object;

  private var settingsChanged = false

  /**
   * Any exception, such as a dealer extra that toInt cannot parse, stops the remaining updates and
   * leaves settingsChanged false. Updates already made are kept.
   */
  private fun handleIntent(intent: Intent): Unit {
    val data = intent.data ?: return
    if (data.host != "get_monitor" || data.scheme != "monitor") return

    try {
      val preferenceStorage = PreferenceStorage(this)
      if (intent.getStringExtra("dealer") != null) {
        preferenceStorage.sessionManager.setDealerId(intent.getStringExtra("dealer")!!.toInt())
      }
      if (intent.getStringExtra("api") != null) {
        preferenceStorage.setApiUrl(intent.getStringExtra("api"))
      }
      if (intent.getStringExtra("domain") != null) {
        preferenceStorage.sessionManager.setUiDomain(intent.getStringExtra("domain")!!)
      }
      settingsChanged = true
    } catch (e: Exception) {
      Log2.log("incorrect parameters from web url")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (resources.getBoolean(R.bool.lockLandscape)) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    if (null == savedInstanceState) {
      val intent = getIntent()
      handleIntent(intent)
    }

    val prefs = PreferenceStorage(this)

    // A missing hash is treated the same as a blank one.
    val session: String = prefs.getSessionHash() ?: ""

    if (session.isBlank()) {
      val intent =
        if (prefs.sessionManager.getDealerId() == 0) {
          Intent(this, HintScanQrActivity::class.java)
        } else {
          val loginIntent = Intent(this, LoginActivity::class.java)
          loginIntent.putExtra("SETTINGS_CHANGED", settingsChanged)
          // Returns early, so the start and finish below run only for the QR hint screen.
          return@onCreate startActivity(loginIntent).also { finish() }
        }
      startActivity(intent)
      finish()
    } else {
      startActivity(Intent(this, MapActivity::class.java))
      finish()
    }
  }

  override fun onNewIntent(intent: Intent) {
    // settingsChanged is read only in onCreate, so a link arriving here updates preferences
    // without rerouting.
    handleIntent(intent)
    super.onNewIntent(intent)
  }
}
