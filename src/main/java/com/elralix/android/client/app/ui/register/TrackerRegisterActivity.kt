/*
 * Hosts tracker registration, with the work done by a TrackerRegisterFragment instance that is
 * created in onCreate and used as a presenter. The selected tab survives recreation through the
 * instance state bundle. Activity results are sent either to a barcode scan, which gives an IMEI,
 * or to a contact pick, both handled by the presenter.
 */
package com.elralix.android.client.app.ui.register

import app.core.BaseActivity
import app.core.TrackerRegisterFragment
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.elralix.xgps.client.app.R

class TrackerRegisterActivity : BaseActivity() {
    private lateinit var presenter: TrackerRegisterFragment

    override fun navigateToLogin() {
        // Login navigation is handled by the presenter's loadPlugins.
        presenter.loadPlugins()
    }

    /**
     * Android calls this after onCreate, so the lateinit presenter is already assigned here.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the tab stored under the key that onSaveInstanceState writes.
        presenter.setCurrentTab(savedInstanceState.getInt("selectedTrackerRegisterTab"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current tab is read from the presenter when state is saved and restored in
        // onRestoreInstanceState.
        outState.putInt("selectedTrackerRegisterTab", presenter.readCurrentTab())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracker_register)
        presenter = TrackerRegisterFragment(
            api, this
        )
        presenter.setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to parseActivityResult first, whatever the request code.
        val scanResult: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        // A non-null contents takes precedence, so a result that yields one is never handled as request
        // 1487.
        if (scanResult != null && scanResult.contents != null) {
            presenter.setScannedImei(scanResult.contents!!)
        } else if (requestCode == 1487 && resultCode == Activity.RESULT_OK) {
            presenter.onContactPicked(data!!)
        }
    }
}
