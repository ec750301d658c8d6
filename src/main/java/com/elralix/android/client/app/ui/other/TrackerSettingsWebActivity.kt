/*
 * Web activity for a tracker's settings page. The start URL is built from baseUrl, the "trackerId"
 * intent extra and the theme's primary color. It adds a flag that hides group settings when the
 * session's app type is FSM. No JavaScript bridge is provided.
 */
package com.elralix.android.client.app.ui.other

import app.core.ThemeUtils
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.elralix.android.client.app.api.AppType
import app.core.WebViewActivity
import com.elralix.xgps.client.app.R

class TrackerSettingsWebActivity:WebViewActivity() {

    private var trackerId:Int? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_settings
    }

    override fun createJsBridge(): Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the intent has no extras; if extras exist but "trackerId" is missing, the id
        // becomes 0.
        trackerId =  intent.extras!!.getInt("trackerId")
    }

    override fun getStartUrl(): String {
        val color = ThemeUtils.getPrimaryColor(this)
        // The mask drops the alpha byte, so a color of 0xFF3F51B5 becomes "&mainColor=3F51B5".
        val trackerTheme = "&mainColor=${String.format("%06X", 0xFFFFFF and color)}"
        return "$baseUrl/pro/applications/mconfig/?tracker_id=$trackerId$trackerTheme" + if(preferenceStorage.sessionManager.appType == AppType.FSM) "&hideGroupSettings=1" else ""
    }

    override fun setupToolbar() {
        findViewById<Toolbar?>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }
}
