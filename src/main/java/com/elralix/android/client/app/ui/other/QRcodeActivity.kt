/*
 * Runs a QR scan, loads the scanned monitor page in a WebView that is never added to the layout,
 * and turns the page's settings into stored session values before opening the login screen. The
 * control path is onCreate → startQrScan → onActivityResult → handleScanResult → loadMonitorPage.
 * Then either the page calls the JavaScript bridge, or readFailureTask fires. Both routes reach
 * destroyWebView, which calls loadUiConfig, which ends in launchLogin. The activity-level webView,
 * handler and settingsApplied are shared by the bridge, the page client and these steps.
 * PageLoadClient tracks each load with its own timeout and error flags.
 */
package com.elralix.android.client.app.ui.other

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.core.ApiCallback
import app.core.ApiClient
import app.core.ApiClientImpl
import app.core.Logger
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.zxing.integration.android.IntentIntegrator
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.dealer.GetUiConfigRequest
import com.elralix.android.client.app.api.dealer.GetUiConfigResponse
import com.elralix.android.client.app.entity.SettingsEntity
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.login.LoginActivity
import com.elralix.xgps.client.app.R
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class QRcodeActivity : AppCompatActivity() {

    /**
     * Public accessor the inner bridge uses to reach the storage created in onCreate; it is null
     * before onCreate runs.
     */
    fun getPreferenceStorage(): PreferenceStorage? = this.preferenceStorage

    private var webView: WebView? = null
    private var preferenceStorage: PreferenceStorage? = null
    private var apiClient: ApiClient? = null
    /**
     * Created during construction on the main thread, so posted tasks run there, where Toasts and
     * WebView calls belong.
     */
    private val handler = Handler()
    /**
     * Set once any setting from the page or the UI config is stored; launchLogin passes it on as
     * the SETTINGS_APPLIED extra.
     */
    private var settingsApplied = false

    /**
     * Posted from onPageFinished. If the bridge has not torn the WebView down in time, this shows
     * an error and still continues to the UI config and login through destroyWebView.
     */
    private val readFailureTask = Runnable {
        Toast.makeText(
            this@QRcodeActivity,
            R.string.error_failed_to_read_qr,
            Toast.LENGTH_LONG
        ).show()
        destroyWebView()
    }

    private inner class SetupBridge {
        @JavascriptInterface
        fun setup(json: String) {
            if (TextUtils.isEmpty(json)) {
                handler.post {
                    Toast.makeText(
                        this@QRcodeActivity,
                        R.string.error_webpage_loading,
                        Toast.LENGTH_LONG
                    ).show()
                    destroyWebView()
                }
                return
            }
            handler.post {
                parseAndApplySettings(
                    json
                )
            }
        }

        /**
         * Each of dealer, domain and api is stored only when present in the JSON, and any one of
         * them marks settingsApplied. Whether parsing succeeds or fails, the finally block tears
         * down the WebView, which moves on to loadUiConfig.
         */
        private fun parseAndApplySettings(json: String) {
            try {
                val settings = ObjectMapper().readValue(json, SettingsEntity::class.java)
                settings.dealer?.toInt()?.let {
                    getPreferenceStorage()?.sessionManager?.setDealerId(it)
                    settingsApplied = true
                }
                settings.domain?.let {
                    getPreferenceStorage()?.sessionManager?.setUiDomain(it)
                    settingsApplied = true
                }
                settings.api?.let {
                    getPreferenceStorage()?.setApiUrl(it)
                    settingsApplied = true
                }

            } catch (e: JsonProcessingException) {
                Toast.makeText(
                    this@QRcodeActivity,
                    R.string.error_webpage_loading,
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                destroyWebView()
            }
        }
    }

    /**
     * Each instance follows one load. currentUrl is the URL being tracked, pendingUrl is a URL
     * that failed before any tracking began, and finished stops the completion branch from running
     * twice.
     */
    inner class PageLoadClient : WebViewClient() {
        private var webView: WeakReference<WebView>? = null
        private var loadStartTime: Long = 0
        private var currentUrl: String? = null
        private var pendingUrl: String? = null
        private var finished = false
        private var errorReceived = false
        /**
         * 20 seconds from onPageStarted until onLoadTimeout stops the load, unless onPageFinished
         * removes the task first.
         */
        private val loadTimeoutMillis = TimeUnit.SECONDS.toMillis(20)
        private val timeoutTask = Runnable {
            onLoadTimeout()
        }

        private fun onLoadTimeout() {
            // Runs only if the tracked load has not completed. Clearing currentUrl and setting
            // finished makes any later onPageFinished for that URL skip the success branch.
            if (!finished && currentUrl != null) {
                Logger.error("Web page loading timeout: $currentUrl")
                currentUrl = null
                finished = true
                webView?.get()?.stopLoading()
                Toast.makeText(
                    this@QRcodeActivity,
                    getString(R.string.error_webpage_loading),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        private fun stripTrailingSlashes(url: String): String {
            var result = url
            while (result.endsWith("/")) {
                result = result.substring(0, result.length - 1)
            }
            return result
        }

        private fun urlMatches(actual: String?, expected: String?): Boolean =
            actual != null && expected != null && actual.contains(expected)

        override fun onPageFinished(view: WebView, url: String) {
            Logger.debug("onPageFinished: $url")
            // Every finished page posts another copy; a single removeCallbacks in destroyWebView
            // clears all of them.
            val actual = stripTrailingSlashes(url)
            // Falls back to the login screen if the page never calls the setup bridge
            handler.postDelayed(
                readFailureTask,
                8000
            )

            if (urlMatches(
                    actual,
                    currentUrl
                )
            ) {
                if (!finished) {
                    finished = true
                    view.removeCallbacks(timeoutTask)
                    val time = System.currentTimeMillis() - loadStartTime
                    if (!errorReceived) {
                        Logger.debug("Web page loading success: $time:$currentUrl")
                    } else {
                        Toast.makeText(
                            this@QRcodeActivity,
                            getString(R.string.error_webpage_loading),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    currentUrl = null
                    pendingUrl = null
                }
            } else {
                if (currentUrl == null) {
                    view.webViewClient = PageLoadClient()
                    finished = true
                }
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val actual = stripTrailingSlashes(url)
            // A URL that earlier failed untracked is now tracked as errored, and it is completed
            // at once through onPageFinished, which shows the error toast.
            if (urlMatches(
                    actual,
                    pendingUrl
                )
            ) {
                currentUrl = actual
                errorReceived = true
                finished = false
                onPageFinished(
                    view,
                    actual
                )
            }
            // Tracking starts only when nothing is being tracked. Redirects that start while a
            // load is tracked do not reset the timer.
            if (currentUrl == null) {
                Logger.debug("onPageStarted: $actual")
                currentUrl = actual
                errorReceived = false
                finished = false
                loadStartTime = System.currentTimeMillis()
                view.removeCallbacks(timeoutTask)
                view.postDelayed(
                    timeoutTask,
                    loadTimeoutMillis
                )
                webView = WeakReference(view)
            }
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // The first error during a tracked load flags it, and onPageFinished reports it. Any
            // other error stores the failing URL so that onPageStarted can recognise it later.
            if (currentUrl != null && !errorReceived) {
                Logger.error("onReceivedError: $errorCode, $description")
                errorReceived = true
            } else {
                val actual = stripTrailingSlashes(failingUrl)
                pendingUrl = actual
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val actual = stripTrailingSlashes(url)
            // A navigation to a different URL before the current load completes is treated as a
            // redirect. Tracking restarts on the new URL, and returning false lets the WebView
            // load it.
            if (!urlMatches(
                    actual,
                    currentUrl
                ) && !finished
            ) {
                Logger.debug("shouldOverrideUrlLoading: $actual")
                Toast.makeText(
                    this@QRcodeActivity,
                    "Redirect detected :$actual",
                    Toast.LENGTH_SHORT
                ).show()
                currentUrl = null
                onPageStarted(
                    view,
                    actual,
                    null
                )
            }
            return false
        }

    }

    private fun destroyWebView() {
        // The null check lets only the first of the bridge, the read-failure task or a repeated
        // call reach loadUiConfig for a given WebView.
        if (webView == null) return
        webView?.destroy()
        webView = null
        handler.removeCallbacks(readFailureTask)
        loadUiConfig()
    }

    private fun launchLogin() {
        val login = Intent(this, LoginActivity::class.java)
        if (settingsApplied) {
            login.putExtra("SETTINGS_APPLIED", settingsApplied)
        }
        startActivity(login)
        finish()
    }

    private fun loadUiConfig() {
        // With no stored UI domain, login opens right away. Otherwise it opens only after the UI
        // config call finishes either way.
        preferenceStorage?.sessionManager?.let { sessionManager ->
            val uiDomain = sessionManager.uiDomain
            if (!TextUtils.isEmpty(uiDomain)) {
                apiClient?.getUiConfig(GetUiConfigRequest(uiDomain),
                    object : ApiCallback<GetUiConfigResponse>(this@QRcodeActivity) {
                        override fun onSuccess(res: GetUiConfigResponse) {
                            sessionManager.dealerId = res.dealer?.id ?: 0
                            sessionManager.applySettings(res.settings!!)
                            sessionManager.isElralixLabel = res.hasElralixLabelFeature()
                            sessionManager.paasFeatures = res.features?.toSet() ?: emptySet<String>()
                            res.settings.defaultMap?.let { preferenceStorage?.updateMapSettingsFromPaas(it) }
                            settingsApplied = true
                            launchLogin()
                            preferenceStorage?.userLogin = ""
                        }

                        override fun handleError(e: ApiError?): Boolean {
                            // Error code 12 clears the stored dealer and domain and counts as
                            // handled. Every other error still opens login and then leaves the
                            // error to the base handler.
                            if (e != null && e.code != null && 12 == e.code) {
                                sessionManager.dealerId = 0
                                sessionManager.uiDomain = ""
                                launchLogin()
                                return true
                            }
                            launchLogin()
                            return super.handleError(e)
                        }
                    })
            } else {
                launchLogin()
            }
        }
    }

    override fun onDestroy() {
        // Clears readFailureTask and any bridge tasks still queued, so none run after destruction.
        // The page timeout was posted on the WebView, and destroying the WebView drops it.
        handler.removeCallbacksAndMessages(null)
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private fun createApiClient() {
        apiClient = ApiClientImpl(this)
    }

    /**
     * The scan uses QRcodeCaptureActivity, accepts only QR codes and plays no beep; the result
     * comes back through onActivityResult.
     */
    private fun startQrScan() {
        val scanIntentParser = IntentIntegrator(this)
        scanIntentParser.setDesiredBarcodeFormats("QR_CODE")
        scanIntentParser.setCaptureActivity(QRcodeCaptureActivity::class.java)
        scanIntentParser.setBeepEnabled(false)
        val scanQrCodePrompt = getString(R.string.scan_qr_code_description)
        scanIntentParser.setPrompt(scanQrCodePrompt)
        scanIntentParser.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with the scanner's request code are parsed here; any other request goes to
        // the default handling.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            handleScanResult(
                requestCode,
                resultCode,
                data
            )
        } else {
            super.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceStorage = PreferenceStorage(this)
        if (resources.getBoolean(R.bool.lockLandscape)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The theme is applied before setContentView so the layout is inflated with it. For
        // example, appTheme "dark" looks up style "theme_dark", and an id of 0 means no such
        // style, so it is skipped.
        val theme = preferenceStorage?.sessionManager?.appTheme
        if (!theme.isNullOrEmpty()) {
            val themeResource =
                resources.getIdentifier(
                    "theme_$theme", "style",
                    packageName
                )
            if (themeResource != 0) {
                this.theme.applyStyle(
                    themeResource,
                    true
                )
            }
        }
        setContentView(R.layout.activity_qrprocessing)
        createApiClient()
        startQrScan()
    }

    fun handleScanResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val scanResult = IntentIntegrator.parseActivityResult(
            requestCode,
            resultCode,
            data
        )
        // A cancelled scan gives null contents, and the user is sent straight to login.
        val url = scanResult?.contents
        if (url != null) {
            loadMonitorPage(url)
        } else {
            launchLogin()
        }
    }

    fun loadMonitorPage(url: String) {
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show()
            launchLogin()
            return
        }
        // The page's bridge rewrites the API and dealer settings, so only the API's own host gets it.
        val apiHost = Uri.parse(preferenceStorage?.apiUrl ?: "").host
        if (!url.contains("get-monitor", true) || !Uri.parse(url).host.equals(apiHost, true)) {
            Toast.makeText(
                this, R.string.error_failed_to_read_qr, Toast.LENGTH_LONG
            ).show()
            launchLogin()
            return
        }
        webView = WebView(this)
        webView?.let { webView ->
            webView.webChromeClient = WebChromeClient()
            webView.webViewClient = PageLoadClient()
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            // The page reaches SetupBridge.setup under the JavaScript name
            // "androidSetupMonitorCallback"; JavaScript must be enabled for the page to call it.
            webView.addJavascriptInterface(SetupBridge(), "androidSetupMonitorCallback")
            webView.loadUrl(url)
        }
    }

    val isNetworkAvailable: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // activeNetworkInfo is null with no active network; a connecting network also counts
            // as available.
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }
}
