/*
 * Drives QR-based setup: scan a code, load the scanned link in a WebView, receive settings JSON
 * from the page through a JavaScript bridge, store it, then fetch the UI configuration for the
 * stored domain and open LoginActivity. onCreate applies the theme and starts the scanner, and
 * onActivityResult hands the scan to loadQrLink. SetupBridge or failureRunnable ends the WebView
 * phase through releaseWebView, which calls fetchUiConfig. PageLoadClient tracks loads, redirects
 * and a 20-second timeout, and arms failureRunnable after each finished page. The webView
 * reference and settingsApplied are shared state, touched on the main thread through handler.
 */
package com.elralix.android.client.app.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiClient
import com.elralix.android.client.app.api.ApiClientImpl
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.dealer.GetUiConfigRequest
import com.elralix.android.client.app.api.dealer.GetUiConfigResponse
import com.elralix.android.client.app.entity.SettingsEntity
import com.elralix.android.client.app.login.LoginActivity
import com.elralix.android.commons.util.Logger
import com.elralix.xgps.client.app.R
import common.AppSettings
import common.QrScanIntegrator
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class QRcodeActivity : AppCompatActivity() {

    var settingsHolder: AppSettings? = null
    private var apiClient: ApiClient? = null
    private var settingsApplied = false
    private var webView: WebView? = null
    /**
     * Bound to the looper of the thread constructing the activity, which is the main thread.
     * JavaScript callbacks and delayed failures are posted here so WebView and UI calls happen on
     * that thread.
     */
    private val handler = Handler()

    /**
     * Fires when no setup call has arrived within QrSetupConfig.setupResultDelay() after a page
     * finished. It shows an error, ends the WebView phase and still moves on to the config fetch.
     */
    private val failureRunnable = object : Runnable {
        override fun run() {
            Toast.makeText(this@QRcodeActivity, R.string.error_failed_to_read_qr, Toast.LENGTH_LONG).show()
            releaseWebView()
        }
    }

    private fun releaseWebView() {
        // The null check makes this run at most once per WebView. Whichever of the bridge paths or
        // failureRunnable arrives first proceeds to fetchUiConfig; later callers return here.
        if (webView == null) return
        webView?.destroy()
        webView = null
        // Removes every pending copy of failureRunnable, so a late one cannot show an error after
        // setup has completed.
        handler.removeCallbacks(failureRunnable)
        fetchUiConfig()
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            // The extra is added only when some setting was stored, so LoginActivity sees it
            // absent rather than false.
            if (settingsApplied) {
                putExtra("SETTINGS_APPLIED", settingsApplied)
            }
        }
        startActivity(intent)
        finish()
    }

    private fun fetchUiConfig() {
        // Without settings storage the method returns without navigating anywhere.
        val preferences = settingsHolder?.preferenceStorage ?: return
        val dealerId = preferences.getDomain()

        // With no stored domain, whether from earlier runs or from the setup page, there is
        // nothing to fetch, so login opens directly.
        if (TextUtils.isEmpty(dealerId)) {
            navigateToLogin()
            return
        }

        apiClient?.execute(GetUiConfigRequest(dealerId), object : ApiCallback<GetUiConfigResponse>(this) {
            override fun onSuccess(result: GetUiConfigResponse) {
                // A missing dealer is stored as 0. settings must be present, because the !!
                // assertion throws on a response without it.
                preferences.setDealerId(result.dealer?.id ?: 0)
                preferences.setPaasSettings(result.settings!!)
                preferences.setElralixLabelEnabled(result.hasElralixLabelFeature())

                // Features are stored as a set, so duplicates collapse and a missing list becomes
                // an empty set.
                val features = result.features?.toSet() ?: emptySet()
                preferences.setFeatures(features)

                result.settings.defaultMap?.let { preferences.setDefaultMap(it) }

                settingsApplied = true
                navigateToLogin()
            }

            override fun handleError(error: ApiError?): Boolean {
                // Error code 12 clears the stored dealer and domain, opens login and reports the
                // error as handled. Any other error opens login and leaves the result to the base
                // callback.
                if (error?.code == 12) {
                    preferences.setDealerId(0)
                    preferences.setDomain("")
                    navigateToLogin()
                    return true
                }

                navigateToLogin()
                return super.handleError(error)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        settingsHolder = AppSettings(this)
        // The stored name selects a style resource named theme_<name>; for example, "dark" looks
        // up theme_dark. An unknown name gives id 0 and leaves the default theme in place.
        val theme = settingsHolder?.preferenceStorage?.getThemeName()

        if (!theme.isNullOrEmpty()) {
            val themeId = resources.getIdentifier(
                "theme_$theme",
                "style",
                packageName
            )
            if (themeId != 0) {
                this.theme.applyStyle(themeId, true)
            }
        }

        // The layout is set after the theme style so that its views inflate with that style.
        setContentView(R.layout.activity_qrprocessing)
        initApiClient()
        startQrScan()
    }

    override fun onDestroy() {
        // Clears every pending post, including failureRunnable and bridge callbacks, so none run
        // after destruction.
        handler.removeCallbacksAndMessages(null)
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    private fun startQrScan() {
        val scanner = QrScanIntegrator(this)
        // The scan is restricted to QR codes, and its result returns through onActivityResult.
        scanner.setDesiredBarcodeFormats("QR_CODE")
        scanner.setCaptureActivity(QRcodeCaptureActivity::class.java)
        scanner.setOrientationLocked(false)
        scanner.setPrompt(getString(R.string.scan_qr_code_description))
        scanner.initiateScan()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface")
    fun loadQrLink(qrLink: String) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show()
            navigateToLogin()
            return
        }

        // The prefix is matched case-insensitively, and a link outside it is refused before any
        // WebView is created.
        if (!qrLink.startsWith(QrSetupConfig.linkPrefix(), true)) {
            Toast.makeText(this, R.string.error_failed_to_read_qr, Toast.LENGTH_LONG).show()
            navigateToLogin()
            return
        }

        // The WebView is never added to the layout; it only runs the setup page.
        webView = WebView(this)
        webView?.setWebChromeClient(WebChromeClient())
        webView?.setWebViewClient(PageLoadClient())

        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        // The page calls setup on the object exposed under this name to hand over its settings
        // JSON.
        webView?.addJavascriptInterface(SetupBridge(), "androidSetupMonitorCallback")
        webView?.loadUrl(qrLink)
    }

    protected fun initApiClient() {
        apiClient = ApiClientImpl(this)
    }

    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, which counts as unavailable;
        // a network that is still connecting counts as available.
        return info != null && info.isConnectedOrConnecting
    }

    fun handleScanResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val scanResult = QrScanIntegrator.parseActivityResult(requestCode, resultCode, data)

        // A cancelled or empty scan goes to login without changing any settings.
        if (scanResult == null || scanResult.contents == null) {
            navigateToLogin()
        } else {
            loadQrLink(scanResult.contents)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Uses the same request code check as HintScanQrActivity; other results fall through to
        // the default handling.
        if (requestCode == 49374) {
            handleScanResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Receives the settings JSON posted by the loaded setup page.
    private inner class SetupBridge {
        /**
         * Called on a WebView background thread, so all work is posted to handler before it
         * touches the WebView or the UI.
         */
        @JavascriptInterface
        fun setup(data: String) {
            // An empty payload is reported as a page error, but the WebView phase still ends and
            // the config fetch still runs.
            if (TextUtils.isEmpty(data)) {
                handler.post {
                    Toast.makeText(this@QRcodeActivity, R.string.error_webpage_loading, Toast.LENGTH_LONG).show()
                    releaseWebView()
                }
                return
            }

            handler.post(object : Runnable {
                override fun run() {
                    val pageUrl = webView?.url
                    // The prefix is checked again at call time because the page may have navigated
                    // since loadQrLink validated the link. A null URL here means the WebView was
                    // already released.
                    if (pageUrl == null || !pageUrl.startsWith(QrSetupConfig.linkPrefix(), true)) {
                        Toast.makeText(this@QRcodeActivity, R.string.error_webpage_loading, Toast.LENGTH_LONG).show()
                        releaseWebView()
                        return
                    }

                    try {
                        // Each field present in the JSON is stored independently, and any one of
                        // them marks settingsApplied. The finally block releases the WebView
                        // whether parsing succeeded or failed.
                        val entity = ObjectMapper().readValue(data, SettingsEntity::class.java)

                        entity.dealer?.let {
                            settingsHolder?.preferenceStorage?.setDealerId(it)
                            settingsApplied = true
                        }

                        entity.domain?.let {
                            settingsHolder?.preferenceStorage?.setDomain(it)
                            settingsApplied = true
                        }

                        entity.api?.let {
                            settingsHolder?.setApiUrl(it)
                            settingsApplied = true
                        }
                    } catch (_: JsonProcessingException) {
                        Toast.makeText(this@QRcodeActivity, R.string.error_webpage_loading, Toast.LENGTH_LONG).show()
                    } finally {
                        releaseWebView()
                    }
                }
            })
        }
    }

    // Tracks page loads and redirects, reporting a timeout when a page does not finish in time.
    inner class PageLoadClient : WebViewClient() {
        /**
         * Per-load state: currentUrl is the load being timed, pendingUrl is a URL that failed
         * before tracking began, and loadFailed and pageLoaded record the outcome.
         */
        private var loadStartTime: Long = 0
        private var loadFailed = false
        private var pageLoaded = false
        private var currentUrl: String? = null
        private var webViewRef: WeakReference<WebView>? = null
        private var pendingUrl: String? = null
        private val timeoutMillis = TimeUnit.SECONDS.toMillis(20)

        /**
         * Posted on the WebView when tracking starts. If the tracked page has not finished after
         * timeoutMillis (20,000 ms), it stops loading, marks the load failed and drops tracking.
         */
        private val timeoutRunnable = object : Runnable {
            override fun run() {
                if (!pageLoaded && currentUrl != null) {
                    Logger.error("Web page loading timeout: $currentUrl")
                    currentUrl = null
                    loadFailed = true
                    webViewRef?.get()?.stopLoading()
                    Toast.makeText(this@QRcodeActivity, getString(R.string.error_webpage_loading), Toast.LENGTH_SHORT).show()
                }
            }
        }

        private fun stripTrailingSlashes(url: String): String {
            var result = url
            while (result.endsWith("/")) {
                result = result.substring(0, result.length - 1)
            }
            return result
        }

        private fun urlMatches(pageUrl: String?, expected: String?): Boolean {
            return pageUrl != null && expected != null && pageUrl.contains(expected)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // An error during a tracked load marks it failed once. An error while nothing is
            // tracked is remembered, so the next start of that URL is treated as failed.
            if (currentUrl != null && !loadFailed) {
                Logger.error("onReceivedError: $errorCode, $description")
                loadFailed = true
            } else {
                pendingUrl = stripTrailingSlashes(failingUrl)
            }
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            val cleanedUrl = stripTrailingSlashes(url)

            // A start for a URL that already failed is closed at once by calling onPageFinished
            // directly, which shows the error and clears both URLs.
            if (urlMatches(cleanedUrl, pendingUrl)) {
                currentUrl = cleanedUrl
                loadFailed = true
                pageLoaded = false
                onPageFinished(view, cleanedUrl)
                return
            }

            // Only a start while nothing is tracked gets timed. Later starts are ignored until the
            // tracked load finishes, times out or is reset by a redirect.
            if (currentUrl == null) {
                Logger.debug("onPageStarted: $cleanedUrl")
                currentUrl = cleanedUrl
                loadFailed = false
                pageLoaded = false
                loadStartTime = System.currentTimeMillis()
                view.removeCallbacks(timeoutRunnable)
                view.postDelayed(timeoutRunnable, timeoutMillis)
                webViewRef = WeakReference(view)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            Logger.debug("onPageFinished: $url")
            val cleanedUrl = stripTrailingSlashes(url)
            // Armed on every finished page, whether or not it is the tracked one; releaseWebView
            // removes all pending copies.
            handler.postDelayed(failureRunnable, QrSetupConfig.setupResultDelay())

            // On the first finish of the tracked URL, the timeout is cancelled and either success
            // is logged or the failure is shown. Tracking is then cleared for the next load.
            if (urlMatches(cleanedUrl, currentUrl)) {
                if (!pageLoaded) {
                    pageLoaded = true
                    view.removeCallbacks(timeoutRunnable)
                    val duration = System.currentTimeMillis() - loadStartTime

                    if (!loadFailed) {
                        Logger.debug("Web page loading success: $duration:$currentUrl")
                    } else {
                        Toast.makeText(this@QRcodeActivity, getString(R.string.error_webpage_loading), Toast.LENGTH_SHORT).show()
                    }

                    pendingUrl = null
                    currentUrl = null
                }
            } else if (currentUrl == null) {
                // A finish while nothing is tracked installs a fresh client with reset state on
                // the view.
                view.setWebViewClient(PageLoadClient())
                pageLoaded = true
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val pageUrl = stripTrailingSlashes(url)

            // A new URL arriving before the tracked page finished is treated as a redirect, and
            // tracking restarts on it with a new timeout. Returning false lets the WebView load
            // the URL itself.
            if (!urlMatches(pageUrl, currentUrl) && !pageLoaded) {
                Logger.debug("shouldOverrideUrlLoading: $pageUrl")
                Toast.makeText(this@QRcodeActivity, "Redirect detected :$pageUrl", Toast.LENGTH_SHORT).show()
                currentUrl = null
                onPageStarted(view, pageUrl, null)
            }

            return false
        }
    }
}
