/*
 * Shows or hides a banner view based on a service configuration, and opens a web screen with the
 * configured URL when the banner is tapped. refresh starts a download unless the config check was
 * recorded within the last 24 hours, then updates visibility from the config held in memory. As a
 * BroadcastReceiver, onReceive reloads the config from PreferenceStorage and updates visibility.
 * The config field is filled only by loadConfig, which only onReceive calls.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.View
import com.elralix.android.client.app.entity.ServiceConfig
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.other.ServiceWebActivity
import java.io.IOException
import java.util.concurrent.TimeUnit

class ServiceBannerController(activity: Activity, private val serviceView: View) :
    BroadcastReceiver() {
    private val storage: PreferenceStorage = PreferenceStorage(activity)
    private val activity: Activity?
    private var config: ServiceConfig? = null

    init {
        this.activity = activity

        serviceView.setOnClickListener { openServiceScreen() }

        // Both keys are registered with Analytics before happenedWithin or mark use them.
        Analytics.register(SHOW_SERVICE_SCREEN_KEY)
        Analytics.register(SERVICE_CONFIG_CHECK_KEY)
    }

    private fun fetchRemoteConfig() {
        // Skips the fetch while a download is running. The flag is set here and cleared in
        // ConfigDownloadTask's onPostExecute.
        if (ConfigLoadState.isLoading()) return
        val cm =
            activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo

        // With no active network nothing starts and the loading flag stays false, so the next
        // refresh tries again.
        if (activeNetwork != null) {
            ConfigLoadState.setLoading(true)
            val application =
                activity.applicationContext as Application
            val downloadTask = ConfigDownloadTask(application)
            // The setting "service_config_url" points the download elsewhere (a stand-in).
            downloadTask.execute(storage.preferences.getString("service_config_url", null)
                ?: "https://saas.example/mobile-migration/android_monitor.json")
        }
    }

    private fun loadConfig() {
        val json = storage.serviceConfig
        try {
            // Only a successful parse marks the check key that refresh consults. Until a stored
            // config parses, each refresh may start another download, limited by the loading flag.
            config = JsonHelper.mapper.readValue(json, ServiceConfig::class.java)
            Analytics.mark(SERVICE_CONFIG_CHECK_KEY)
        } catch (e: IOException) {
            // A stored config that fails to parse leaves config null, which hides the banner.
            config = null
        }
    }

    private fun openServiceScreen() {
        // A tap does nothing when there is no config or its url is null or empty.
        if (config != null) {
            val serviceUrl = config?.url
            if (serviceUrl != null) {
                if (TextUtils.isEmpty(serviceUrl)) {
                    return
                }
                val serviceIntent = Intent(activity, ServiceWebActivity::class.java)
                serviceIntent.putExtra("URL", serviceUrl)
                activity!!.startActivity(serviceIntent)
            }
        }
    }

    private fun updateVisibility() {
        // The banner is visible only when a config exists, its packages include this app id and it
        // is enabled.
        if (config != null && config?.packages!!.contains("com.elralix.xgps.client.app") && config!!.enabled) {
            serviceView.visibility = View.VISIBLE
            if (config!!.showAlways) {
                // With showAlways set, the screen opens by itself at most once per 24 hours.
                // Marking before opening means a call 3 hours later only shows the banner.
                val delta = Analytics.happenedWithin(TimeUnit.HOURS, 24, SHOW_SERVICE_SCREEN_KEY)
                if (!delta) {
                    Analytics.mark(SHOW_SERVICE_SCREEN_KEY)
                    openServiceScreen()
                }
            }
        } else {
            serviceView.visibility = View.GONE
        }
    }

    fun refresh() {
        if (!Analytics.happenedWithin(TimeUnit.HOURS, 24, SERVICE_CONFIG_CHECK_KEY)) {
            fetchRemoteConfig()
        }
        updateVisibility()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug("Config on Receive")
        loadConfig()
        updateVisibility()
    }

    companion object {
        private const val SHOW_SERVICE_SCREEN_KEY = "SHOW_SERVICE_SCREEN"
        private const val SERVICE_CONFIG_CHECK_KEY = "SERVICE_CONFIG_CHECK"
    }
}
