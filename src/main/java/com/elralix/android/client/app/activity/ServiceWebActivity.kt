/*
 * Shows a web page whose URL comes from the "URL" intent extra, but only while the device reports
 * a network connection. onCreate sets up the WebView and calls loadContent. With a network,
 * loadContent loads the page. Without one, it calls showNetworkError, which opens a dialog that
 * cannot be cancelled. The dialog's Retry button calls loadContent again, so the dialog stays open
 * until the network returns or the user picks Cancel, which finishes the activity.
 */
package com.elralix.android.client.app.activity

import common.ServiceWebBinding
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import androidx.appcompat.app.e
import com.elralix.xgps.client.app.R

class ServiceWebActivity : e() {

    /**
     * Non-null only while the network error dialog is open; showNetworkError checks it so that a
     * second dialog is never stacked on the first.
     */
    private var dialog: AlertDialog? = null
    private var loaded: Boolean = false

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ServiceWebBinding.inflate(layoutInflater) }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable() =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run {
            // A connection that is still being set up counts as available, so a load may be tried
            // before the link is fully up.
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    private fun loadContent() {
        if (isNetworkAvailable()) {
            dialog?.let {
                it.dismiss()
                dialog = null
                // The page was never loaded before the error dialog appeared, so start over.
                if (!loaded) {
                    recreate()
                }
            }
            binding.contentWebView.loadUrl(intent.getStringExtra("URL"))
            loaded = true
        } else {
            showNetworkError()
        }
    }

    /**
     * Returns at once if an error dialog is already showing, so repeated failed retries reuse the
     * same dialog.
     */
    private fun showNetworkError() {
        if (dialog != null) {
            return
        }

        with(AlertDialog.Builder(this)) {
            setMessage(getText(R.string.network_not_available))
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry_button, NoOpDismissListener)
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            dialog = create()
        }
        // AlertDialog creates its buttons when it is shown, so getButton below must run after
        // show(); called earlier, it would return null and Retry would fall back to the default
        // dismiss.
        dialog?.show()

        /*
         * Override of default behavior to prevent dismiss on Retry button click.
         */
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { loadContent() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        Q()?.s(true)

        binding.contentWebView.apply {
            webChromeClient = WebChromeClient()
        }

        loadContent()
    }

    private object NoOpDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, id: Int) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home/up button behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
