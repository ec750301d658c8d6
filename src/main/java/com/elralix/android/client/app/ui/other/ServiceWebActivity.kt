/*
 * Shows the page from the URL intent extra in the layout's WebView, with Up navigation in the
 * action bar. When offline, it shows a modal dialog that stays open until a retry finds a network
 * or the user cancels. loadPageIfOnline, showNoNetworkDialog and the retry listener share
 * networkDialog as the sign that the dialog is showing.
 */
package com.elralix.android.client.app.ui.other

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import androidx.appcompat.app.AppCompatActivity
import com.elralix.xgps.client.app.databinding.ServiceWebBinding
import com.elralix.xgps.client.app.R

class ServiceWebActivity : AppCompatActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ServiceWebBinding.inflate(layoutInflater)
    }

    /**
     * Non-null exactly while the no-network dialog is showing; it guards against a second dialog.
     */
    private var networkDialog: AlertDialog? = null
    /**
     * Set after the first loadUrl call; a retry that succeeds before any load recreates the
     * activity.
     */
    private var loadedOnce = false

    companion object {

        /**
         * Intent extra key for the page address. It must be present when a load runs, because the
         * value is read with !!.
         */
        const val URL = "URL"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.lockLandscape)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.webView.webChromeClient = WebChromeClient()

        loadPageIfOnline()
    }

    private fun loadPageIfOnline() {
        if (isNetworkAvailable) {
            // Reached on a retry that found a network. The dialog is dismissed and cleared before
            // loading, so a later outage can show it again.
            if (networkDialog != null) {
                networkDialog?.dismiss()
                networkDialog = null
                if (!loadedOnce) recreate()
            }
            binding.webView.loadUrl(intent.getStringExtra(URL)!!)
            loadedOnce = true
        } else {
            showNoNetworkDialog()
        }
    }

    private val isNetworkAvailable: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }


    /**
     * Called from a retry that is still offline, this returns at once, so the open dialog simply
     * stays up.
     */
    private fun showNoNetworkDialog() {
        if (networkDialog != null) {
            return
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(getText(R.string.network_not_available))
            .setCancelable(false)
            .setPositiveButton(R.string.retry_button, ::onPositiveDismiss)
            .setNegativeButton(android.R.string.cancel, ::onCancelClicked)
        networkDialog = builder.create()
        networkDialog?.show()

        // Replaces the default handler so the dialog stays open while retrying
        networkDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(::onRetryClicked)
    }

    /**
     * Never runs, because its click listener is replaced right after the dialog is shown.
     */
    private fun onPositiveDismiss(di: DialogInterface, i: Int) {}

    /**
     * Cancel closes the dialog and finishes the activity without loading anything.
     */
    private fun onCancelClicked(di: DialogInterface, i: Int) {
        finish()
    }

    private fun onRetryClicked(view: View) {
        loadPageIfOnline()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's Up arrow behaves like the Back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
